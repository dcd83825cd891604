/*
 * Implements PermissionProvider over Android's runtime permission calls, keeping all state static
 * so every instance shares it. requestPermission asks the system once per permission and records a
 * PermissionRequest with a null result. Outcomes enter the map only through the static
 * onRequestPermissionsResult, which replaces that entry with a granted or denied result.
 * getPermissionRequest reads entries back, and a read-write lock lets lookups run together while
 * updates run alone. When Runtime.RequestPermissions is false, requests, lookups and result
 * handling all do nothing.
 */
package com.lormerex.system;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PermissionProviderImpl extends PermissionProvider {
    /**
     * Static, so each new instance replaces the activity and the flag used by every instance.
     */
    private static Activity sActivity;
    private static boolean requestEnabled;

    private static ReadWriteLock lock = new ReentrantReadWriteLock();
    private static HashMap<String, PermissionRequest> permissionRequests = new HashMap<>();

    /**
     * Starts at 100 and rises by one per request actually sent. Results are stored by permission
     * name, not by code.
     */
    private static int nextRequestCode = 100;

    private static final String LOGTAG = "EON.Java.PermissionProvider";

    public PermissionProviderImpl(Activity activity, Properties eonProperties) {
        sActivity = activity;
        // Defaults to enabled. parseBoolean yields true only for "true" in any letter case, so
        // "yes" or "1" disables requests.
        String requestEnabledProperty = eonProperties.getProperty("Runtime.RequestPermissions", "true");
        requestEnabled = Boolean.parseBoolean(requestEnabledProperty);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(sActivity, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRequestPermissionEnabled() {
        return requestEnabled;
    }

    public PermissionRequest getPermissionRequest(String permission) {
        // Returns null both when requests are disabled and when the permission was never
        // requested. An entry with a null result is still awaiting an answer.
        if (!requestEnabled) return null;

        lock.readLock().lock();
        try {
            return permissionRequests.get(permission);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void requestPermission(String permission, String requestReason) {
        if (!requestEnabled) return;

        lock.writeLock().lock();
        try {
            Log.i(LOGTAG, "Requesting permission: " + permission + ", reason: " + requestReason);
            // Avoid asking for same permission twice
            if (!permissionRequests.containsKey(permission)) {
                ActivityCompat.shouldShowRequestPermissionRationale(sActivity, permission);
                // Once an entry exists, later calls send nothing, even after a denial, because
                // results replace the entry rather than remove it.
                ActivityCompat.requestPermissions(sActivity, new String[]{permission}, nextRequestCode++);

                permissionRequests.put(permission, new PermissionRequest(permission, null));
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Must receive the activity's permission results for entries to leave the pending state; the
     * code is only logged.
     */
    public static void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        if (!requestEnabled) return;

        lock.writeLock().lock();
        try {
            // Expects grantResults to be at least as long as permissions; empty arrays change
            // nothing.
            for (int i = 0; i < permissions.length; i++) {
                Log.i(LOGTAG, String.format("onRequestPermissionsResult: code: %d, permission: %s, result %d",
                        code, permissions[i], grantResults[i]));

                // ActivityCompat.PERMISSION_GRANTED = return value of PackageManager.PERMISSION_GRANTED
                // ActivityCompat.PERMISSION_DENIED = return value of PackageManager.PERMISSION_DENIED
                // PackageManager.PERMISSION_DENIED = -1
                boolean permissionResult = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                // Override the old permission result with the updated one
                permissionRequests.put(permissions[i], new PermissionRequest(permissions[i], permissionResult));
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
}
