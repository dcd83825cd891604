/*
 * Stand-in for the Vuforia AR engine (a vendor download, not served): only what
 * com.lormerex.vuforiaprovider calls. init() checks that a licence key was given and reports its
 * progress in percent up to 100; it does no tracking and draws nothing.
 */
package com.vuforia;

import android.app.Activity;

public class Vuforia {
    /** init() before setInitParameters */
    public static final int INIT_ERROR = -1;
    /** no licence key given */
    public static final int INIT_LICENSE_ERROR_MISSING_KEY = -4;

    private static final int PROGRESS_STEP = 25;

    private static String sLicenseKey;
    private static int sProgress;

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
        sLicenseKey = licenseKey;
        sProgress = 0;
    }

    /**
     * Each call advances the start-up by one step and returns the progress (0..100), or a
     * negative error code.
     */
    public static int init() {
        if (sLicenseKey == null) return INIT_ERROR;
        if (sLicenseKey.trim().isEmpty()) return INIT_LICENSE_ERROR_MISSING_KEY;
        sProgress = Math.min(100, sProgress + PROGRESS_STEP);
        return sProgress;
    }
}
