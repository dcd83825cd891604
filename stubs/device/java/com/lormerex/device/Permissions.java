package com.lormerex.device;

import android.app.Activity;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.Arrays;
import java.util.Set;

/**
 * Part of the phone stand-in: one answer for the app's runtime permissions. Robolectric's
 * PackageManager counts every permission of the app's manifest as granted, while the app's
 * Context knows which runtime (dangerous) permissions the user granted (ShadowApplication
 * grantPermissions/denyPermissions); here PackageManager.checkPermission gives the user's answer
 * for those too, as the phone does. answer(activity, grant) is the user answering the permission
 * dialog: the permissions are granted (or left denied) and the result goes back to the activity the
 * way the system's dialog returns it.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class Permissions extends ShadowApplicationPackageManager {

    /** The user answers the permission dialog the activity opened last, granting all or none. */
    public static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Shadows.shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, data);
    }

    @Override
    @Implementation
    protected int checkPermission(String permName, String pkgName) {
        Application app = RuntimeEnvironment.getApplication();
        if (pkgName.equals(app.getPackageName()) && dangerous(permName)) {
            return app.checkPermission(permName, Process.myPid(), Process.myUid());
        }
        return super.checkPermission(permName, pkgName);
    }

    /** The platform's runtime permissions (protection level "dangerous"), which Robolectric does not define. */
    private static final Set<String> DANGEROUS = Set.of(("READ_CALENDAR WRITE_CALENDAR CAMERA READ_CONTACTS WRITE_CONTACTS "
            + "GET_ACCOUNTS ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION ACCESS_BACKGROUND_LOCATION RECORD_AUDIO "
            + "READ_PHONE_STATE READ_PHONE_NUMBERS CALL_PHONE ANSWER_PHONE_CALLS ADD_VOICEMAIL USE_SIP READ_CALL_LOG "
            + "WRITE_CALL_LOG BODY_SENSORS SEND_SMS RECEIVE_SMS READ_SMS RECEIVE_WAP_PUSH RECEIVE_MMS "
            + "READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE ACCESS_MEDIA_LOCATION ACTIVITY_RECOGNITION READ_MEDIA_IMAGES "
            + "READ_MEDIA_VIDEO READ_MEDIA_AUDIO POST_NOTIFICATIONS NEARBY_WIFI_DEVICES BLUETOOTH_SCAN BLUETOOTH_CONNECT "
            + "BLUETOOTH_ADVERTISE").split(" "));

    private static boolean dangerous(String permName) {
        return permName.startsWith("android.permission.") && DANGEROUS.contains(permName.substring("android.permission.".length()));
    }
}
