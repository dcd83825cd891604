package com.lormerex.android.modules.screenrecord.utils;

import android.media.MediaCodecInfo;

/**
 * What the video encoder is set up with: the frame size, bit rate, frame rate and the seconds
 * between key frames, the encoder's name and MIME type, and a profile/level (null leaves the
 * encoder's default).
 */
public class VideoEncodeConfig {
    public final int width;
    public final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                             String codecName, String mimeType,
                             MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }
}
