/*
 * Stand-in for the PortSIP sample's account settings (com.portsip.sipsample.util, shipped with the
 * SDK, not served): the SIP account that PortImpl registers with.
 */
package com.portsip.sipsample.util;

public class UserInfo {
    private String mUserName = "", mUserPwd = "", mSipServer = "", mUserDomain = "", mAuthName = "", mDisplayName = "";
    private String mStunServer = "";
    private int mSipPort, mStunPort, mTransType;

    /** An account can register once it has a user name, a password and a server. */
    public boolean isAvailable() {
        return !mUserName.isEmpty() && !mUserPwd.isEmpty() && !mSipServer.isEmpty() && mSipPort > 0;
    }

    public void setUserName(String userName) { mUserName = userName == null ? "" : userName; }
    public void setUserPwd(String pwd) { mUserPwd = pwd == null ? "" : pwd; }
    public void setSipServer(String address) { mSipServer = address == null ? "" : address; }
    public void setSipPort(int port) { mSipPort = port; }
    public void setUserDomain(String domain) { mUserDomain = domain; }
    public void setAuthName(String authName) { mAuthName = authName; }
    public void setUserDisplayName(String displayName) { mDisplayName = displayName; }
    public void setTranType(int type) { mTransType = type; }

    public String getUserName() { return mUserName; }
    public String getUserPassword() { return mUserPwd; }
    public String getSipServer() { return mSipServer; }
    public int getSipPort() { return mSipPort; }
    public String getUserdomain() { return mUserDomain; }
    public String getAuthName() { return mAuthName; }
    public String getUserDisplayName() { return mDisplayName; }
    public int getTransType() { return mTransType; }
    public String getStunServer() { return mStunServer; }
    public int getStunPort() { return mStunPort; }
}
