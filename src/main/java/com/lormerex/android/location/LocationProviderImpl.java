package com.lormerex.android.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.lormerex.system.PermissionProvider;

/**
 * Location source for the runtime. Like the rotation sensors, it runs only while the hosting
 * activity is started; EONView calls activityStart and activityStop. Each location reaches native
 * code through locationChanged.
 */
public class LocationProviderImpl extends LocationProvider implements LocationListener {

    private static final String LOGTAG = "EON.Java.Location";
    // Updates come at most once a second (in milliseconds), however little the device moved.
    private static final long MIN_TIME = 1000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final PermissionProvider mPermissionProvider;
    private final LocationManager mLocationManager;

    private boolean mActivityStarted = false;
    private boolean mUpdatesRunning = false;

    public LocationProviderImpl(Context context, PermissionProvider permissionProvider) {
        mContext = context;
        mPermissionProvider = permissionProvider;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void activityStart() {
        mActivityStarted = true;
        reconfigure();
    }

    public void activityStop() {
        mActivityStarted = false;
        reconfigure();
    }

    private void reconfigure() {
        if (mActivityStarted && !mUpdatesRunning) {
            // Without permission a request is made; the activity resumes when the request is
            // answered, and that activityStart starts the updates.
            if (!mPermissionProvider.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                mPermissionProvider.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, "Location");
                return;
            }
            Log.d(LOGTAG, "starting location updates");
            for (String provider : PROVIDERS) {
                if (mLocationManager.getAllProviders().contains(provider)) {
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, this);
                }
            }
            mUpdatesRunning = true;
        } else if (!mActivityStarted && mUpdatesRunning) {
            Log.d(LOGTAG, "stopping location updates");
            mLocationManager.removeUpdates(this);
            mUpdatesRunning = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        locationChanged(location.getTime(), location.getLatitude(), location.getLongitude(),
                location.getAltitude(), location.getAccuracy());
    }

    // Abstract before Android 11, so they stay even though nothing is done.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private native void locationChanged(long time, double latitude, double longitude, double altitude, float accuracy);
}
