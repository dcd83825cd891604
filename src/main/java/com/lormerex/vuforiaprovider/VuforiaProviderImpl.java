package com.lormerex.vuforiaprovider;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.util.Properties;
import java.util.concurrent.Executor;

@SuppressWarnings("unused")
public class VuforiaProviderImpl extends VuforiaProvider  {
	
	private static final String LOGTAG = "EON.Java.VuforiaProvider";
	private InitVuforiaTask vuforiaInitTask;
	private String vuforiaLicenseKey;
	private Activity activity;
	
    public VuforiaProviderImpl(Activity _activity, Properties _props) {
    	activity = _activity;
    	// A missing VuforiaKey property falls back to an empty string, and no check happens here.
    	vuforiaLicenseKey = _props.getProperty("VuforiaKey", "");
    }
    
    @Override
    public void initiateVuforia(InitiateCallback callback) {
	        // Initialize Vuforia SDK asynchronously to avoid blocking the
	        // main (UI) thread.
	        //
	        // NOTE: This task instance must be created and invoked on the
	        // UI thread and it can be executed only once!
	        vuforiaInitTask = new InitVuforiaTask(activity, vuforiaLicenseKey,callback);
	        // To cope with differences between execution model in pre HONEYCOMB and newer >= HONEYCOMB
	        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		        Log.d(LOGTAG, ("Executing InitVuforiaTask in exclusive thread"));
	        	// Every execute starts a new thread, so init never waits behind other AsyncTasks
	        	// in a shared executor.
	        	class ImmediateThreadExecutor implements Executor {
	        	     public void execute(Runnable r) {
	        	          // Create a single thread to run the initialization
	        	         Thread thread = new Thread(r, "InitVuforiaTask");
	        	         // NORM_PRIORITY+2 is 7, which is above the default 5 and within
	        	         // MAX_PRIORITY 10.
	        	         thread.setPriority(Thread.NORM_PRIORITY+2);
	        	         thread.start();
	        	     }
	        	}
	        	ImmediateThreadExecutor itExecutor = new ImmediateThreadExecutor();
	        	// A new task is made on every call because an AsyncTask can execute only once.
	        	vuforiaInitTask.executeOnExecutor(itExecutor, new Void[0]);
	        }
	        else {
		        Log.d(LOGTAG, ("Queued InitVuforiaTask in shared thread pool"));
	            vuforiaInitTask.execute(new Void[0]);	
	        }
	        
	        
    }
}
