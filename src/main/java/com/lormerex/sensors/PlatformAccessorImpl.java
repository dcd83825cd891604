/*
 * Keeps the activity given at construction; initialize asks native code to set up its looper
 * through NativeAccessor.initializeLooper.
 */
package com.lormerex.sensors;

import android.app.Activity;

import java.util.Properties;

public class PlatformAccessorImpl extends PlatformAccessor {
    private Activity mActivity;

    public PlatformAccessorImpl(Activity activity, Properties eonProperties) {
        mActivity = activity;
    }

    public void initialize() {
        NativeAccessor.initializeLooper();
    }
}
