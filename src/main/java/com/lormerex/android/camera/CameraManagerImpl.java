/*
 * Gives each back or front camera a readable name and opens cameras on demand, keeping at most one
 * CameraDevice per name. The constructor builds the name-to-index table once. openCamera checks
 * the camera permission and fills the open-device map, which the size, texture, update and close
 * calls then look up. getVideoSizes and setVideoSize open the camera first if needed, while
 * setTextureID and update act only on a camera that is already open. Frames reach native code
 * through the static onData, which CameraDevice.update calls.
 */
package com.lormerex.android.camera;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.lormerex.system.PermissionProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes care of camera access. Make sure you run on the UI thread.
 */

public class CameraManagerImpl extends CameraManager {

  private static final String LOGTAG = "EON.Java";
  private final HashMap<String,Integer> mCameraIndexMap;
  private final HashMap<String, CameraDevice> mCameraMap;
  private final PermissionProvider permissionProvider;

  /**
   * Create the camera manager. Make sure on the UI thread
   * @param activity The context
   * @param permissionProvider Used to check and request the camera permission
   */
  public CameraManagerImpl(Context activity, PermissionProvider permissionProvider){
    this.permissionProvider = permissionProvider;
    mCameraIndexMap = new HashMap<>(Camera.getNumberOfCameras());
    int frontIndx = 0;
    int backIndx = 0;
    // The first back camera is named "Back Camera" and later ones get a counter starting at 1. For
    // example, indexes 0 back, 1 front, 2 back give "Back Camera", "Front Camera" and "Back Camera
    // 1". Cameras facing neither way get no name.
    for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(i, cameraInfo);

      if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        if (backIndx>0) {
          mCameraIndexMap.put("Back Camera " + backIndx, i);
        } else{
          mCameraIndexMap.put("Back Camera", i);
        }
        backIndx++;
      }else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        if (frontIndx>0) {
          mCameraIndexMap.put("Front Camera " + frontIndx, i);
        } else{
          mCameraIndexMap.put("Front Camera", i);
        }
        frontIndx++;
      }
    }
    mCameraMap = new HashMap<>(Camera.getNumberOfCameras());
  }

  @Override
  public ArrayList<String> getAvailableCameras() {
    return new ArrayList<>(mCameraIndexMap.keySet());
  }

  @Override
  public String getDefaultCamera() {
    // A nonempty map with no "Back Camera" must hold "Front Camera", since only back and front
    // cameras are named and the first of each takes the plain name.
    if(mCameraIndexMap.size()>0) {
      if(mCameraIndexMap.containsKey("Back Camera")) {
        return "Back Camera";
      }
      return "Front Camera";
    }
    return null;
  }

  @Override
  public boolean openCamera(String cameraID) {

    if(mCameraMap.containsKey(cameraID)) {
      return true;
    }

    // Without the permission it only requests it and returns false, so the caller must call again
    // once the permission is granted.
    if (!permissionProvider.hasPermission(Manifest.permission.CAMERA)) {
      permissionProvider.requestPermission(Manifest.permission.CAMERA, "CameraManager");
    } else {
      try {
        Integer cameraIndex = mCameraIndexMap.get(cameraID);
        if (cameraIndex == null) {
          return false;
        }
        mCameraMap.put(cameraID, new CameraDevice(cameraID, Camera.open(cameraIndex)));
        return true;
      } catch (RuntimeException ex)
      {
        Log.e(LOGTAG,"Error in openCamera : RuntimeException " + ex.toString());
      }

    }

    return false;
  }

  @Override
  public ArrayList<ArrayList<Integer>> getVideoSizes(String cameraID) {

    if(!mCameraMap.containsKey(cameraID)) {
      if(!openCamera(cameraID)) {
        return null;
      }
    }

    return mCameraMap.get(cameraID).getVideoSizes();
  }

  @Override
  public boolean setVideoSize(String cameraID, int width, int height) {
    if(!mCameraMap.containsKey(cameraID)) {
      if(!openCamera(cameraID)) {
        return false;
      }
    }

    return mCameraMap.get(cameraID).setVideoSize(width, height);
  }

  @Override
  public boolean isCameraStreamReady(String cameraID) {
    // True as soon as the camera is open, whether or not a texture has been set.
    return mCameraMap.containsKey(cameraID);
  }

  @Override
  public boolean setTextureID(String cameraID, int textureId) {
    if(mCameraMap.containsKey(cameraID)) {
      return mCameraMap.get(cameraID).setTextureID(textureId);
    }
    return false;
  }

  @Override
  public boolean update(String cameraID) {
    if(mCameraMap.containsKey(cameraID)) {
      return mCameraMap.get(cameraID).update();
    }
    return false;
  }

  public static native void onData(String cameraID, byte[] frameData);

  @Override
  public void close(String cameraID) {
    if(mCameraMap.containsKey(cameraID)) {
      // The entry is removed before closing, so the name is free for a fresh openCamera.
      CameraDevice camera = mCameraMap.remove(cameraID);
      camera.close();
    }
  }

}
