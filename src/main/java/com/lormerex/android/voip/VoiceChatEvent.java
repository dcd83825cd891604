/*
 * Callback interface for registration and call events. eOnlineFailure gives each setup failure a
 * fixed int code from 0 to 4, which SIPClient passes on to native code.
 */
package com.lormerex.android.voip;

public interface VoiceChatEvent {
	public static enum eOnlineFailure {
		SDKFalse(0), LicenseFalse(1), LocalIPFalse(2), ServerFalse(3), SetuserFalse(4);
		private final int value;
		private eOnlineFailure(int value) {
	        this.value = value;
	    }
		public int getValue() {
	        return value;
	    }
	}
	
	void onOnlineSuccess();
	void onOnlineFailure(eOnlineFailure errorCode);   //失败，错误码
	
	void onInviteRinging();
	void onInviteIncoming(String caller);
	void onInviteClosed();

	void onInviteConnected();    

	void onInviteFailure();      
}
