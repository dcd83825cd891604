package com.lormerex.android.location;

import android.content.Context;

import com.lormerex.system.PermissionProvider;

/**
 * Location source for the runtime. Like the rotation sensors, it runs only while the hosting
 * activity is started; EONView calls activityStart and activityStop.
 */
public class LocationProviderImpl extends LocationProvider {

    private final Context mContext;
    private final PermissionProvider mPermissionProvider;

    private boolean mActivityStarted = false;

    public LocationProviderImpl(Context context, PermissionProvider permissionProvider) {
        mContext = context;
        mPermissionProvider = permissionProvider;
    }

    public void activityStart() {
        mActivityStarted = true;
    }

    public void activityStop() {
        mActivityStarted = false;
    }
}
