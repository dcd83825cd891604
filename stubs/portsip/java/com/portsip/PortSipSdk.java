/*
 * Stand-in for the PortSIP VoIP SDK (com.portsip.PortSipSdk, a vendor download, not served): only
 * the members that PortImpl, PortEvent and the sample's SettingConfig call. It keeps the SDK's state
 * (call manager, initialisation, user, audio codecs, microphone and speaker) and reaches no SIP
 * server. The licence check stays in force: setLicenseKey refuses every key (the app's key is a
 * placeholder), and registering, calling and conferences need a licence, so they are refused too;
 * without a call there is no session to answer, hold or end.
 */
package com.portsip;

import android.content.Context;
import android.view.SurfaceView;

import java.util.LinkedHashSet;
import java.util.Set;

public class PortSipSdk {
    public static final int ERROR_INVALID_STATE = -60001;
    public static final int ERROR_INVALID_ARGUMENT = -60002;
    public static final int ERROR_NO_SESSION = -60003;
    /** setLicenseKey's answer to a key that is not valid; also what needs a licence answers. */
    public static final int ERROR_LICENSE_KEY_INVALID = -60086;

    private OnPortSIPEvent mListener;
    private Context mContext;
    private boolean mInitialized;
    private int mMaxLines;
    private String mUserName;
    private int mSrtpPolicy;
    private boolean mMuted, mLoudspeaker;
    private final Set<Integer> mAudioCodecs = new LinkedHashSet<>();

    public void setOnPortSIPEvent(OnPortSIPEvent listener) {
        mListener = listener;
    }

    public void CreateCallManager(Context context) {
        mContext = context;
    }

    /** Ends the SDK's work: initialize may be called again after a new CreateCallManager. */
    public void DeleteCallManager() {
        mContext = null;
        mInitialized = false;
        mUserName = null;
        mAudioCodecs.clear();
    }

    public int initialize(int transType, int logLevel, String logFilePath, int maxLines, String agent,
                          int audioDeviceLayer, int videoDeviceLayer) {
        if (mContext == null || mInitialized) return ERROR_INVALID_STATE;
        if (transType < 0 || transType > 3 || maxLines < 1) return ERROR_INVALID_ARGUMENT;
        mMaxLines = maxLines;
        mInitialized = true;
        return 0;
    }

    public int setLicenseKey(String key) {
        return ERROR_LICENSE_KEY_INVALID;
    }

    public int setUser(String userName, String displayName, String authName, String password, String localIP,
                       int localSIPPort, String userDomain, String sipServer, int sipServerPort, String stunServer,
                       int stunServerPort, String outboundServer, int outboundServerPort) {
        if (!mInitialized) return ERROR_INVALID_STATE;
        if (userName == null || userName.isEmpty() || sipServerPort <= 0 || localSIPPort <= 0) return ERROR_INVALID_ARGUMENT;
        mUserName = userName;
        return 0;
    }

    public int setSrtpPolicy(int policy) {
        mSrtpPolicy = policy;
        return 0;
    }

    public int addAudioCodec(int codec) {
        mAudioCodecs.add(codec);
        return 0;
    }

    public boolean isAudioCodecEmpty() {
        return mAudioCodecs.isEmpty();
    }

    public int registerServer(int expires, int retryTimes) {
        return mUserName == null ? ERROR_INVALID_STATE : ERROR_LICENSE_KEY_INVALID;
    }

    public int unRegisterServer() {
        return mInitialized ? 0 : ERROR_INVALID_STATE;
    }

    public long call(String callee, boolean sendSdp, boolean videoCall) {
        return mInitialized ? ERROR_LICENSE_KEY_INVALID : ERROR_INVALID_STATE;
    }

    public int answerCall(long sessionId, boolean videoCall) {
        return ERROR_NO_SESSION;
    }

    public int rejectCall(long sessionId, int code) {
        return ERROR_NO_SESSION;
    }

    public int hangUp(long sessionId) {
        return ERROR_NO_SESSION;
    }

    public int hold(long sessionId) {
        return ERROR_NO_SESSION;
    }

    public int unHold(long sessionId) {
        return ERROR_NO_SESSION;
    }

    public int joinToConference(long sessionId) {
        return ERROR_NO_SESSION;
    }

    public int createConference(SurfaceView conferenceVideoWindow, int videoWidth, int videoHeight, boolean displayLocalVideo) {
        return mInitialized ? ERROR_LICENSE_KEY_INVALID : ERROR_INVALID_STATE;
    }

    public void destroyConference() {
    }

    public int muteMicrophone(boolean mute) {
        mMuted = mute;
        return 0;
    }

    public int setLoudspeakerStatus(boolean enable) {
        mLoudspeaker = enable;
        return 0;
    }
}
