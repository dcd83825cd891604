package com.lormerex.android.camera;

import java.util.ArrayList;

/**
 * Camera access handed to native code through NativeAccessor.onCreate; implemented by
 * CameraManagerImpl. Cameras are named by ID strings such as "Back Camera".
 */
public abstract class CameraManager {
    public abstract ArrayList<String> getAvailableCameras();

    public abstract String getDefaultCamera();

    public abstract boolean openCamera(String cameraID);

    public abstract ArrayList<ArrayList<Integer>> getVideoSizes(String cameraID);

    public abstract boolean setVideoSize(String cameraID, int width, int height);

    public abstract boolean isCameraStreamReady(String cameraID);

    public abstract boolean setTextureID(String cameraID, int textureId);

    public abstract boolean update(String cameraID);

    public abstract void close(String cameraID);
}
