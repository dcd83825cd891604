/*
 * Reads the analytics-enabled property, defaulting to false. Only when it parses as true does it
 * build the analytics implementation by reflection with the Context and pass it to the static
 * onCreate of its accessor class, with no direct reference to those classes.
 */
package com.lormerex.eon.embedding;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

class GoogleAnalyticsWrapper
{
    private static final String LOGTAG = "EON.Java";

    public static void onCreate(Context context, Properties properties)
    {
        String gaEnabled = properties
            .getProperty("GoogleAnalyticsEnabled", "false");

        // parseBoolean accepts true in any letter case; any other text, including the default,
        // disables analytics.
        boolean enabled = Boolean.parseBoolean(gaEnabled);
        Log.d(LOGTAG, "GoogleAnalytics enabled=" + enabled);

        if (enabled) {
            Object googleAnalytics = Utilities.createObject(
                    "com.lormerex.android.analytics.GoogleAnalyticsImpl",
                    new Class[]{Context.class},
                    context);

            Utilities.invoke(null, // static
                    "com.lormerex.android.analytics.NativeAccessor",
                    "onCreate",
                    new Class[]{Utilities.getClass("com.lormerex.android.analytics.GoogleAnalytics")},
                    googleAnalytics);
        }
    }
}
