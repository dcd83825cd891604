package com.amazonaws;

/**
 * Stand-in for the AWS SDK's client exception (stubs/aws): a request that could not be sent or
 * whose answer was an error. Unchecked, as in the SDK.
 */
public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
