/*
 * Static helpers that check and request Android runtime permissions for reading and writing
 * external storage, the camera and audio recording. Each `shouldRequest…` check is true only on
 * API 23 or later, when the matching storage state or hardware feature is present and the
 * permission is not yet granted. Each `request…` method asks only when its check passes and
 * returns whether it asked. `requestNecessaryPermissions` batches every needed permission into one
 * request whose code ORs the matching bit flags, and `verifyPermissionsRequest` reads the grant
 * results that come back.
 */
package com.lormerex.android.eoncreatoravr;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class RuntimePermissionsUtil {

    /**
     * The codes are distinct bits so a batched request code shows which permissions were asked;
     * read plus camera gives 1 | 4 = 5.
     */
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    public static final int PERMISSION_REQUEST_CAMERA = 4;
    public static final int PERMISSION_REQUEST_RECORD_AUDIO = 8;

    /**
     * Stops at the first denial; an empty array yields true, because the loop never runs.
     */
    public static boolean verifyPermissionsRequest(int[] grantResults) {
        boolean allowed = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allowed = false;
                break;
            }
        }
        return allowed;
    }

    /**
     * Below API 23 permissions come with installation, so every check here returns false and
     * nothing is requested.
     */
    public static boolean shouldRequestPermissionsAtRuntime() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Not asked when external storage is neither mounted nor mounted read-only.
     */
    public static boolean shouldRequestReadExternalStoragePermission(Activity activity) {
        return
                shouldRequestPermissionsAtRuntime() &&
                        isExternalStorageReadable() &&
                        (ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Needs storage mounted read-write; a read-only mount skips the request.
     */
    public static boolean shouldRequestWriteExternalStoragePermission(Activity activity) {
        return
                shouldRequestPermissionsAtRuntime() &&
                        isExternalStorageWritable() &&
                        (ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED);
    }

    /* Checks if external storage is available for at least read */
    public static boolean isExternalStorageReadable() {
        // Reads the current mount state of primary external storage on each call, so the result
        // can change between calls.
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * False covers both "already granted" and "not applicable"; true means the answer arrives
     * later through the activity's permission-result callback with code 1.
     */
    public static boolean requestReadExternalStorage(Activity activity) {
        if (shouldRequestReadExternalStoragePermission(activity) == false) {
            return false;
        }

        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_READ_EXTERNAL_STORAGE
        );

        return true;
    }


    public static boolean requestWriteExternalStorage(Activity activity) {
        if (shouldRequestWriteExternalStoragePermission(activity) == false) {
            return false;
        }

        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE
        );

        return true;
    }

    /**
     * Devices with no camera of any kind are never prompted.
     */
    public static boolean shouldRequestCameraPermission(Activity activity) {
        return
                shouldRequestPermissionsAtRuntime() &&
                        (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) &&
                        (ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean requestCameraPermission(Activity activity) {
        if (shouldRequestCameraPermission(activity) == false) {
            return false;
        }

        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CAMERA
        );

        return true;
    }

    /**
     * Devices without a microphone feature are never prompted.
     */
    public static boolean shouldRequestRecordAudioPermission(Activity activity) {
        return
                shouldRequestPermissionsAtRuntime() &&
                        (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) &&
                        (ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean requestRecordAudioPermission(Activity activity) {
        if (shouldRequestRecordAudioPermission(activity) == false) {
            return false;
        }

        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.RECORD_AUDIO},
                PERMISSION_REQUEST_RECORD_AUDIO
        );

        return true;
    }

    /**
     * Collects each permission whose check passes into one dialog instead of four separate
     * requests.
     */
    public static boolean requestNecessaryPermissions(Activity activity) {
        ArrayList<String> permissionList = new ArrayList<>();
        boolean bPermissionRequested = false;
        // Built by OR-ing flags; read, write and audio together give 1 | 2 | 8 = 11, and the
        // maximum is 15.
        int requestId = 0;

        if (shouldRequestReadExternalStoragePermission(activity)) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            requestId |= PERMISSION_REQUEST_READ_EXTERNAL_STORAGE;
            bPermissionRequested = true;
        }

        if (shouldRequestWriteExternalStoragePermission(activity)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestId |= PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;
            bPermissionRequested = true;
        }

        if (shouldRequestCameraPermission(activity)) {
            permissionList.add(Manifest.permission.CAMERA);
            requestId |= PERMISSION_REQUEST_CAMERA;
            bPermissionRequested = true;
        }

        if (shouldRequestRecordAudioPermission(activity)) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
            requestId |= PERMISSION_REQUEST_RECORD_AUDIO;
            bPermissionRequested = true;
        }

        // With nothing needed, no request is made and false is returned.
        if (bPermissionRequested == true) {
            ActivityCompat.requestPermissions(
                    activity,
                    permissionList.toArray(new String[permissionList.size()]),
                    requestId
            );
        }

        return bPermissionRequested;
    }
}
