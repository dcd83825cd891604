package com.lormerex.android.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for opening cameras
 */

public class CameraDevice implements Camera.PreviewCallback {
  private static final String LOGTAG = "EON.Java";

  private Camera mCamera = null;
  private final String mCameraID;
  private SurfaceTexture mSurfaceTexture = null;
  /**
   * Set by onPreviewFrame and cleared by update; read and written only while holding this object's
   * lock.
   */
  private boolean mUpdateSurfaceFlag = false;
  private byte[] mFrameData;
  private byte[] mNextFrameData;


  /**
   * Create a camera device wrapper
   * @param cameraID The camera ID
   * @param camera The camera
   */
  public CameraDevice(String cameraID, Camera camera)
  {
    this.mCameraID = cameraID;
    this.mCamera = camera;
  }

  /**
   * Returns the list of available sizes this camera supports
   * @return the video sizes
   */
  public ArrayList<ArrayList<Integer>> getVideoSizes()
  {
    Camera.Parameters parameters = mCamera.getParameters();
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

    ArrayList<ArrayList<Integer>> output = new ArrayList<>();
    for(Camera.Size size : sizes)
    {
      // Each entry is a two-element list [width, height], e.g. [640, 480].
      ArrayList<Integer> entry = new ArrayList<>(2);
      entry.add(size.width);
      entry.add(size.height);
      output.add(entry);
    }
    return output;
  }

  /**
   * Change the size of the camera feed
   * @param width Width of the feed (must match one in getVideoSizes)
   * @param height Height of the feed (must match one in getVideoSizes)
   */
  public boolean setVideoSize(int width, int height)
  {
    Camera.Parameters parameters = mCamera.getParameters();
    parameters.setPreviewSize(width, height);
    // setParameters throws RuntimeException for a size the camera rejects; that is reported as
    // false instead of propagating.
    try {
      mCamera.setParameters(parameters);
    } catch (RuntimeException ex)
    {
      Log.e(LOGTAG,"Error in setVideoSize : RuntimeException " + ex.toString());
      return false;
    }
    return true;
  }

  /**
   * Set the texture for this camera
   * @param textureID The texture ID
   */
  public boolean setTextureID(int textureID) {
    try {
      mSurfaceTexture = new SurfaceTexture(textureID);
      mCamera.setPreviewTexture(mSurfaceTexture);
      // The texture is attached before preview starts, and the callback is registered so every
      // frame marks the texture as stale.
      mCamera.setPreviewCallback(this);
      mCamera.startPreview();
    }catch (IOException ex)
    {
      Log.e(LOGTAG,"Error in setTextureID : IOException " + ex.toString());
      return false;
    }
    return true;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Only the newest frame is kept; frames arriving before the next update overwrite earlier
    // ones.
    synchronized (this)
    {
      mUpdateSurfaceFlag = true;
      mNextFrameData = data;
    }
  }

  /**
   * Enqueues data to the texture
   */
  public boolean update()
  {
    synchronized (this) {
      if (mUpdateSurfaceFlag && mSurfaceTexture != null) {
        // The flag is cleared before updateTexImage, so a failed update is not retried until
        // another frame arrives.
        mUpdateSurfaceFlag = false;
        try {
          // updateTexImage has to run on the thread whose GL context owns the texture, so update
          // must be called from that thread.
          mSurfaceTexture.updateTexImage();
        }catch (RuntimeException ex)
        {
          Log.e(LOGTAG,"Error in update : RuntimeException " + ex.toString());
          return false;
        }
        // The frame is passed to native code while still holding the lock, so onPreviewFrame
        // cannot swap the buffer mid-call.
        mFrameData = mNextFrameData;
        CameraManagerImpl.onData(mCameraID, mFrameData);
        return true;
      }

    }
    return false;
  }

  /**
   * Close the camera
   */
  public void close() {
    // Preview is stopped and the callback cleared before release, so no frame reaches this object
    // after the camera is freed.
    mCamera.stopPreview();
    mCamera.setPreviewCallback(null);
    if (mSurfaceTexture != null) {
      mSurfaceTexture.release();
      mSurfaceTexture =null;
    }
    mCamera.release();
    mCamera = null;
  }
}
