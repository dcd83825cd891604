/*
 * Records microphone audio into a voiceRecord folder under the app's private files directory.
 * startRecording checks the audio permission, the folder and free space, picks the output path and
 * container, then configures and starts the MediaRecorder held in mRecorder. stopRecording later
 * stops and releases that same recorder and returns the path. The path lives in a static field, so
 * it is shared by every instance, and stopRecording reports whichever path the last startRecording
 * chose.
 */
package com.lormerex.android.media;

import android.Manifest;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.StatFs;
import android.util.Log;

import com.lormerex.system.PermissionProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IVoiceRecorderImpl extends IVoiceRecorder {

    /**
     * Free-space threshold in megabytes, checked against megabytesAvailable before any recorder is
     * created.
     */
    private static final float MIN_SPACE = 100;//(MB)
    private static final String LOG_TAG = "VoiceRecordNode";

    private static String mFileName = null;


    private MediaRecorder mRecorder = null;

    private File folder = null;

    Context mContext;

    PermissionProvider  mPermissionProvider;


    public IVoiceRecorderImpl (Context context, PermissionProvider permissionProvider)
    {
        mContext = context;

        mPermissionProvider = permissionProvider;
    }

    @Override
    public RecordingStatus startRecording(String filename) {
        // Without RECORD_AUDIO the method asks for it and returns at once; the answer is not
        // awaited, so the caller must call startRecording again once access is granted.
        if(!mPermissionProvider.hasPermission(Manifest.permission.RECORD_AUDIO))
        {
            mPermissionProvider.requestPermission(Manifest.permission.RECORD_AUDIO,"Media");
            return RecordingStatus.PERMISSIONDENIED;
        }

        //check the folder is available.
        folder = GetFileFolder();
        if(folder == null) {
            Log.e(LOG_TAG, "cannot access output folder");
            return RecordingStatus.FILEERROR;
        }

        //check the space.
        float space = megabytesAvailable(folder);
        if(space < MIN_SPACE) {
            Log.e(LOG_TAG, "not enough space:" + String.valueOf(space));
            return RecordingStatus.NOSPACELEFT;
        }

        //use the name from the parameter first if available.
        if(filename == null || filename.isEmpty()) {
            // With no name given, the file is named from the current time with an .mp4 extension,
            // which selects MPEG_4 below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String format = sdf.format(new Date());
            mFileName = folder.toString() + "/recording_" + format + ".mp4";
        } else {
            // A given name is appended to the folder unchanged, extension included; its last three
            // characters pick the container below.
            mFileName = folder.toString() + File.separator + filename;
        }

        if(mFileName == null || mFileName.isEmpty()) {
            Log.e(LOG_TAG,"connot access output file");
            return RecordingStatus.FILEERROR;
        }

        //find the right output format.
        int outputFormat;
        // The last three characters pick the container: "talk.mp4" gives MPEG_4, "talk.3gp" gives
        // THREE_GPP, and "talk.wav" falls through to THREE_GPP with the path becoming
        // "talk.wav.3gp". The path always starts with the folder, so it is longer than three
        // characters.
        String fileExtension = mFileName.substring(mFileName.length()-3);
        if(fileExtension.equals("3gp")) {
            outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
        } else if(fileExtension.equals("mp4")) {
            outputFormat = MediaRecorder.OutputFormat.MPEG_4;
        } else {
            Log.d(LOG_TAG,"unknow format, use default .3gp");
            outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
            mFileName += ".3gp";
        }

        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and its
        // settings, then output file, all before prepare(). AAC at 96000 bits per second and 44100
        // Hz is used for either container.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(outputFormat);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioEncodingBitRate(96000);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setOutputFile(mFileName);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            // A failed prepare releases the recorder at once so the microphone is not held.
            mRecorder.release();
            mRecorder = null;
            return RecordingStatus.FILEERROR;
        }

        mRecorder.start();
        Log.d(LOG_TAG,"start recording");

        return RecordingStatus.RECORDING;
    }


    @Override
    public String stopRecording() {
        // A null path (no start yet in any instance) or a failing stop() lands in the catch and
        // yields an empty string; the finally block still releases any recorder left over.
        try {
            //check file exists or not.
            File file = new File(mFileName);
            // If no file was ever written, the path is returned; the recorder is released below.
            if(!file.exists()) {
                return mFileName;
            }

            // The recorder is stopped only when the file already holds data. An empty file leaves
            // it to the release below.
            if(file.length()>0) {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
                //file length > 0, recorded successfully.

                Log.d(LOG_TAG,"stop recording");
            }
            return mFileName;
        } catch (Exception e) {
            Log.e(LOG_TAG,"stop recording failed");
            return "";
        } finally {
            // Whatever the file holds, the microphone is given back.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }

    }

    public File GetFileFolder()
    {
        // The folder is returned whether or not mkdir succeeds; a failure is only logged.
        File folder = new File(mContext.getFilesDir() + File.separator + "voiceRecord");

        boolean success = true;

        if(!folder.exists())
        {
            success = folder.mkdir();
            Log.e(LOG_TAG,"no such folder, need to create one");
        }

        if(success == false)
        {
            Log.e(LOG_TAG,"Directory not created");
        }
        return folder;
    }

    // get available space of the folder.
    public static float megabytesAvailable(File f) {
        StatFs stat = new StatFs(f.getPath());
        // Bytes available to the app divided by 1048576: 4096-byte blocks times 51200 free blocks
        // is 209715200 bytes, or 200.0 MB.
        return  stat.getBlockSizeLong() * stat.getAvailableBlocksLong() / 1048576.0f;
    }

    public void checkOutputFiles()
    {
        // Only logs the number and names of the files in the recording folder; nothing is changed.
        File[] fArray = GetFileFolder().listFiles();
        Log.d(LOG_TAG,"number: " + fArray.length);

        if (fArray.length > 0) {
            for(int i=0; i<fArray.length; i++) {
                Log.d(LOG_TAG,"FileName:" + fArray[i].getName());
            }
        }
        else {
            Log.e(LOG_TAG,"no files in the folder");
        }
    }
}
