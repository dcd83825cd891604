package com.lormerex.android.media;

/**
 * Voice recorder handed to native code through NativeAccessor.onCreate; implemented by
 * IVoiceRecorderImpl.
 */
public abstract class IVoiceRecorder {
    public abstract RecordingStatus startRecording(String filename);

    /**
     * Returns the path of the recorded file.
     */
    public abstract String stopRecording();
}
