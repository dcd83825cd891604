/*
 * Stand-in for the Vuforia AR engine (a vendor download, not served): only what
 * com.lormerex.vuforiaprovider calls. The licence check stays in force: this stand-in cannot
 * validate a Vuforia licence, so init() refuses a missing key and any key given as invalid, and
 * never reports progress; it does no tracking and draws nothing.
 */
package com.vuforia;

import android.app.Activity;

public class Vuforia {
    /** init() before setInitParameters */
    public static final int INIT_ERROR = -1;
    /** no licence key given */
    public static final int INIT_LICENSE_ERROR_MISSING_KEY = -4;
    /** a licence key that could not be validated */
    public static final int INIT_LICENSE_ERROR_INVALID_KEY = -5;

    private static String sLicenseKey;

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
        sLicenseKey = licenseKey;
    }

    /**
     * Returns the start-up's progress (0..100) or a negative error code; here always an error.
     */
    public static int init() {
        if (sLicenseKey == null) return INIT_ERROR;
        if (sLicenseKey.trim().isEmpty()) return INIT_LICENSE_ERROR_MISSING_KEY;
        return INIT_LICENSE_ERROR_INVALID_KEY;
    }
}
