/*
 * Abstract set of device queries handed to native code through the system NativeAccessor.onCreate.
 * It covers the permission provider, storage paths, pixel density, model, memory figures, SDK
 * level, rotation and orientation. PlatformAccessorImpl answers them from an Activity.
 */
package com.lormerex.system;

public abstract class PlatformAccessor {
    abstract public PermissionProvider getPermissionProvider();
    abstract public String getFilesDir();
    abstract public String getCacheDir();
    abstract public String getExternalFilesDir();
    abstract public String getPicturesFolder();
    abstract public String getMoviesFolder();
    /**
     * A flag rather than the state text: the implementation returns true when external storage is
     * mounted.
     */
    abstract public boolean getExternalStorageState();
    abstract public int getPixelDensity();
    abstract public String getBuildModel();
    abstract public long getLowMemThreshold();
    abstract public boolean isLowMemory();
    abstract public long getFreeSystemMemory();
    abstract public long getSystemMemory();
    abstract public int getSdkVersion();
    abstract public ScreenRotation getScreenRotation();
    abstract public DeviceOrientation getDeviceOrientation();
    abstract public DeviceOrientation getDeviceDefaultOrientation();
}
