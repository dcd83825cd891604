package com.lormerex.vuforiaprovider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.vuforia.Vuforia;

/**
 * Background task to initiate the Vuforia engine
 *
 */
class InitVuforiaTask extends AsyncTask<Void, Integer, Integer>
{

    /**
     * Cleared in onPostExecute, after the error dialog that needs it has been built.
     */
    private Activity activity;
    private String vuforiaKey;
    private InitiateCallback callback;
    private static final String LOGTAG = "EON.Java";
    
    private static final String INIT_ERROR_NO_CAMERA_ACCESS = "Failed to initialize Vuforia. Camera not accessible";
    private static final String INIT_ERROR_DEVICE_NOT_SUPPORTED = "Failed to initialize Vuforia. This device is not supported.";
    private static final String INIT_LICENSE_ERROR_MISSING_KEY = "Vuforia App key is missing. Please get a valid key, by logging into your account at developer.vuforia.com and creating a new project.";
    private static final String INIT_LICENSE_ERROR_INVALID_KEY = "Invalid Key used. Please make sure you are using a valid Vuforia App Key.";
    private static final String INIT_LICENSE_ERROR_NO_NETWORK_TRANSIENT = "Unable to contact server. Please try again later.";
    private static final String INIT_LICENSE_ERROR_NO_NETWORK_PERMANENT = "No network available. Please make sure you are connected to the Internet.";
    private static final String INIT_LICENSE_ERROR_CANCELED_KEY = "This app license key has been canceled and may no longer be used. Please get a new license key.";
    private static final String INIT_LICENSE_ERROR_UNKNOWN_ERROR = "Failed to initialize Vuforia.";
    
    // Holds the Vuforia return code
    private int mProgressValue = -1;

    InitVuforiaTask(Activity _activity, String _vuforiaKey, InitiateCallback _callback) {
        activity = _activity;
        vuforiaKey = _vuforiaKey;
        callback = _callback;
    }

    // Initialize Vuforia SDK asynchronously to avoid blocking the
    // main (UI) thread.
    //
    // NOTE: This task instance must be created and invoked on the
    // UI thread and it can be executed only once!
    @Override
    protected Integer doInBackground(Void... params)
    {
        // Set once, before the loop below calls Vuforia.init() repeatedly.
        Vuforia.setInitParameters(activity, 1, vuforiaKey);
        
        // Repeats until init returns 100, returns a negative error code, or the task is cancelled.
        // A cancelled task skips onPostExecute.
        do
        {
            // Vuforia.init() reports progress in percents (0 ... 100%).
            // A negative number is an error code.
        	 mProgressValue = Vuforia.init();
            
            publishProgress(mProgressValue);

        } while (!isCancelled() && mProgressValue >= 0
                && mProgressValue < 100);

        // The same code remains in mProgressValue for the error-message lookup.
        return mProgressValue;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Do something with the progress value "values[0]", e.g. update
        // splash screen, progress bar, etc.
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // Done initializing Vuforia, proceed to next application
        // initialization status:
        boolean initResult = (result == 100);

        // Any result other than exactly 100 ends in the error dialog. The callback hears only of
        // success, and always with 100.
        if (!initResult) {
            showErrorDialogAndExit();
        } else {
            Log.d(LOGTAG, ("InitVuforiaTask::onPostExecute: Vuforia initialization successful"));
            callback.onInitiateReady(100);
        }
        // Drops the activity reference so the finished task does not keep it.
        activity = null;
    }

    /**
     * The Close button ends the whole process with status 1.
     */
    private void showErrorDialogAndExit()
    {
        AlertDialog dialogError = new AlertDialog.Builder(activity).create();
        dialogError.setButton(DialogInterface.BUTTON_POSITIVE, "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	 System.exit(1);
                    }
                });

        String logMessage;

        // NOTE: Check if initialization failed because the device is
        // not supported. At this point the user should be informed
        // with a message.
        logMessage = getInitializationErrorString(mProgressValue);

        Log.e(LOGTAG, "InitVuforiaTask.onPostExecute: " + logMessage
            + " Exiting.");

        // Update UI to display error on screen
        dialogError.setMessage(logMessage);

       	dialogError.show(); 
               
    }

    /**
     * Maps negative init codes to messages. Any unlisted code, such as the initial -1, gets the
     * generic failure text.
     */
    private String getInitializationErrorString(int code)
    {
        if (code == -2)
            return INIT_ERROR_DEVICE_NOT_SUPPORTED;
        if (code == -3)
            return INIT_ERROR_NO_CAMERA_ACCESS;
        if (code == -4)
            return INIT_LICENSE_ERROR_MISSING_KEY;
        if (code == -5)
            return INIT_LICENSE_ERROR_INVALID_KEY;
        if (code == -7)
            return INIT_LICENSE_ERROR_NO_NETWORK_TRANSIENT;
        if (code == -6)
            return INIT_LICENSE_ERROR_NO_NETWORK_PERMANENT;
        if (code == -8)
            return INIT_LICENSE_ERROR_CANCELED_KEY;
        else
        {
            return INIT_LICENSE_ERROR_UNKNOWN_ERROR;
        }
    }
}
