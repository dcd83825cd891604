/*
 * Forwards game rotation vector readings, turned into quaternions with their event timestamps, to
 * native code, but only while the sensor is enabled and its activity is started. setEnabled,
 * activityStart and activityStop each set a flag and then call reconfigure, which registers or
 * unregisters the listener so it runs only when both flags are true. cacheJNIVars runs in the
 * constructor, before the listener can be registered.
 */
package com.lormerex.android.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

// Forwards game rotation vector quaternions (w, x, y, z) to native code.
public class GameRotationSensor implements SensorEventListener {
    private static final String LOGTAG = "EON.Java";

    private SensorManager mSensorManager;
    private Sensor mRotationVectorSensor;

    public GameRotationSensor(Context context) {
        cacheJNIVars();
        mSensorManager = ((SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE));

        final int SDK_VERSION = Build.VERSION.SDK_INT;
        // TYPE_GAME_ROTATION_VECTOR exists only from API 18. On older devices the sensor stays
        // null and isAvailable returns false.
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mRotationVectorSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        }

        if (mRotationVectorSensor == null) { // The sensor is not available.
            Log.i(LOGTAG,"No game rotation sensor available.");
        }

        // Starts as the identity quaternion (w = 1) until the first reading overwrites it.
        mQuaternion[0] = 1.0f;
        mQuaternion[1] = mQuaternion[2] = mQuaternion[3] = 0.0f;
    }

    public boolean isAvailable() { return mRotationVectorSensor != null; }

    private boolean mEnabled = false;
    private boolean mActivityStarted = false;
    private boolean mSensorRunning = false;

    public void setEnabled(boolean en) {
        mEnabled = en;
        reconfigure();
    }

    public boolean getEnabled() { return mEnabled; }

    public void activityStart() {
        mActivityStarted = true;
        reconfigure();
    }

    public void activityStop() {
        mActivityStarted = false;
        reconfigure();
    }

//
// Helper Methods
//

    private void reconfigure() {
        // mSensorRunning prevents registering twice or unregistering when nothing is registered.
        // With no sensor, the flag stays false and reconfigure does nothing.
        if (mEnabled && mActivityStarted && !mSensorRunning) {
            if (mRotationVectorSensor != null) {
                Log.d(LOGTAG, "starting game rotation sensor");
                mSensorManager.registerListener(this, mRotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
                mSensorRunning = true;
            }
        } else if ((!mEnabled || !mActivityStarted) && mSensorRunning)
        {
            if (mRotationVectorSensor != null) {
                Log.d(LOGTAG, "stopping game rotation sensor");
                mSensorManager.unregisterListener(this);
                mSensorRunning = false;
            }
        }
    }

    private final float[] mQuaternion = new float[4];

//
// Sensors Monitor Methods
//

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            // getQuaternionFromVector writes in w, x, y, z order, which matches the argument order
            // of rotationChanged.
            SensorManager.getQuaternionFromVector(mQuaternion, event.values);
            rotationChanged(event.timestamp,mQuaternion[0],mQuaternion[1],mQuaternion[2],mQuaternion[3]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

//
// JNI native methods
//
    private native void cacheJNIVars();
    private native void rotationChanged(long timestamp, float w, float x, float y, float z);
}
