/*
 * Stand-in for the PortSIP sample's call session (com.portsip.sipsample.util): the state of the
 * call on one line.
 */
package com.portsip.sipsample.util;

public class Session {
    private long mSessionId;
    private boolean mRecvCallState, mSessionState, mVideoState, mHoldState;

    /** Frees the line: no call, nothing ringing, nothing held. */
    public void reset() {
        mSessionId = 0;
        mRecvCallState = mSessionState = mVideoState = mHoldState = false;
    }

    public long getSessionId() { return mSessionId; }
    public void setSessionId(long sessionId) { mSessionId = sessionId; }
    public boolean getRecvCallState() { return mRecvCallState; }
    public void setRecvCallState(boolean ringing) { mRecvCallState = ringing; }
    public boolean getSessionState() { return mSessionState; }
    public void setSessionState(boolean inCall) { mSessionState = inCall; }
    public void setVideoState(boolean video) { mVideoState = video; }
    public boolean getHoldState() { return mHoldState; }
    public void setHoldState(boolean held) { mHoldState = held; }
}
