package com.amazonaws.event;

/**
 * Stand-in for the AWS SDK's progress listener (stubs/aws): told of each part of a transfer.
 */
public interface ProgressListener {

    void progressChanged(ProgressEvent progressEvent);
}
