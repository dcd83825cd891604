/*
 * Stand-in for the PortSIP VoIP SDK's event interface (see PortSipSdk): the registration and call
 * events that PortEvent turns into VoiceChatEvent callbacks.
 */
package com.portsip;

public interface OnPortSIPEvent {
    void onRegisterSuccess(String statusText, int statusCode);

    void onRegisterFailure(String statusText, int statusCode);

    void onInviteIncoming(long sessionId, String caller);

    void onInviteRinging(long sessionId);

    void onInviteConnected(long sessionId);

    void onInviteFailure(long sessionId, String reason, int code);

    void onInviteClosed(long sessionId);
}
