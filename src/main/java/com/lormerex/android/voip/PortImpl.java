/*
 * Wraps the PortSIP SDK for one SIP account. Setters fill a UserInfo, Online() initializes the SDK
 * and registers, and the call methods act on the Line array owned by PortEvent. PortEvent supplies
 * both the SDK instance and the lines, so call state changed here is the same state PortEvent
 * holds. Setup failures are reported through the SIPClient created in the constructor.
 * mCurrentLineNo, set by DialTo, picks the line that HangUp, Reject and Conference treat as
 * current.
 */
package com.lormerex.android.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.portsip.PortSipSdk;
import com.portsip.sipsample.util.Line;
import com.portsip.sipsample.util.Session;
import com.portsip.sipsample.util.SettingConfig;
import com.portsip.sipsample.util.UserInfo;

import java.util.Random;

public class PortImpl {

	Context mContext;
	PortEvent mPortSIPEvent;
	PortSipSdk mPortSIPSdk;
	String mLogPath = null;
	String mLicenseKey = "YOUR_PORTSIP_LICENSE_KEY";
	private SIPClient mSIPClient;

	UserInfo mUserInfo;
	Line[] mLines = null;

	/**
	 * Registration expiry in seconds and retry count, both passed to registerServer and replaced
	 * together by SetResigerTime.
	 */
	int mExpireSec = 40;
	int mRetryTimes = 1;
	/**
	 * Index of the line last dialed on; HangUp and Reject look at this line first, and
	 * Conference(false) leaves it off hold.
	 */
	int mCurrentLineNo = 0;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			 
		}
	};
	
	/**
	 * PortEvent must exist before SIPClient is built, because SIPClient's constructor calls
	 * SetVoiceChatEvent on it. The setters here fill defaults: empty server, domain and auth name,
	 * port 5060, and transport and SRTP type 0.
	 */
	public PortImpl(Context context) {
		mContext = context;
		mPortSIPEvent = new PortEvent(mContext);
		mPortSIPSdk = mPortSIPEvent.getPortSIPSDK();

		mLines = mPortSIPEvent.getLines();
		mCurrentLineNo = 0;

		mUserInfo = new UserInfo();
		SetSipServer("");
		SetSipPort(5060);
		SetUserDomain("");
		SetAuthName("");
		SetTransType(0);
		SetSRTPType(0);
		mSIPClient = new SIPClient(this);
	}

	public void SetVoiceChatEvent(VoiceChatEvent ev) {
		mPortSIPEvent.SetVoiceChatEvent(ev);
	}

	public void SetUserName(String userName) {
		mUserInfo.setUserName(userName);
	}

	public void SetUserPwd(String pwd) {
		mUserInfo.setUserPwd(pwd);
	}

	public void SetSipServer(String address) {
		mUserInfo.setSipServer(address);
	}

	public void SetSipPort(int port) {
		mUserInfo.setSipPort(port);
	}

	public void SetUserDomain(String domain) {
		mUserInfo.setUserDomain(domain);
	}

	public void SetAuthName(String authName) {
		mUserInfo.setAuthName(authName);
	}

	public void SetUserDisplayName(String displayName) {
		mUserInfo.setUserDisplayName(displayName);
	}

	public void SetResigerTime(int expiresec, int retrytimes) {
		mExpireSec = expiresec;
		mRetryTimes = retrytimes;
	}

	/**
	 * Values 0 to 2 reach SettingConfig unchanged, and any other value is sent as 0.
	 */
	private void SetSRTPType(int type) {
		int typeValue = 0;
		switch (type) {
		case 0:
			typeValue = 0;
			break;
		case 1:
			typeValue = 1;
			break;
		case 2:
			typeValue = 2;
		default:
			break;
		}
		SettingConfig.setSrtpType(mContext, typeValue, mPortSIPSdk);
	}

	/**
	 * Values 0 to 3 reach SettingConfig unchanged, and any other value is sent as 0, while
	 * UserInfo keeps the raw value.
	 */
	private void SetTransType(int type) {
		mUserInfo.setTranType(type);
		int typeValue = 0;
		switch (type) {
		case 0:
			typeValue = 0;
			break;
		case 1:
			typeValue = 1;
			break;
		case 2:
			typeValue = 2;
			break;
		case 3:
			typeValue = 3;
		default:
			break;
		}
		SettingConfig.setTransType(mContext, typeValue);
	}

	/**
	 * Runs setup in a fixed order: check user info, create the call manager, initialize the SDK,
	 * set the license, read the local IP, set the user, then apply audio and video settings.
	 * Returns 0 on success. Invalid UserInfo returns -1 without notifying SIPClient, and each
	 * later failure reports its own eOnlineFailure code before returning.
	 */
	private int SetUserInfo() {
		mLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + '/';
		if (!mUserInfo.isAvailable()) {
			return -1;
		}
		
		// Paired with DeleteCallManager in Offline, so every Online() after an Offline() creates
		// the manager again.
		mPortSIPSdk.CreateCallManager(mContext.getApplicationContext());
		int result =  mPortSIPSdk.initialize(mUserInfo.getTransType(), -1, mLogPath, 
				                             8, "EON-PortSIP for Android/v11.2.3C", 3, 0);			
		if ( result != 0)
		{
			mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.SDKFalse);
			return result;
		}

		result = mPortSIPSdk.setLicenseKey(mLicenseKey);
		// Only this single return code from setLicenseKey counts as failure; any other value lets
		// setup continue.
		if (result == -60086) {
			mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.LicenseFalse);
			return -1;
		}

		String localIP = mPortSIPEvent.getLocalIP(false);
		if (localIP == null) {
			mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.LocalIPFalse);
			Log.d("Network", "Can't get IP from your device. Please check network connection via WiFi or 3G/4G");
			return -1;
		}
		
		// random local SIP port in [5060, 10000)
		Random random = new Random();
		// nextInt(4940) yields 0 to 4939, so a draw of 1234 gives listenPort 6294.
		int listenPort = 5060 + random.nextInt(4940);

		result = mPortSIPSdk.setUser(mUserInfo.getUserName(), 
				               mUserInfo.getUserDisplayName(),
				               mUserInfo.getAuthName(), 
				               mUserInfo.getUserPassword(),
				               "0.0.0.0",
				               listenPort, 
				               mUserInfo.getUserdomain(),
				               mUserInfo.getSipServer(), 
				               mUserInfo.getSipPort(), 
				               mUserInfo.getStunServer(),
				               mUserInfo.getStunPort(), null, 5060);
		if (result != 0) {
			mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.SetuserFalse);
			return result;
		}

		SettingConfig.setAVArguments(mContext, mPortSIPSdk);

		return 0;
	}

	/**
	 * Returns nonzero when setup or registerServer fails. Zero means setup passed and
	 * registerServer accepted the request.
	 */
	public int Online() {
		
		int result = SetUserInfo();
		if (result == 0 ) {
			result = mPortSIPSdk.registerServer(mExpireSec, mRetryTimes);
			if (result != 0) {
				mSIPClient.onOnlineFailure(VoiceChatEvent.eOnlineFailure.ServerFalse);
			}
		}
		return result;
	}

	/**
	 * Loops assume getLines() holds at least MAX_LINES lines. Calls still ringing are refused with SIP 486
	 * Busy Here, and active ones are hung up before unregistering.
	 */
	public void Offline() {
		
		Line[] lines = mPortSIPEvent.getLines();
		for (int i = 0; i < PortEvent.MAX_LINES; i++) {
			if (lines[i].getRecvCallState()) {
				mPortSIPSdk.rejectCall(lines[i].getSessionId(), 486);
			} else if (lines[i].getSessionState()) {
				mPortSIPSdk.hangUp(lines[i].getSessionId());
			}
			
			lines[i].reset();
		}

		// Online state is cleared before unregistering, so Answer and Conference return early from
		// this point on.
		mPortSIPEvent.setOnlineState(false);		
		mPortSIPSdk.unRegisterServer();
		mPortSIPSdk.DeleteCallManager();
	}
	
	/**
	 * Does nothing if the chosen line is already ringing or in a call, if no audio codec is
	 * enabled, or if call() returns a session id of 0 or less. mCurrentLineNo is updated even in
	 * those cases.
	 */
	public void DialTo(String aNumber, boolean aVideo, int aLineNo) {
		
		mCurrentLineNo = aLineNo;
		Session currentLine = mPortSIPEvent.findSessionByIndex(mCurrentLineNo);
		if (currentLine.getRecvCallState() ||  currentLine.getSessionState()) {
			return;
		}

		if (mPortSIPSdk.isAudioCodecEmpty() ) {
			
			return;
		}

		long sessionId = mPortSIPSdk.call(aNumber, aVideo, false);
		if (sessionId <= 0) {
			
			return;
		}
				
		// Line flags change only after call() succeeds. setCurrentLine is given the Line at the
		// same index in mLines.
		currentLine.setSessionId(sessionId);
		currentLine.setSessionState(true);
		currentLine.setVideoState(false);
		mPortSIPEvent.setCurrentLine(mLines[mCurrentLineNo]);
	}

	public void HangUp() {		
		Session currentLine = mPortSIPEvent.findSessionByIndex(mCurrentLineNo);
		if (currentLine.getRecvCallState()) {
			mPortSIPSdk.rejectCall(currentLine.getSessionId(), 486);
			currentLine.reset();
			return;
		}

		Line[] lines = mPortSIPEvent.getLines();
		for (int i = 0; i < PortEvent.MAX_LINES; i++) {
			if (lines[i].getRecvCallState()) {
				mPortSIPSdk.rejectCall(lines[i].getSessionId(), 486);
			} else if (lines[i].getSessionState()) {
				mPortSIPSdk.hangUp(lines[i].getSessionId());
			}
			lines[i].reset();
		}
	}
		
	/**
	 * Answers every ringing line in one pass, audio only. The flags flip to in-session before
	 * answerCall, so a failed answer is undone by reset().
	 */
	public void Answer() {
		if (!mPortSIPEvent.isOnline()) {
			return;
		}
		
		
		
		Line[] lines = mPortSIPEvent.getLines();
		for (int i = 0; i < PortEvent.MAX_LINES; i++) {
			if (lines[i].getRecvCallState()) {
				lines[i].setSessionState(true);
				lines[i].setRecvCallState(false);
				boolean isVideoCall = false;
				long sessionId = lines[i].getSessionId();
				int ret = mPortSIPSdk.answerCall(sessionId, isVideoCall);
				if (ret == 0) {
					// In conference mode a newly answered call joins the conference and is taken
					// off hold if it was held.
					if (mPortSIPEvent.isConference()) {// join to conference
						mPortSIPSdk.joinToConference(sessionId);
						if (lines[i].getHoldState()) {
							mPortSIPSdk.unHold(sessionId);
							lines[i].setHoldState(false);
						}
					}
					
				} else {
					lines[i].reset();
					
				}
			}
		}
	}

	/**
	 * Acts only on the line at mCurrentLineNo and, unlike HangUp, does not reset it.
	 */
	public void Reject() {
		
		Line currentLine = mPortSIPEvent.findSessionByIndex(mCurrentLineNo);
		if (currentLine.getRecvCallState()) {
			currentLine.setRecvCallState(false);
			mPortSIPSdk.rejectCall(currentLine.getSessionId(), 486);
		}
	}
	
	public void Mute(boolean bMute ) {
		mPortSIPSdk.muteMicrophone(bMute);
	}

	public void UseLoudspeaker(boolean bOn) {
		mPortSIPSdk.setLoudspeakerStatus(bOn);
	}


	/**
	 * Turning conference off holds every active line except the current one, then destroys the
	 * conference. Turning it on creates a conference and joins every active line, unholding held
	 * ones. If createConference fails, conference mode is set false and no line is touched.
	 */
	public void Conference(boolean bOn) {
		if (!mPortSIPEvent.isOnline()) {
			return;
		}
		
		if (!bOn ) {
			mPortSIPEvent.setConfrenceMode(false);

			Line[] lines = mPortSIPEvent.getLines();
			for (int i = 0; i < PortEvent.MAX_LINES; i++) {
				if (lines[i].getSessionState()) {
					if (!lines[i].getHoldState() && (i != mCurrentLineNo)) {
						mPortSIPSdk.hold(lines[i].getSessionId());
						lines[i].setHoldState(true);
					}
				}
			}
			mPortSIPSdk.destroyConference();
		} else {
			int ret = mPortSIPSdk.createConference(null, 0, 0, false);
			if (ret != 0) {
				mPortSIPEvent.setConfrenceMode(false);
				return;
			}

			Line[] lines = mPortSIPEvent.getLines();
			for (int i = 0; i < PortEvent.MAX_LINES; i++) {
				if (lines[i].getSessionState()) {
					if (lines[i].getHoldState()) {
						mPortSIPSdk.unHold(lines[i].getSessionId());
					}
					mPortSIPSdk.joinToConference(lines[i].getSessionId());
					lines[i].setHoldState(false);
				}
			}
			
			mPortSIPEvent.setConfrenceMode(true);
		}
	}

	static {
		// Runs when PortImpl is first loaded, so the library is in place before the constructor
		// creates SIPClient and its native Initialize runs.
		System.loadLibrary("EONVoIP");
	}
}
