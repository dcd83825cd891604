/*
 * Fuses the device rotation vector with gyroscope readings into an orientation quaternion and
 * hands each new estimate to native code through rotationChanged. Rotation vector events refresh a
 * reference quaternion in XYZW order, which both event branches share, and the first of them seeds
 * the gyro-integrated quaternion. Gyroscope events integrate angular rate over the time since the
 * previous gyro event. The result is then pulled gently toward the reference, passed on unchanged,
 * or, after lasting drift, replaced by the reference. Listening runs only while setEnabled(true)
 * and activityStart() are both in effect and both sensors exist.
 */
package com.lormerex.android.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class GyroFusionRotation implements SensorEventListener {

	private static final String LOGTAG = "EON.Java.GyroFusion";
	 
	private SensorManager mSensorManager;

    private Sensor mRotationVectorSensor;
    private Sensor mGyroscopeSensor;
    private float[] mQuaternion = new float[4];
    
    private boolean mEnabled = false;
    private boolean mActivityStarted = false;
    private boolean mSensorRunning = false;
	
    // ---------------------------------------------------------------------------
	// vars for gyro fusion
    private float[] gyro = new float[3];
    /**
     * Magnitude of the latest gyro reading in rad/s; besides the integration step it scales the
     * slerp amount and gates the snap to the rotation vector.
     */
    private double gyroRotVel = 0.0f;
    private static final float slerpFactor = 0.01f;
    private final float[] deltaRotVec=new float[4];
    private long timestamp;
    private static final float NS2S = 1.0f / 1000000000.0f; // nano seconds to seconds
    
    // vars for checking gyro drift and resetting if necessary
    private boolean firstRun = false;
    private float[] quatRotVec = new float[4];
    private float[] quatRotVecXYZW = new float[4];
    private float[] quatGyro = new float[4];
    private float[] quatSlerp = new float[4];
    /**
     * Both thresholds apply to 1 - |dot| between the gyro and rotation vector quaternions: at or
     * below th1 the gyro quaternion is slerped, above th2 the event counts toward a reset.
     */
    private static final float th1 = 0.15f;
    private static final float th2 = 0.25f;
    private int driftCnt;
    private static final int resetCnt = 60;
    private static final double EPSILON = 0.1f;
    
    
	/**
	 * A missing sensor is only logged here; isAvailable then reports false and reconfigure never
	 * registers the listener.
	 */
	public GyroFusionRotation(Context context) {
		cacheJNIVars();

	    mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	    mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	    mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	    if (mRotationVectorSensor == null)
	    	Log.i(LOGTAG, "No rotation sensor available.");
	    if (mGyroscopeSensor == null)
	    	Log.i(LOGTAG, "No gyroscope sensor available.");

	    // initialize the quaternion to identity
	    mQuaternion[0] = 1;
	    mQuaternion[1] = 0;
	    mQuaternion[2] = 0;
	    mQuaternion[3] = 0;
	}

	public boolean isAvailable() {
		return mRotationVectorSensor != null && mGyroscopeSensor != null;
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
		// Registration happens only on a transition from not running to running, so repeated
		// setEnabled or activityStart calls do not register the listener twice.
		if(mEnabled && mActivityStarted && !mSensorRunning && mRotationVectorSensor != null && mGyroscopeSensor != null
		   ) {
			Log.d(LOGTAG, "starting gyro fusion");
			mSensorManager.registerListener(this, mRotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
			mSensorManager.registerListener(this, mGyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST);
			mSensorRunning = true;
		} else if((!mEnabled || !mActivityStarted) && mSensorRunning && mRotationVectorSensor != null && mGyroscopeSensor != null
				  ) {
			Log.d(LOGTAG, "stopping gyro fusion");
			// unregisterListener(this) removes this listener from both sensors at once.
			mSensorManager.unregisterListener(this);
			mSensorRunning = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		float dt;
		double halfAngle;
		
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			/// convert rv to quaternion
	    	SensorManager.getQuaternionFromVector(quatRotVec, event.values);
	    	
	    	/// SensorManager gives WXYZ, convert it to XYZW
	        quatRotVecXYZW[0] = quatRotVec[1];
	        quatRotVecXYZW[1] = quatRotVec[2];
	        quatRotVecXYZW[2] = quatRotVec[3];
	        quatRotVecXYZW[3] = quatRotVec[0];
	        
          // firstRun turns true once the first rotation vector seeds quatGyro; until then, gyro
          // events compute a delta but never apply it.
          if(firstRun==false) {
            quatGyro = quatRotVecXYZW.clone();
            firstRun = true;
          }
            
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
        	// timestamp is 0 until the first gyro event, so that event only records its time and
        	// integration starts with the second.
        	if(timestamp!=0){
            // all integration in this section happens in local sensor coordinates
	        	
        		dt = (event.timestamp - timestamp) * NS2S;
	        	
        		gyro[0] =event.values[0];
	    		gyro[1] =event.values[1];
	    		gyro[2] =event.values[2];
	    		
	    		gyroRotVel = Math.sqrt(gyro[0]*gyro[0] + gyro[1]*gyro[1] + gyro[2]*gyro[2]);
	    		// Below 0.1 rad/s the components are left as read instead of being divided by a
	    		// near-zero magnitude.
	    		if(gyroRotVel > EPSILON) {
	    			gyro[0] /= gyroRotVel;
	    			gyro[1] /= gyroRotVel;
	    			gyro[2] /= gyroRotVel;
	    		}
	    		
	    		// delta rotation direction vector
	    		halfAngle = gyroRotVel*dt / 2.0f;
	    		double sinAngle = Math.sin(halfAngle);
	            double cosAngle = Math.cos(halfAngle);

	            deltaRotVec[0] = (float)sinAngle * gyro[0];
	            deltaRotVec[1] = (float)sinAngle * gyro[1];
	            deltaRotVec[2] = (float)sinAngle * gyro[2];
	            deltaRotVec[3] = (float)cosAngle;

	            if (firstRun==true) {
		            // multiply the previous rot vector by the delta rot vector
		            multiplyByQuat(quatGyro, quatGyro, deltaRotVec);
		            // check the dot product for gyro drift
		            float dp = 1-Math.abs(dotProduct(quatGyro, quatRotVecXYZW)); // 0 no drift, 1 max drift

		            // The absolute value in dp treats q and -q as the same rotation. For example,
		            // a dot of 0.9 gives dp 0.1 and slerps; 0.8 gives 0.2, which passes through
		            // with no count; 0.7 gives 0.3, which passes through and increments driftCnt.
		            if(dp>th1) {
		              // too far from the rotation vector to slerp, pass the gyro quaternion on as is
		              if(dp > th2) {
		                // large error, don't slerp but do count consecutive occurrences
		            	  driftCnt++ ;
		              }
		              
		              // A clone is needed because multiplyByQuat later writes into quatGyro in
		              // place.
		              mQuaternion = quatGyro.clone();
		              // The native call takes w first, and w sits at index 3 in the XYZW layout.
		              rotationChanged(event.timestamp, mQuaternion[3], mQuaternion[0], mQuaternion[1], mQuaternion[2]);
		            } else {
		              // drift within acceptable bounds, slerp the gyro quat towards the rotation vector
		              float gsf = (float)(slerpFactor * gyroRotVel); // increase amount of slerp based on how fast we're turning
		              // At 2 rad/s, gsf is 0.02, so the result moves 2% of the way toward the
		              // rotation vector; at rest it barely moves.
		              slerp(quatSlerp, quatGyro, quatRotVecXYZW, gsf);
		              mQuaternion = quatSlerp.clone();
		              rotationChanged(event.timestamp, mQuaternion[3], mQuaternion[0], mQuaternion[1], mQuaternion[2]);
		              quatGyro = quatSlerp.clone();
		              driftCnt = 0;
		            }

		            // driftCnt is reset only by a slerp or by this snap, so readings between th1
		            // and th2 neither add to nor clear it.
		            if(driftCnt>resetCnt && gyroRotVel < 3.0f) {
		              // large drift for a while and not turning fast, jump to the rotation vector
		              mQuaternion = quatRotVecXYZW.clone();
		              rotationChanged(event.timestamp, mQuaternion[3], mQuaternion[0], mQuaternion[1], mQuaternion[2]);
		              quatGyro = quatRotVecXYZW.clone();
		              driftCnt = 0;
		            }
	          	}
            }
        	// The time is recorded on every gyro event, including the first, so the next dt spans
        	// exactly one gyro interval.
        	timestamp = event.timestamp;
        }
	}
	
	/**
	 * Computes result = lhs * rhs in XYZW layout. lhs and rhs are copied first, so result may be the same array as either.
	 */
	public void multiplyByQuat(float[] result, float[] lhs, float[] rhs) {
		lhs = lhs.clone();
		float[] rhsCopy = {rhs[0],rhs[1],rhs[2],rhs[3]};

		// Hamilton product with w at index 3; the three lines below give the vector part.
		result[3]=lhs[3]*rhsCopy[3]-lhs[0]*rhsCopy[0]-lhs[1]*rhsCopy[1]-lhs[2]*rhsCopy[2];
		result[0]=lhs[3]*rhsCopy[0]+lhs[0]*rhsCopy[3]+lhs[1]*rhsCopy[2]-lhs[2]*rhsCopy[1];
		result[1]=lhs[3]*rhsCopy[1]+lhs[1]*rhsCopy[3]+lhs[2]*rhsCopy[0]-lhs[0]*rhsCopy[2];
		result[2]=lhs[3]*rhsCopy[2]+lhs[2]*rhsCopy[3]+lhs[0]*rhsCopy[1]-lhs[1]*rhsCopy[0];
	}

	public float dotProduct(float[] v1, float[] v2) { 
		return v1[0]*v2[0]+v1[1]*v2[1]+v1[2]*v2[2]+v1[3]*v2[3]; 
	}

	public void slerp(float[] result, float[] start, float[] end, float factor) 
	{ 
		float[] temp = new float[4]; 
		float cosAngle = dotProduct(start,end); 

		// q and -q encode the same rotation, so flipping end makes the interpolation take the
		// shorter arc.
		if (cosAngle < 0.0f) 
		{ 
			cosAngle = -cosAngle; 
			temp[0] = -end[0]; 
			temp[1] = -end[1]; 
			temp[2] = -end[2]; 
			temp[3] = -end[3]; 
		} 
		else  
		{ 
			temp = end.clone(); 
		} 

		// A cosine of 1 would make sinAngle zero in the divisions below, so start is returned
		// unchanged instead.
		if (Math.abs(cosAngle) >= 1.0) // means q1 = q2 or q1 = -q2 
		{ 
			result[0] = start[0]; 
			result[1] = start[1]; 
			result[2] = start[2]; 
			result[3] = start[3]; 
		} 
		else  
		{ 
			double sinAngle = Math.sqrt(1.0 - cosAngle*cosAngle); 

			double angle = Math.acos(cosAngle); 

			// factor 0 yields start and factor 1 yields the possibly negated end; values in
			// between move along the great arc in proportion.
			double tf1 = Math.sin((1-factor)*angle)/sinAngle; 
			double tf2 = Math.sin(factor*angle)/sinAngle;

			result[0] = (float) (tf1*start[0] + tf2*temp[0]); 
			result[1] = (float) (tf1*start[1] + tf2*temp[1]); 
			result[2] = (float) (tf1*start[2] + tf2*temp[2]); 
			result[3] = (float) (tf1*start[3] + tf2*temp[3]);
		} 
	} 

	private native void cacheJNIVars();
	private native void rotationChanged(long timestamp, float w, float x, float y, float z);
}
