/*
 * Records the screen into an MP4 file through a MediaProjection virtual display and a
 * ScreenRecorder. The hosting activity calls requestMediaProjection and must forward its
 * onActivityResult and onRequestPermissionsResult calls here. The first of these stores the
 * granted projection and starts capturing: it builds the encoder configs, the output file and the
 * recorder, then either starts the recorder or asks for storage and audio permissions. A granted
 * permission result re-enters requestMediaProjection, which reuses the stored projection.
 * Recording stops itself after sixty seconds, and the recorder callback reports the outcome and
 * stores a recorded flag in SharedDataHandler.
 */
package com.lormerex.android.modules.screenrecord;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.lormerex.android.eonutils.Util;
import com.lormerex.android.modules.data.shared.SDHAttributes;
import com.lormerex.android.modules.data.shared.SharedDataHandler;
import com.lormerex.android.modules.screenrecord.utils.AudioEncodeConfig;
import com.lormerex.android.modules.screenrecord.utils.ScreenRecorder;
import com.lormerex.android.modules.screenrecord.utils.Utils;
import com.lormerex.android.modules.screenrecord.utils.VideoEncodeConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenRecordController {

    private static final int REQUEST_MEDIA_PROJECTION = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    /**
     * Null before a capture starts and after stopRecorder, so repeated stop calls are no-ops.
     */
    private ScreenRecorder mRecorder;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Kept across recordings, so a later requestMediaProjection skips the system capture consent
     * screen.
     */
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private boolean enableAudio = true;
    private Context ctx;
    private Activity act;
    /**
     * Set once the fifty-second warning has fired and once the stop has been requested for the
     * current recording; onStop resets both for the next recording.
     */
    private boolean blinked = false;
    private boolean stopped = false;
    /**
     * Output of the latest capture; starting a new capture deletes this file first if it still
     * exists.
     */
    private File file = null;

    static final String ACTION_STOP = "com.lormerex.eoncreatoravr.action.STOP";

    public ScreenRecordController(Context ctx, Activity act){


        this.ctx = ctx;
        this.act = act;

        mMediaProjectionManager = (MediaProjectionManager) ctx.getApplicationContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // Only a null projection or RESULT_CANCELED sets cancel. An OK result goes on to
            // capture, and any other result code ends without a message.
            boolean cancel = false;
            if (resultCode == Activity.RESULT_OK) {
                MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
                if (mediaProjection == null) {
                    cancel = true;
                } else {
                    mMediaProjection = mediaProjection;
                    // The Handler is bound to the calling thread's looper, so projection callbacks
                    // arrive on that thread.
                    mMediaProjection.registerCallback(mProjectionCallback, new Handler());
                    startCapturing();
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                cancel = false;
            } else {
                cancel = true;
            }

            if(cancel) {
                ScreenRecorderTool.stop(ctx);
                ScreenRecorderTool.sendMessage(ctx, "Permission wasn't granted to proceed with the screen recording.", 2.5);
            }
        }
    }

    private void startCapturing() {

        VideoEncodeConfig video = createVideoConfig();
        AudioEncodeConfig audio = createAudioConfig(); // audio can be null

        // A null video config, which comes from a missing encoder name, ends the setup silently.
        if (video == null) {
            return;
        }

        if(file != null && file.exists())
            file.delete();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HHmm", Locale.US);
        // The name ends with the size, for example -1280x720.mp4 for landscape, after the
        // yyyy-MM-dd HHmm stamp; Locale.US keeps the digits ASCII whatever the device locale is.
        String dirName = "Screen Record - "+ format.format(new Date()) +"-"+ video.width+"x"+video.height+".mp4";

        file = Util.createVideoDir(dirName, ctx);
        SharedDataHandler.Companion.setStringValue(ctx, SDHAttributes.ScreenRecordedFile, file.getAbsolutePath());

        // The recorder and the virtual display are built before permissions are checked. If
        // permission has to be requested, the granted path calls startCapturing again, which
        // deletes this file if it exists and builds a fresh recorder.
        mRecorder = newRecorder(video, audio, file);

        if (hasPermissions()) {
            startRecorder();
        } else {
            requestPermissions();
        }

    }

    private AudioEncodeConfig createAudioConfig() {
        if (!enableAudio) return null;

        String codec = "audio/mp4a-latm";

        MediaCodecInfo[] codecInfos = Utils.findEncodersByType(codec);
        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo codecInfo = codecInfos[i];

        }

        String name = codecInfos[0].getName();

        if (name == null) {
            // 编码器名字获取失败
            return null;
        }

        return new AudioEncodeConfig(
                name, codec, 3200000, 44100, 1, 1);
    }

    private VideoEncodeConfig createVideoConfig() {
        String codec = "video/avc"; // H.264 Advanced Video Coding
        MediaCodecInfo[] mcis = Utils.findEncodersByType(codec);
        for (int i = 0; i < mcis.length; i++) {
            MediaCodecInfo mci = mcis[i];
        }

        String name = mcis[0].getName();
        if (name == null) {
            // 编码器名字获取失败
            return null;
        }

        int[] sizes = new int[]{1280, 720};

        // Portrait records 720x1280, any other orientation 1280x720
        boolean portrait = ctx.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        int heightIndex = portrait ? 0 : 1;

        // heightIndex ^ 1 selects the other index, so width and height always take different
        // entries of sizes.
        int width = sizes[heightIndex ^ 1];
        int height = sizes[heightIndex];

        return new VideoEncodeConfig(
                width, height, 3000000, 20, 5, name, codec, null);
    }

    private MediaCodecInfo.CodecProfileLevel getSelectedProfileLevel() {
        return Utils.toProfileLevel("AVCProfileMain-AVCLevel41");
    }

    private ScreenRecorder newRecorder(VideoEncodeConfig video,
                                              AudioEncodeConfig audio, File output) {
        // Needs mMediaProjection to be set. It always is here, because startCapturing runs only
        // after onActivityResult stores a projection or when requestMediaProjection finds one.
        final VirtualDisplay display = getOrCreateVirtualDisplay(video);
        final ScreenRecorder recorder = new ScreenRecorder(video, audio, display, output.getAbsolutePath());
        recorder.setCallback(new ScreenRecorder.Callback() {
            // Holds the first frame's presentation time per recorder, so the elapsed time starts
            // again for each new recording.
            long startTime = 0;

            @Override
            public void onStop(Throwable error) {
                blinked = false;
                stopped = false;

                ScreenRecorderTool.stop(ctx);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecorder();
                    }
                });
                if (error != null) {
                    // On failure the output file is deleted and the error text is shown. On
                    // success WasScreenRecorded is stored, and the ready message follows 2000 ms
                    // later on the main looper.
                    output.delete();
                    ScreenRecorderTool.sendMessage(ctx, error.getLocalizedMessage(), 2.5);
                } else {
                    SharedDataHandler.Companion.setBooleanValue(ctx, SDHAttributes.WasScreenRecorded, true);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenRecorderTool.sendMessage(ctx, "Screen recording is ready.", 2.5);
                        }
                    }, 2000);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                // A start time of zero or less is replaced, so if the first frame's time is 0, the
                // next frame becomes the reference.
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                // Elapsed time in milliseconds. For example, a first frame at 1,000,000 µs and a
                // frame at 52,000,000 µs give 51,000 ms, which is past the 50,000 ms warning.
                long time = (presentationTimeUs - startTime) / 1000;

                // The two branches are exclusive for a given frame, so the frame that triggers the
                // blink never triggers the stop. Once blinked is true, later frames reach the
                // 60,000 ms check; for example, a frame at 61,500,000 µs with the start above
                // gives 60,500 ms and stops the recording.
                if(time > 50000 && !blinked){
                    blinked = true;
                    ScreenRecorderTool.blink(ctx);
                } else if(time > 60000 && !stopped){
                    stopped = true;
                    stopRecorder();
                }
            }
        });
        return recorder;
    }

    private VirtualDisplay getOrCreateVirtualDisplay(VideoEncodeConfig config) {
        // The display is created once, at density 1 with no surface, and then reused. A later call
        // resizes it only when its current size differs, for example after a rotation turns
        // 1280x720 into 720x1280.
        if (mVirtualDisplay == null) {
            // 1. create new virtual display
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                    config.width, config.height, 1 /*dpi*/,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    null /*surface*/, null, null);
        } else {
            // 2. resize
            Point point = new Point();
            mVirtualDisplay.getDisplay().getSize(point);
            if (point.x != config.width || point.y != config.height) {
                mVirtualDisplay.resize(config.width, config.height, 1);
            }
        }
        return mVirtualDisplay;
    }

    private void startRecorder() {
        if (mRecorder == null) return;
        mRecorder.start();
    }

    public void stopRecorder() {
        if (mRecorder != null) {
            mRecorder.quit();
        }
        mRecorder = null;
    }

    private boolean hasPermissions() {
        PackageManager pm = ctx.getPackageManager();
        String packageName = ctx.getPackageName();
        int granted_rw = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
        int granted_record_audio = pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when both
        // permissions are granted. READ_EXTERNAL_STORAGE is requested below but is not checked
        // here.
        return (granted_rw | granted_record_audio ) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        // The answer arrives in the activity's onRequestPermissionsResult, which has to pass it to
        // this class's onRequestPermissionsResult.
        act.requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Any denied entry makes the OR nonzero; an empty grantResults (a cancelled request)
            // counts as refused.
            int granted = PackageManager.PERMISSION_GRANTED;
            for (int result : grantResults) {
                granted |= result;
            }
            if (granted == PackageManager.PERMISSION_GRANTED && grantResults.length > 0) {
                requestMediaProjection();
            } else {
                ScreenRecorderTool.sendMessage(ctx, "Permission wasn't granted to proceed with the screen recording.", 2.5);
            }
        }
    }

    public void requestMediaProjection() {
        // Without a stored projection, this opens the system consent screen and the result returns
        // through onActivityResult; with one, a new capture starts directly.
        if (mMediaProjection == null) {
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            act.startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
        } else {
            startCapturing();
        }
    }


    private MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {

        }
    };

}
