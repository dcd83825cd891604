package com.amazonaws.event;

/**
 * Stand-in for the AWS SDK's progress event (stubs/aws): the bytes sent since the last event.
 */
public class ProgressEvent {

    private final long bytesTransferred;

    public ProgressEvent(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }
}
