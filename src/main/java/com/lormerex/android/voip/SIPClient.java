/*
 * Bridges PortImpl and native code. Public methods forward requests to PortImpl, and the
 * VoiceChatEvent callbacks forward events into native methods. The constructor registers this
 * object as PortImpl's event sink and then calls native Initialize, so PortEvent must already
 * exist, as PortImpl's constructor ensures.
 */
package com.lormerex.android.voip;

public class SIPClient implements VoiceChatEvent {
	private PortImpl mPortImpl;
	/**
	 * Records only the last requested state; registration success or failure does not change it.
	 */
	private boolean mOnline;
	
	public SIPClient(PortImpl portImpl) {
		mPortImpl = portImpl;
		mPortImpl.SetVoiceChatEvent(this);
		Initialize();
	}	
	
	/**
	 * The username is also used as the display name.
	 */
	public void setinfo(String username, String userpwd, String sipServer, int sipPort, int unused) {
		mPortImpl.SetUserName(username);
		mPortImpl.SetUserPwd(userpwd);
		mPortImpl.SetSipServer(sipServer);
		mPortImpl.SetSipPort(sipPort);
		mPortImpl.SetUserDisplayName(username);
	}
	
	public void online(boolean online) {
		mOnline = online;
		
		if ( mOnline  ) {
			mPortImpl.Online();
		} else {
			mPortImpl.Offline();
		}
	}
	
	/**
	 * Always requests a video call.
	 */
	public void dialTo(String number,int currentLine) {
		mPortImpl.DialTo(number, true, currentLine);
	}
	
	public void dial() {
		mPortImpl.DialTo("101", true, 0);
	}
	
	public void answer(boolean accept) {
		if ( accept ) {
			mPortImpl.Answer();
		} else {
			mPortImpl.Reject();
		}
	}
	
	/**
	 * The argument is ignored, so every call runs HangUp.
	 */
	public void hangup(boolean local) {
		mPortImpl.HangUp();
	}
	
	public void mute(boolean mute) {
		mPortImpl.Mute(mute);
	}
	
	public void loudspeaker(boolean enable) {
		mPortImpl.UseLoudspeaker(enable);
	}
	public void conference(boolean create) {
		mPortImpl.Conference(create);
	}
	
	
	@Override
	public void onOnlineSuccess() {
		OnlineSuccess();
	}

	@Override
	public void onOnlineFailure(eOnlineFailure errorCode) {
		// The enum is passed to native code as its int code, so ServerFalse arrives as 3.
		OnlineFailure(errorCode.getValue());
	}

	@Override
	public void onInviteRinging() {
		InviteRinging();
	}

	@Override
	public void onInviteIncoming( String caller) {
		InviteIncoming(caller);		
	}

	
	@Override
	public void onInviteClosed() {
		InviteClosed();
	}
	
	@Override
	public void onInviteConnected() {
		InviteConnected();
	}

	@Override
	public void onInviteFailure() {
		InviteFailure();
	}
	
	// native methods
	private native int Initialize();
	private native void OnlineSuccess();
    private native void OnlineFailure(int error);
    private native void InviteRinging();
    private native void InviteAnswered();
    private native void InviteFailure();
    private native void InviteIncoming(String caller);
    private native void InviteClosed();
    private native void InviteConnected();
    

}
