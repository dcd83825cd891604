/*
 * The recorder thread runs record(): prepare() builds the encoders, the microphone and the muxer,
 * and a loop then alternates feedAudio() with drain() on each encoder until both have given their
 * end-of-stream output. After that, release() tears everything down, whether the recording
 * succeeded or failed. drain() passes each encoder's output format to addTrack(). addTrack()
 * starts the muxer only once every expected track is known, then writes the samples that drain()
 * parked in mPending. The encoder, muxer and track state is used only on the recorder thread, and
 * quit() reaches the loop only through the mQuit flag.
 */
package com.lormerex.android.modules.screenrecord.utils;

import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen into an MP4 on its own thread. The virtual display draws into the video
 * encoder's input surface; with an audio config the microphone feeds the audio encoder; a
 * MediaMuxer writes the samples of both. quit() ends it: both encoders are sent the end of their
 * stream, what they still hold is written and the file is closed, then the callback hears onStop
 * (with the error, if any). Samples that come before every track is known wait in memory.
 */
public class ScreenRecorder {

    /**
     * Every method is called on the recorder thread: onStart once prepare() has succeeded,
     * onRecording for each written sample, and onStop once when record() finishes, with the first
     * error or null.
     */
    public interface Callback {
        void onStop(Throwable error);

        void onStart();

        /** After each sample is written, with its presentation time in microseconds. */
        void onRecording(long presentationTimeUs);
    }

    /**
     * One blocking output poll; with END_POLLS at 200, the loop gives up after about 200 × 10 ms =
     * 2 s of idle polls once quit() has been seen.
     */
    private static final long TIMEOUT_US = 10000;
    /** Polls of TIMEOUT_US to wait for the encoders' end of stream after quit(). */
    private static final int END_POLLS = 200;

    private final VideoEncodeConfig mVideoConfig;
    private final AudioEncodeConfig mAudioConfig;
    private final VirtualDisplay mDisplay;
    private final String mDstPath;
    private Callback mCallback;
    /**
     * Set by quit() from any thread and read by the recorder loop; being atomic, the write is seen
     * across threads.
     */
    private final AtomicBoolean mQuit = new AtomicBoolean(false);

    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private AudioRecord mMic;
    private MediaMuxer mMuxer;
    /**
     * -1 until addTrack() receives that encoder's format; the muxer starts only when every needed
     * track is 0 or more.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mMuxerStarted;
    /**
     * Samples drained before the muxer started, each as {Boolean isVideo, ByteBuffer copy,
     * BufferInfo}; addTrack() writes them in arrival order.
     */
    private final List<Object[]> mPending = new ArrayList<>();
    /**
     * Set when the encoder's end-of-stream output is drained; mAudioEnded starts true without an
     * audio config, so the loop then waits only for video.
     */
    private boolean mVideoEnded;
    private boolean mAudioEnded;
    /**
     * True once the end-of-stream input buffer is queued; feedAudio() then returns at once.
     */
    private boolean mAudioInputEnded;
    /**
     * Index of an audio input buffer that was dequeued but not yet queued, or -1; it is kept
     * across calls while the microphone has nothing.
     */
    private int mAudioInput = -1;
    private long mAudioStartUs = -1;
    /**
     * Audio frames (one sample per channel) queued so far; they set the audio timestamps.
     */
    private long mAudioFrames;

    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, VirtualDisplay display, String dstPath) {
        mVideoConfig = video;
        mAudioConfig = audio;
        mDisplay = display;
        mDstPath = dstPath;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start() {
        // The work runs on this new thread, so start() returns at once; failures arrive through
        // onStop, not as exceptions here.
        new Thread(this::record, "ScreenRecorder").start();
    }

    /** Ends the recording; later calls do nothing. */
    public void quit() {
        // Only sets the flag; the loop sees it on its next pass, so onStop comes later on the
        // recorder thread.
        mQuit.set(true);
    }

    private void record() {
        Throwable error = null;
        try {
            // If prepare() throws, onStart is never called, whatever was built is still released,
            // and onStop gets the error.
            prepare();
            if (mCallback != null) {
                mCallback.onStart();
            }
            boolean ending = false;
            int endPolls = 0;
            while (!mVideoEnded || !mAudioEnded) {
                // The ending flag sends the end of stream to the video encoder just once; surface
                // input has no buffers to flag, hence signalEndOfInputStream().
                if (mQuit.get() && !ending) {
                    ending = true;
                    mVideoEncoder.signalEndOfInputStream();
                }
                boolean busy = feedAudio(ending);
                // Each encoder is drained until it has nothing ready, so output does not pile up
                // while the other encoder is served.
                while (drain(mVideoEncoder, 0)) {
                    busy = true;
                }
                while (mAudioEncoder != null && drain(mAudioEncoder, 0)) {
                    busy = true;
                }
                // Nothing to do: wait for the encoder that has not ended.
                if (!busy && !drain(mVideoEnded ? mAudioEncoder : mVideoEncoder, TIMEOUT_US)
                        && ending && ++endPolls > END_POLLS) {
                    // Reached only after quit(), once more than END_POLLS timed-out polls have
                    // found nothing; the file is then closed without the missing end of stream.
                    break;
                }
            }
            // A muxer that never started has no tracks and no samples, so a recording with no
            // output is reported as an error.
            if (!mMuxerStarted) {
                throw new IllegalStateException("The recording ended before the encoders gave any sample.");
            }
        } catch (Throwable e) {
            error = e;
        }
        try {
            // Runs after success or failure; an error from release() is reported only when the
            // recording had none, so the first cause wins.
            release();
        } catch (Throwable e) {
            error = error == null ? e : error;
        }
        if (mCallback != null) {
            mCallback.onStop(error);
        }
    }

    private void prepare() throws Exception {
        // The encoder takes its frames from a surface, hence COLOR_FormatSurface; profile and
        // level are set only when the config names them.
        MediaFormat video = MediaFormat.createVideoFormat(mVideoConfig.mimeType, mVideoConfig.width, mVideoConfig.height);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        video.setInteger(MediaFormat.KEY_BIT_RATE, mVideoConfig.bitrate);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoConfig.framerate);
        video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mVideoConfig.iframeInterval);
        if (mVideoConfig.codecProfileLevel != null) {
            video.setInteger(MediaFormat.KEY_PROFILE, mVideoConfig.codecProfileLevel.profile);
            video.setInteger(MediaFormat.KEY_LEVEL, mVideoConfig.codecProfileLevel.level);
        }
        mVideoEncoder = MediaCodec.createByCodecName(mVideoConfig.codecName);
        mVideoEncoder.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface() has to come after configure() and before start().
        mDisplay.setSurface(mVideoEncoder.createInputSurface());
        mVideoEncoder.start();

        mAudioEnded = mAudioConfig == null;
        if (mAudioConfig != null) {
            MediaFormat audio = MediaFormat.createAudioFormat(mAudioConfig.mimeType, mAudioConfig.sampleRate, mAudioConfig.channelCount);
            audio.setInteger(MediaFormat.KEY_AAC_PROFILE, mAudioConfig.profile);
            audio.setInteger(MediaFormat.KEY_BIT_RATE, mAudioConfig.bitRate);
            mAudioEncoder = MediaCodec.createByCodecName(mAudioConfig.codecName);
            mAudioEncoder.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();

            // A channel count of 2 records in stereo; any other value opens the microphone in
            // mono.
            int channels = mAudioConfig.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            int size = AudioRecord.getMinBufferSize(mAudioConfig.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is twice the larger of the minimum size and 4096 bytes: a minimum of 3584
            // gives 4096 × 2 = 8192 bytes.
            mMic = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudioConfig.sampleRate, channels,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096) * 2);
            // An AudioRecord that could not be opened reports it through getState(), hence this
            // check.
            if (mMic.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("The microphone could not be opened.");
            }
            mMic.startRecording();
        }
        // Created last, so an earlier failure leaves mMuxer null and release() skips it.
        mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Moves what the microphone has into an input buffer of the audio encoder; a buffer that gets
     * nothing is kept for the next call. When ending, the buffer that finds the microphone empty
     * carries the end of the stream. Presentation times count the samples read since the first
     * read.
     */
    private boolean feedAudio(boolean ending) {
        if (mAudioEncoder == null || mAudioInputEnded) {
            return false;
        }
        // Reuse the buffer held from an earlier call, or try once, without waiting, for a new one.
        if (mAudioInput < 0) {
            mAudioInput = mAudioEncoder.dequeueInputBuffer(0);
            if (mAudioInput < 0) {
                return false;
            }
        }
        ByteBuffer buffer = mAudioEncoder.getInputBuffer(mAudioInput);
        buffer.clear();
        if (mAudioStartUs < 0) {
            // The clock of the display's frames (CLOCK_MONOTONIC)
            mAudioStartUs = SystemClock.uptimeMillis() * 1000;
        }
        // Non-blocking: returns in bytes what is already captured, up to the buffer's room.
        int read = mMic.read(buffer, buffer.remaining(), AudioRecord.READ_NON_BLOCKING);
        if (read < 0) {
            throw new IllegalStateException("The microphone failed: " + read);
        }
        // An empty read keeps the buffer in mAudioInput for the next call; while ending, the
        // buffer is queued empty with the end-of-stream flag instead.
        if (read == 0 && !ending) {
            return false;
        }
        // The time comes from the frames queued before this buffer: at 44100 Hz, after 1024 frames
        // it is start + 1024000000 / 44100 = start + 23219 µs.
        long pts = mAudioStartUs + mAudioFrames * 1000000L / mAudioConfig.sampleRate;
        // 16-bit PCM gives bytes / (2 × channels) frames, so 4096 stereo bytes add 1024 frames.
        mAudioFrames += read / (2 * mAudioConfig.channelCount);
        mAudioInputEnded = read == 0;
        mAudioEncoder.queueInputBuffer(mAudioInput, 0, read, pts, mAudioInputEnded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        // The buffer now belongs to the encoder, so the next call must dequeue another.
        mAudioInput = -1;
        return true;
    }

    /** Takes one output of the encoder, waiting up to timeoutUs; false when there was none. */
    private boolean drain(MediaCodec encoder, long timeoutUs) {
        // Any encoder other than the video one is treated as audio when choosing the end flag and
        // the track.
        boolean video = encoder == mVideoEncoder;
        if (video ? mVideoEnded : mAudioEnded) {
            return false;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = encoder.dequeueOutputBuffer(info, timeoutUs);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            addTrack(video, encoder.getOutputFormat());
            return true;
        }
        if (index < 0) {
            return false;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec data is in the track's format.
            info.size = 0;
        }
        // A zero-size buffer, such as the codec data or a bare end-of-stream one, writes nothing
        // but is still released and its flags are still checked.
        if (info.size > 0) {
            ByteBuffer data = encoder.getOutputBuffer(index);
            data.limit(info.offset + info.size).position(info.offset);
            if (mMuxerStarted) {
                write(video ? mVideoTrack : mAudioTrack, data, info);
            } else {
                // The output buffer goes back to the encoder below, so a held sample must be
                // copied; its BufferInfo gets offset 0 to match the copy.
                ByteBuffer copy = ByteBuffer.allocate(info.size).put(data);
                copy.flip();
                MediaCodec.BufferInfo kept = new MediaCodec.BufferInfo();
                kept.set(0, info.size, info.presentationTimeUs, info.flags);
                mPending.add(new Object[]{video, copy, kept});
            }
        }
        encoder.releaseOutputBuffer(index, false);
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            if (video) {
                mVideoEnded = true;
            } else {
                mAudioEnded = true;
            }
        }
        return true;
    }

    private void addTrack(boolean video, MediaFormat format) {
        // Tracks can be added only before the muxer starts, so a later format change cannot be
        // taken.
        if (mMuxerStarted) {
            throw new IllegalStateException("The encoder's format changed during the recording.");
        }
        if (video) {
            mVideoTrack = mMuxer.addTrack(format);
        } else {
            mAudioTrack = mMuxer.addTrack(format);
        }
        // The muxer starts once video, and audio if there is an audio encoder, both have tracks.
        if (mVideoTrack >= 0 && (mAudioEncoder == null || mAudioTrack >= 0)) {
            mMuxer.start();
            mMuxerStarted = true;
            for (Object[] sample : mPending) {
                write((Boolean) sample[0] ? mVideoTrack : mAudioTrack, (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
            }
            mPending.clear();
        }
    }

    private void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        mMuxer.writeSampleData(track, data, info);
        if (mCallback != null) {
            mCallback.onRecording(info.presentationTimeUs);
        }
    }

    private void release() {
        // Detaching the display first stops it from drawing into the encoder's surface before the
        // encoder is stopped.
        mDisplay.setSurface(null);
        if (mMic != null) {
            // A microphone that failed the state check never started recording, so it is only
            // released.
            if (mMic.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mMic.stop();
            }
            mMic.release();
        }
        for (MediaCodec encoder : new MediaCodec[]{mVideoEncoder, mAudioEncoder}) {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        }
        if (mMuxer != null) {
            // A muxer that never started is only released, not stopped.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
        }
    }
}
