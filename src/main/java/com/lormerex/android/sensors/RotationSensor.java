/*
 * Forwards the device rotation vector to native code as a w, x, y, z quaternion, with no
 * filtering. The listener is registered only while setEnabled(true) and activityStart() are both
 * in effect and the sensor exists, and it is removed when either condition ends.
 */
package com.lormerex.android.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class RotationSensor implements SensorEventListener {

	private static final String LOGTAG = "EON.Java";
	 
	private SensorManager mSensorManager;

    private Sensor mRotationVectorSensor;
    /**
     * A reused buffer in the WXYZ order produced by getQuaternionFromVector, so its indices go to
     * rotationChanged unchanged.
     */
    private final float[] mQuaternion = new float[4];
    
    private boolean mEnabled = false;
    private boolean mActivityStarted = false;
    private boolean mSensorRunning = false;
	
	public RotationSensor(Context context) {
		cacheJNIVars();

	    mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	    mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	    if (mRotationVectorSensor == null)
	    	Log.i(LOGTAG, "No rotation sensor available.");
	    
	    // initialize the quaternion to identity
	    mQuaternion[0] = 1;
	    mQuaternion[1] = 0;
	    mQuaternion[2] = 0;
	    mQuaternion[3] = 0;
	}

	public boolean isAvailable() {
		return mRotationVectorSensor != null;
	}
	
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		reconfigure();
	}
	
	public boolean getEnabled() {
		return mEnabled;
	}
	
	public void activityStart() {
		mActivityStarted = true;
		reconfigure();
	}
	
	public void activityStop() {
		mActivityStarted = false;
		reconfigure();
	}
	
	private void reconfigure() {
		// The !mSensorRunning check keeps repeated calls from registering the listener twice.
		if(mEnabled && mActivityStarted && !mSensorRunning && mRotationVectorSensor != null) {
			Log.d(LOGTAG, "starting rotation sensor");
			// A plain integer rate is taken by SensorManager as a sampling period in microseconds,
			// so 10000 requests about 100 events per second.
			mSensorManager.registerListener(this, mRotationVectorSensor, 10000);
			mSensorRunning = true;
		} else if((!mEnabled || !mActivityStarted) && mSensorRunning && mRotationVectorSensor != null) {
			Log.d(LOGTAG, "stopping rotation sensor");
			mSensorManager.unregisterListener(this);
			mSensorRunning = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void onSensorChanged(SensorEvent event)
	{
	    if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
	    	// convert rv to quaternion
	    	SensorManager.getQuaternionFromVector(mQuaternion, event.values);
	    	// The buffer is overwritten on the next event, so only the values passed here count.
	    	rotationChanged(event.timestamp, mQuaternion[0], mQuaternion[1], mQuaternion[2], mQuaternion[3]);
	    }
	}
	
	private native void cacheJNIVars();
	private native void rotationChanged(long timestamp, float w, float x, float y, float z);
}
