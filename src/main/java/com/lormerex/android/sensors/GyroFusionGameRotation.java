package com.lormerex.android.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

// GyroFusion Game Rotation:
// Android GameRotationSensor + Gyroscope.
// Integrates the gyroscope into a quaternion and pulls it towards the game rotation vector with slerp.
public class GyroFusionGameRotation implements SensorEventListener {

    private static final String LOGTAG = "EON.Java.GyroFusion";
    private SensorManager mSensorManager;
    private Sensor mGyroscopeSensor;
    private Sensor mGameRotationVectorSensor;

    /**
     * Converts nanosecond event timestamps to seconds; a 5,000,000 ns gap gives 0.005 s.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    private float[] gyro = new float[3];
    private double gyroRotVel = 0.0f;
    private final float[] deltaRotVec = new float[4];

    /**
     * Becomes true on the first game rotation event, which seeds quatGyro. Until then gyro events
     * only record their timestamp.
     */
    private boolean firstRun = false;
    private float[] quatRotVec = new float[4];
    private float[] quatRotVecXYZW = new float[4];      // we use XYZW throughout to compute. Only in listener we change to WXYZ format.
    private float[] quatGyro = new float[4];
    private float[] quatSlerp = new float[4];

    /**
     * Below 0.1 rad/s the axis is left unnormalized. The small angle still keeps the step close to
     * identity.
     */
    private final static double EPSILON = 0.1f;

    // Threshold to degenerate to gyro or rate vector
    private static final float slerpFactor = 0.01f;
    /**
     * Both thresholds are compared with 1 - |dot|. At or below th1 the gyro result is slerped
     * toward the rotation vector. Above th1 it is used as is. Above th2 each event also counts as
     * drift.
     */
    private static final float th1 = 0.15f;
    private static final float th2 = 0.25f;

    /**
     * driftCnt resets only when the difference falls back within th1, or on a snap.
     */
    private static final int resetCnt = 60;
    private int driftCnt;

    public GyroFusionGameRotation(Context context) {
        cacheJNIVars();
        mSensorManager = ((SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE));

        mGyroscopeSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        mGameRotationVectorSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);

        if (mGameRotationVectorSensor == null){
            Log.i(LOGTAG,"No game rotation sensor available.");
        }
        if (mGyroscopeSensor == null) {
            Log.i(LOGTAG,"No gyroscope sensor available.");
        }

        mQuaternion[0] = 1.0f;
        mQuaternion[1] = mQuaternion[2] = mQuaternion[3] = 0.0f;
    }

    /**
     * Fusion needs both sensors; reconfigure registers nothing unless both exist.
     */
    public boolean isAvailable() { return mGameRotationVectorSensor != null && mGyroscopeSensor != null; }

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
        if (mEnabled && mActivityStarted && !mSensorRunning) {
            if (mGameRotationVectorSensor != null && mGyroscopeSensor != null) {
                Log.d(LOGTAG, "starting gyro fusion");
                // Both listeners share this object, so the single unregisterListener call removes
                // both.
                mSensorManager.registerListener(this, mGyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST);
                mSensorManager.registerListener(this, mGameRotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
                mSensorRunning = true;
            }
        } else if ((!mEnabled || !mActivityStarted) && mSensorRunning) {
            if (mGameRotationVectorSensor != null && mGyroscopeSensor != null) {
                Log.d(LOGTAG, "stopping gyro fusion");
                mSensorManager.unregisterListener(this);
                mSensorRunning = false;
            }
        }
    }

    /**
     * Replaced by a fresh clone on every output, never written in place.
     */
    private float[] mQuaternion = new float[4];

//
// Sensors Monitor Methods
//

    // current timestamp
    private long timestamp;

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            SensorManager.getQuaternionFromVector(quatRotVec, event.values);
            // Reorders Android's w,x,y,z into the x,y,z,w layout that the math helpers use.
            quatRotVecXYZW[0] = quatRotVec[1];
            quatRotVecXYZW[1] = quatRotVec[2];
            quatRotVecXYZW[2] = quatRotVec[3];
            quatRotVecXYZW[3] = quatRotVec[0];
            if (!firstRun) {
                quatGyro = quatRotVecXYZW.clone();
                firstRun = true;
            }
        }
        else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // multiplying two quaternions qGyro *= dq
            if (timestamp != 0) {
                // The interval since the previous gyro event, not since the last output.
                final float dt = (event.timestamp - timestamp) * NS2S; // ns to s

                // Copy gyroscope angular velocity in each axis to local array
                gyro[0] = event.values[0];
                gyro[1] = event.values[1];
                gyro[2] = event.values[2];

                // compute gyro rotation vel;
                gyroRotVel = Math.sqrt(gyro[0] * gyro[0] + gyro[1] * gyro[1] + gyro[2] * gyro[2]);

                // Normalize the rotation vector if it's big enough to get the axis
                if (gyroRotVel > EPSILON) {
                    gyro[0] /= gyroRotVel;
                    gyro[1] /= gyroRotVel;
                    gyro[2] /= gyroRotVel;
                }

                // Calculate half the rotation angle between the previous timestamp and the current event
                double deltaGyroVel = gyroRotVel * dt / 2.0f;

                // Use quaternion to avoid singularities
                double sineOfGyrDt = Math.sin(deltaGyroVel);
                double cosineOfGyrDt = Math.cos(deltaGyroVel);
                // The step quaternion is stored x,y,z,w: sin(half) times the axis, then cos(half).
                deltaRotVec[0] = (float) sineOfGyrDt * gyro[0];
                deltaRotVec[1] = (float) sineOfGyrDt * gyro[1];
                deltaRotVec[2] = (float) sineOfGyrDt * gyro[2];
                deltaRotVec[3] = (float) cosineOfGyrDt;

               if (firstRun) {
                    // Right-multiplying applies the step in the device frame, where the gyroscope
                    // measures.
                    multiplyByQuat(quatGyro, quatGyro, deltaRotVec);
                    // |dot| treats q and -q as the same rotation. Aligned quaternions give 0; a
                    // dot of 0.9 gives 0.1, within th1.
                    double diff = 1.0f - Math.abs(dotProduct(quatGyro, quatRotVecXYZW));

                    if (diff > th1) {
                        if (diff > th2) {
                            ++driftCnt;
                        }
                        mQuaternion = quatGyro.clone();
                        // rotationChanged takes w first, so index 3 is passed first.
                        rotationChanged(event.timestamp, mQuaternion[3], mQuaternion[0], mQuaternion[1], mQuaternion[2]);
                    } else {
                        // The slerp step grows with rotation speed; at 2 rad/s t is 0.02.
                        double angRotRadius = gyroRotVel * slerpFactor;
                        slerp(quatSlerp, quatGyro, quatRotVecXYZW, (float)angRotRadius);
                        mQuaternion = quatSlerp.clone();
                        rotationChanged(event.timestamp, mQuaternion[3], mQuaternion[0], mQuaternion[1], mQuaternion[2]);
                        quatGyro = quatSlerp.clone();
                        driftCnt = 0;
                    }

                    // renew the Gyro if the Rotation Vector is stable
                    if (driftCnt > resetCnt && gyroRotVel < (3.0f)) { // magnitude
                        mQuaternion = quatRotVecXYZW.clone();
                        rotationChanged(event.timestamp, mQuaternion[3], mQuaternion[0], mQuaternion[1], mQuaternion[2]);
                        quatGyro = quatRotVecXYZW.clone();
                        driftCnt = 0;
                    }
                }
            }
            timestamp = event.timestamp;
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Hamilton product lhs * rhs, with all arrays in x,y,z,w layout.
     */
    public void multiplyByQuat(float[] result,  final float[] lhs, final float[] rhs) {
        //Quaternion data type: an array of 4 floats [x, y, z, w]
        // Copy the inputs so that result may be the same array as lhs or rhs
        float[] lhsCopy = {lhs[0], lhs[1], lhs[2], lhs[3]};
        float[] rhsCopy = {rhs[0], rhs[1], rhs[2], rhs[3]};
        result[3] = lhsCopy[3] * rhsCopy[3] - lhsCopy[0] * rhsCopy[0] - lhsCopy[1] * rhsCopy[1] - lhsCopy[2] * rhsCopy[2]; // w = w1w2 - x1x2 - y1y2 - z1z2

        result[0] = lhsCopy[3] * rhsCopy[0] + lhsCopy[0] * rhsCopy[3] + lhsCopy[1] * rhsCopy[2] - lhsCopy[2] * rhsCopy[1]; // x = w1x2 + x1w2 + y1z2 - z1y2
        result[1] = lhsCopy[3] * rhsCopy[1] + lhsCopy[1] * rhsCopy[3] + lhsCopy[2] * rhsCopy[0] - lhsCopy[0] * rhsCopy[2]; // y = w1y2 + y1w2 + z1x2 - x1z2
        result[2] = lhsCopy[3] * rhsCopy[2] + lhsCopy[2] * rhsCopy[3] + lhsCopy[0] * rhsCopy[1] - lhsCopy[1] * rhsCopy[0]; // z = w1z2 + z1w2 + x1y2 - y1x2
    }

    /**
     * For unit quaternions this is the cosine of half the angle between the rotations.
     */
    public float dotProduct(final float[] q1, final float[] q2) {
        return (q1[0] * q2[0] + q1[1] * q2[1] + q1[2] * q2[2] + q1[3] * q2[3]);
    }

    // Spherical linear interpolation from startQuat to endQuat by t.
    public void slerp(float[] result, final float[] startQuat, final float[] endQuat, float t) {
        float dot = dotProduct(startQuat, endQuat);

        // If the dot is negative, just negate one of the quaternions so that the shortest rotation path is taken.
        float[] shortestEndQuat = new float[4];
        // shortestEndQuat receives endQuat, negated when dot < 0. startQuat itself is never flipped.
        if (dot < 0) {
            // Flip the signs of all components of the end quaternion
            dot = -dot;
            shortestEndQuat[0] = -endQuat[0];
            shortestEndQuat[1] = -endQuat[1];
            shortestEndQuat[2] = -endQuat[2];
            shortestEndQuat[3] = -endQuat[3];
        } else {
            shortestEndQuat = endQuat.clone();
        }

        // A dot of 1, or above 1 from rounding, would make sinHalfRad zero and then divide by it.
        if (Math.abs(dot) >= 1.0f) {
            // Both quats are too close. Just use the start quat as the result.
            result[0] = startQuat[0];
            result[1] = startQuat[1];
            result[2] = startQuat[2];
            result[3] = startQuat[3];
            return;
        }

        // Weight both quaternions along the arc between them
        double halfRad = Math.acos(dot);
        // Equals sin(halfRad) because dot is cos(halfRad).
        double sinHalfRad = Math.sqrt(1.0 - dot * dot);
        // t = 0 yields startQuat, and t = 1 yields shortestEndQuat.
        double coeff0 = Math.sin((1.0f - t) * halfRad) / sinHalfRad;
        double coeff1 = Math.sin(t * halfRad) / sinHalfRad;
        result[0] = (float)(startQuat[0] * coeff0 + shortestEndQuat[0] * coeff1);
        result[1] = (float)(startQuat[1] * coeff0 + shortestEndQuat[1] * coeff1);
        result[2] = (float)(startQuat[2] * coeff0 + shortestEndQuat[2] * coeff1);
        result[3] = (float)(startQuat[3] * coeff0 + shortestEndQuat[3] * coeff1);
    }

//
// JNI native methods
//
    private native void cacheJNIVars();
    private native void rotationChanged(long timestamp, float w, float x, float y, float z);
}
