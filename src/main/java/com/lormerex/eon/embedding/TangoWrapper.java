/*
 * Gates optional Tango support behind the TangoEnabled property and, when it is on, forwards
 * Android lifecycle and service-binding events by reflection to helper classes found by name, so
 * this module builds and runs without them. isEnabled reads the property once and caches the
 * answer in two static fields, and every forwarding method checks it first. loadSharedLibraries
 * stands apart: it loads the client and support native libraries from the Tango service's own
 * library directory and carries on silently when one is missing.
 */
package com.lormerex.eon.embedding;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.Properties;

class TangoWrapper {

    private static final String LOGTAG = "EON.Java.TANGO";
    
    /**
     * Set by the first isEnabled call; from then on the cached value wins and the Properties
     * passed to later calls are ignored, even if they say otherwise.
     */
    private static boolean enabledCheck = false;
    private static boolean enabled = false;

    /**
     * An absent or unparsable value counts as false, because parseBoolean is true only for "true"
     * in any letter case, so "yes" or "1" leave Tango off.
     */
    public static boolean isEnabled(Properties p) {
        if (!enabledCheck) {
            enabled = Boolean.parseBoolean(p.getProperty("TangoEnabled", "false"));
            enabledCheck = true;
        }
        return enabled;
    }

    public static void loadSharedLibraries() {
        // Prefers the first package's library directory and switches to the second only when the
        // first does not exist; the second is not checked for existence.
        String libFilesPath = "/data/data/com.google.tango/libfiles/";
        if (!(new File("/data/data/com.google.tango/libfiles/")).exists()) {
            libFilesPath = "/data/data/com.projecttango.tango/libfiles/";
        }
        boolean tangoClientApi = false;
        boolean tangoSupportApi = false;
        // Each library is tried in three places and the first hit wins: the armeabi-v7a subfolder,
        // then the default subfolder, then the app's own library path through loadLibrary. An
        // UnsatisfiedLinkError at any step is swallowed so the next step runs; if all three fail,
        // the method goes on without a log or an error.
        try {
            String libPath = libFilesPath + "armeabi-v7a/libtango_client_api.so";
            System.load(libPath);
            tangoClientApi = true;
            try {
                Log.i(LOGTAG, "TangoWrapper.loadSharedLibraries - Success! Using " + libPath + ".");
            } catch (UnsatisfiedLinkError e) {

            }
        } catch (UnsatisfiedLinkError e) {

        }
        if (tangoClientApi == false) {
            try {
                String libPath = libFilesPath + "default/libtango_client_api.so";
                System.load(libPath);
                tangoClientApi = true;
                try {
                    Log.i(LOGTAG, "TangoWrapper.loadSharedLibraries - Success! Using " + libPath + ".");
                } catch (UnsatisfiedLinkError e) {

                }
            } catch (UnsatisfiedLinkError e) {

            }
        }
        if (tangoClientApi == false) {
            try {
                System.loadLibrary("tango_client_api");
                Log.i(LOGTAG, "TangoWrapper.loadSharedLibraries - Falling back to libtango_client_api.so symlink.");
            } catch (UnsatisfiedLinkError e) {

            }
        }

        // The support library is resolved the same way and independently, so it is still tried
        // when the client library failed to load.
        try {
            String libPath = libFilesPath + "armeabi-v7a/libtango_support_api.so";
            System.load(libPath);
            tangoSupportApi = true;
            try {
                Log.i(LOGTAG, "TangoWrapper.loadSharedLibraries - Success! Using " + libPath + ".");
            } catch (UnsatisfiedLinkError e) {

            }
        } catch (UnsatisfiedLinkError e) {

        }
        if (tangoSupportApi == false) {
            try {
                String libPath = libFilesPath + "default/libtango_support_api.so";
                System.load(libPath);
                tangoSupportApi = true;
                try {
                    Log.i(LOGTAG, "TangoWrapper.loadSharedLibraries - Success! Using " + libPath + ".");
                } catch (UnsatisfiedLinkError e) {

                }
            } catch (UnsatisfiedLinkError e) {

            }
        }
        if (tangoSupportApi == false) {
            try {
                System.loadLibrary("tango_support_api");
                Log.i(LOGTAG, "TangoWrapper.loadSharedLibraries - Falling back to libtango_support_api.so symlink.");
            } catch (UnsatisfiedLinkError e) {

            }
        }
    }

    /**
     * Every forwarding method returns at once when Tango is off. Otherwise it calls a static
     * method, hence the null instance, on a class looked up by name; a missing class or method is
     * only logged by Utilities.invoke, so callers never see an exception.
     */
    public static void InitializationHelper_bindTangoService(Properties p, Context context, ServiceConnection serviceConnection) {
        if (!isEnabled(p)) return;
        Utilities.invoke(null, "com.lormerex.android.tango.TangoInitializationHelper", "bindTangoService", new Class[]{Utilities.getClass("android.content.Context"), Utilities.getClass("android.content.ServiceConnection")}, context, serviceConnection);
    }

    public static void DeviceBridge_onTangoServiceConnected(Properties p, IBinder binder) {
        if (!isEnabled(p)) return;
        Utilities.invoke(null, "com.lormerex.android.tango.TangoDeviceBridge", "onTangoServiceConnected", new Class[]{Utilities.getClass("android.os.IBinder")}, binder);
    }

    public static void DeviceBridge_onTangoServiceDisconnected(Properties p) {
        if (!isEnabled(p)) return;
        Utilities.invoke(null, "com.lormerex.android.tango.TangoDeviceBridge", "onTangoServiceDisconnected", new Class[] {});
    }

    public static void DeviceBridge_onResume(Properties p) {
        if (!isEnabled(p)) return;
        Utilities.invoke(null, "com.lormerex.android.tango.TangoDeviceBridge", "onResume", new Class[] {});
    }

    public static void DeviceBridge_onPause(Properties p) {
        if (!isEnabled(p)) return;
        Utilities.invoke(null, "com.lormerex.android.tango.TangoDeviceBridge", "onPause", new Class[] {});
    }

    public static void DeviceBridge_onCreate(Properties p, Activity activity) {
        if (!isEnabled(p)) return;
        Utilities.invoke(null, "com.lormerex.android.tango.TangoDeviceBridge", "onCreate", new Class[]{ Utilities.getClass("android.app.Activity") }, activity);
    }

}
