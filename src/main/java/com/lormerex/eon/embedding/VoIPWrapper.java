/*
 * Creates an optional VoIP object by reflection when VoIPEnabled is true, and lets the app tell it
 * to go offline. If VoIP is disabled or creation fails, mVoIP stays null and Offline does nothing.
 */
package com.lormerex.eon.embedding;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

class VoIPWrapper {

    private static final String LOGTAG = "EON.Java";
    private Object mVoIP = null;

    VoIPWrapper(Context context, Properties p) {
        boolean enabled = Boolean.parseBoolean(p.getProperty("VoIPEnabled", "false"));
        Log.d(LOGTAG, "VoIP enabled=" + enabled);
        if (enabled)
            mVoIP = Utilities.createObject("com.lormerex.android.voip.PortImpl",
                    new Class[] { Context.class }, new Object[] { context });
    }

    public void Offline() {
        if (mVoIP != null) {
            Utilities.invoke(mVoIP, "com.lormerex.android.voip.PortImpl", "Offline", new Class[] {});
        }
    }

}
