/*
 * Stand-in for the PortSIP sample's settings (com.portsip.sipsample.util): keeps the SRTP and
 * transport choices in the app's preferences and applies the audio and SRTP settings to the SDK.
 */
package com.portsip.sipsample.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.portsip.PortSipSdk;

public class SettingConfig {
    /** RTP payload types of the audio codecs every call offers: PCMU and PCMA. */
    private static final int[] AUDIO_CODECS = { 0, 8 };

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("portsip_settings", Context.MODE_PRIVATE);
    }

    public static void setSrtpType(Context context, int type, PortSipSdk sdk) {
        prefs(context).edit().putInt("srtp", type).apply();
        sdk.setSrtpPolicy(type);
    }

    public static void setTransType(Context context, int type) {
        prefs(context).edit().putInt("transport", type).apply();
    }

    public static void setAVArguments(Context context, PortSipSdk sdk) {
        for (int codec : AUDIO_CODECS) sdk.addAudioCodec(codec);
        sdk.setSrtpPolicy(prefs(context).getInt("srtp", 0));
    }
}
