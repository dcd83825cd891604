/*
 * Answers PlatformAccessor's queries from the Activity given at construction. Storage paths come
 * from the activity and Environment, and density and rotation from the default display. Memory
 * figures come from a fresh ActivityManager snapshot per call, and model and SDK level from Build.
 * Construction also creates the PermissionProviderImpl that getPermissionProvider returns. It is
 * stored statically, so every instance returns the latest one.
 */
package com.lormerex.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Properties;

public class PlatformAccessorImpl extends PlatformAccessor {
    /**
     * Static and replaced on each construction, so every instance returns the most recently
     * created provider.
     */
    private static PermissionProvider sPermissionProvider;

    private Activity mActivity;

    public PlatformAccessorImpl(Activity activity, Properties eonProperties) {
        mActivity = activity;
        sPermissionProvider = new PermissionProviderImpl(activity, eonProperties);
    }

    public PermissionProvider getPermissionProvider() {
        return sPermissionProvider;
    }

    public String getFilesDir() {
        return mActivity.getFilesDir().getAbsolutePath();
    }

    public String getCacheDir() {
        return mActivity.getCacheDir().getAbsolutePath();
    }

    public String getExternalFilesDir() {
        // A null type asks for the root of the app's own external files directory rather than a
        // typed subfolder.
        return mActivity.getExternalFilesDir(null).getAbsolutePath();
    }

    public String getPicturesFolder() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public String getMoviesFolder() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES).getAbsolutePath();
    }

    public boolean getExternalStorageState() {
        // True only when the state is exactly mounted; a read-only mount counts as false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // Java function to compute pixel density/ DPI using Context
    public int getPixelDensity() {
        // Use WindowManager to get density
        WindowManager windowManager = mActivity.getWindowManager();
        // Declaring DisplayMetrics class
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Getting DisplayMetrics from windowManager
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Getting screen width and height in pixels from DisplayMetrics
        int screenWidthInPixels = displayMetrics.widthPixels;
        int screenHeightInPixels = displayMetrics.heightPixels;
        // Getting X and Y density/DPI
        float screenXdpi = displayMetrics.xdpi;
        float screenYdpi = displayMetrics.ydpi;
        // Getting screen width and height in inches
        float screenWidthInInches = screenWidthInPixels / screenXdpi;
        float screenHeightInInches = screenHeightInPixels / screenYdpi;
        // Getting screen diagonal in inches using Pythagoras theorem
        double screenDiagonalInInches = Math.sqrt(
                screenWidthInInches * screenWidthInInches +
                        screenHeightInInches * screenHeightInInches);
        // Getting screen diagonal in pixels using Pythagoras theorem
        double screenDiagonalInPixels = Math.sqrt(
                screenWidthInPixels * screenWidthInPixels +
                        screenHeightInPixels * screenHeightInPixels);
        // Getting pixel density/DPI by dividing diagonal pixels by diagonal inches
        int pixelDensity = (int) (screenDiagonalInPixels / screenDiagonalInInches);
        // Example: 1080 x 1920 pixels at 400 dpi on both axes gives 2.7 x 4.8 inches, a 5.507-inch
        // diagonal and a 2202.9-pixel diagonal, so 400. When xdpi and ydpi differ, the result lies
        // between them. The cast truncates toward zero.
        return pixelDensity;
    }

    public String getBuildModel() { return Build.MODEL; }

    /**
     * Queries a new MemoryInfo on each call, so values read through separate getters may come from
     * different moments; sizes are in bytes.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo( memoryInfo );
        return memoryInfo;
    }

    public long getLowMemThreshold() {
        ActivityManager.MemoryInfo memoryInfo =  getMemoryInfo();
        // The system considers memory low once available memory falls to this byte count.
        return memoryInfo.threshold;
    }

    public boolean isLowMemory() {
        ActivityManager.MemoryInfo memoryInfo =  getMemoryInfo();
        return memoryInfo.lowMemory;
    }

    public long getFreeSystemMemory() {
        ActivityManager.MemoryInfo memoryInfo =  getMemoryInfo();
        return memoryInfo.availMem;
    }

    public long getSystemMemory() {
        ActivityManager.MemoryInfo memoryInfo =  getMemoryInfo();
        return memoryInfo.totalMem;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public ScreenRotation getScreenRotation() {
        WindowManager windowManager = mActivity.getWindowManager();
        // Rotation of the default display away from its natural orientation.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch(rotation) {
            case Surface.ROTATION_0:
                return ScreenRotation.ROTATION0;
            case Surface.ROTATION_90:
                return ScreenRotation.ROTATION90;
            case Surface.ROTATION_180:
                return ScreenRotation.ROTATION180;
            case Surface.ROTATION_270:
                return ScreenRotation.ROTATION270;
        }
        // Any value outside the four Surface constants falls back to ROTATION0.
        return ScreenRotation.ROTATION0;
    }

    public DeviceOrientation getDeviceOrientation() {
        Configuration config = mActivity.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            return DeviceOrientation.LANDSCAPE;

        // Any configuration other than landscape, including undefined, reports PORTRAIT.
        return DeviceOrientation.PORTRAIT;
    }

    public DeviceOrientation getDeviceDefaultOrientation() {

        WindowManager windowManager =  (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = mActivity.getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // If the device's natural orientation is landscape:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE
                || (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // && binds tighter than ||, so the test is two pairs: a landscape screen at 0 or 180
            // degrees, or a portrait screen at 90 or 270. A phone turned to ROTATION_90 and
            // showing landscape matches neither pair and gives PORTRAIT.
            return DeviceOrientation.LANDSCAPE;
        } else {
            return DeviceOrientation.PORTRAIT;
        }
    }
}
