package com.lormerex.android.voip;

import android.content.Context;
import android.util.Log;

import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;
import com.portsip.sipsample.util.Line;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Owns the SIP SDK and the call lines with the online and conference state, and turns the SDK's
 * events into VoiceChatEvent callbacks: registration into online success or failure, call events
 * into the invite callbacks, keeping each line's state.
 */
public class PortEvent implements OnPortSIPEvent {

	public static final int MAX_LINES = 8;

	private final PortSipSdk mPortSIPSdk = new PortSipSdk();
	private final Line[] mLines = new Line[MAX_LINES];
	private VoiceChatEvent mVoiceChatEvent;
	private Line mCurrentLine;
	private boolean mOnline;
	private boolean mConference;

	public PortEvent(Context context) {
		for (int i = 0; i < MAX_LINES; i++) {
			mLines[i] = new Line();
		}
		mCurrentLine = mLines[0];
		mPortSIPSdk.setOnPortSIPEvent(this);
	}

	public PortSipSdk getPortSIPSDK() {
		return mPortSIPSdk;
	}

	public Line[] getLines() {
		return mLines;
	}

	public void SetVoiceChatEvent(VoiceChatEvent ev) {
		mVoiceChatEvent = ev;
	}

	public Line findSessionByIndex(int index) {
		return mLines[index];
	}

	public void setCurrentLine(Line line) {
		mCurrentLine = line;
	}

	public boolean isOnline() {
		return mOnline;
	}

	public void setOnlineState(boolean online) {
		mOnline = online;
	}

	public boolean isConference() {
		return mConference;
	}

	public void setConfrenceMode(boolean conference) {
		mConference = conference;
	}

	/**
	 * The first address of this device that is not a loopback one, IPv6 or IPv4 as asked; null
	 * when there is none (no network).
	 */
	public String getLocalIP(boolean ipv6) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && (address instanceof Inet6Address) == ipv6) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.d("Network", "Can't list the network interfaces: " + e);
		}
		return null;
	}

	private Line findLineBySessionId(long sessionId) {
		for (Line line : mLines) {
			if ((line.getSessionState() || line.getRecvCallState()) && line.getSessionId() == sessionId) {
				return line;
			}
		}
		return null;
	}

	@Override
	public void onRegisterSuccess(String statusText, int statusCode) {
		mOnline = true;
		mVoiceChatEvent.onOnlineSuccess();
	}

	@Override
	public void onRegisterFailure(String statusText, int statusCode) {
		mOnline = false;
		mVoiceChatEvent.onOnlineFailure(VoiceChatEvent.eOnlineFailure.ServerFalse);
	}

	/** A call arriving while every line is busy is refused with SIP 486 Busy Here. */
	@Override
	public void onInviteIncoming(long sessionId, String caller) {
		for (Line line : mLines) {
			if (!line.getSessionState() && !line.getRecvCallState()) {
				line.setSessionId(sessionId);
				line.setRecvCallState(true);
				mVoiceChatEvent.onInviteIncoming(caller);
				return;
			}
		}
		mPortSIPSdk.rejectCall(sessionId, 486);
	}

	@Override
	public void onInviteRinging(long sessionId) {
		mVoiceChatEvent.onInviteRinging();
	}

	@Override
	public void onInviteConnected(long sessionId) {
		mVoiceChatEvent.onInviteConnected();
	}

	@Override
	public void onInviteFailure(long sessionId, String reason, int code) {
		Line line = findLineBySessionId(sessionId);
		if (line != null) {
			line.reset();
		}
		mVoiceChatEvent.onInviteFailure();
	}

	@Override
	public void onInviteClosed(long sessionId) {
		Line line = findLineBySessionId(sessionId);
		if (line != null) {
			line.reset();
		}
		mVoiceChatEvent.onInviteClosed();
	}
}
