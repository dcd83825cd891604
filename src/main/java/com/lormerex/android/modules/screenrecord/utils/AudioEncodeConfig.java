package com.lormerex.android.modules.screenrecord.utils;

/**
 * What the audio encoder is set up with: its name and MIME type, the bit rate, the microphone's
 * sample rate and channel count, and the AAC profile (a MediaCodecInfo.CodecProfileLevel AAC
 * object type).
 */
public class AudioEncodeConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    final int profile;

    public AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                             int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }
}
