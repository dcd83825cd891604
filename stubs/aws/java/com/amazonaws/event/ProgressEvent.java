package com.amazonaws.event;

/**
 * Stand-in for the AWS SDK's progress event (stubs/aws): the bytes sent since the last event, or,
 * with its event code, the end of a transfer (completed or failed).
 */
public class ProgressEvent {

    public static final int COMPLETED_EVENT_CODE = 4;
    public static final int FAILED_EVENT_CODE = 8;

    private final int eventCode;
    private final long bytesTransferred;

    public ProgressEvent(long bytesTransferred) {
        this(0, bytesTransferred);
    }

    public ProgressEvent(int eventCode, long bytesTransferred) {
        this.eventCode = eventCode;
        this.bytesTransferred = bytesTransferred;
    }

    public int getEventCode() {
        return eventCode;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }
}
