package com.lormerex.device;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;

/**
 * Part of the phone stand-in: its media encoders and microphone, which Robolectric leaves out.
 * install() (run by DeviceTestRunner before each test) lists an H.264 and an AAC encoder in the
 * phone's codec list, gives Robolectric's MediaCodec their work (a plain stand-in for the codec
 * engines: each input buffer is deflated into one output sample; the codec data csd-0/csd-1 is
 * made from the configured format) and puts a microphone behind AudioRecord that hears a 440 Hz
 * tone (silence while the microphone is muted), as fast as the device clock runs. Codec (a
 * shadow) adds the encoder's input surface, fed by a virtual display (ScreenCapture.Display) with
 * the pictures it composes, scaled to the encoder's frame size in YUV 4:2:0.
 */
public class Encoders {
    private static final String AVC = "c2.android.avc.encoder";
    private static final String AAC = "c2.android.aac.encoder";
    private static final int MAX_WIDTH = 1280;
    private static final int MAX_HEIGHT = 720;
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public static void install() {
        ShadowMediaCodecList.addCodec(encoder(AVC, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, MAX_WIDTH, MAX_HEIGHT),
                new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar},
                profile(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCLevel41),
                profile(CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCLevel41)));
        ShadowMediaCodecList.addCodec(encoder(AAC, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2),
                new int[0], profile(CodecProfileLevel.AACObjectLC, 0), profile(CodecProfileLevel.AACObjectMain, 0)));
        // The list is read once per process; the application may have read it before.
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sAllCodecInfos", null);
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sRegularCodecInfos", null);
        ShadowMediaCodec.addEncoder(AVC, new ShadowMediaCodec.CodecConfig(MAX_WIDTH * MAX_HEIGHT * 3 / 2,
                MAX_WIDTH * MAX_HEIGHT * 3 / 2 + 1024, new Deflate(true)));
        ShadowMediaCodec.addEncoder(AAC, new ShadowMediaCodec.CodecConfig(8192, 8192 + 1024, new Deflate(false)));
        Application app = RuntimeEnvironment.getApplication();
        Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record,
                r -> new Microphone(r, app.getSystemService(AudioManager.class))));
    }

    private static MediaCodecInfo encoder(String name, MediaFormat format, int[] colors, CodecProfileLevel... levels) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).setColorFormats(colors).setProfileLevels(levels).build())
                .build();
    }

    private static CodecProfileLevel profile(int profile, int level) {
        CodecProfileLevel p = new CodecProfileLevel();
        p.profile = profile;
        p.level = level;
        return p;
    }

    /** The codec engine stand-in: one deflated sample per input buffer. */
    private static final class Deflate implements ShadowMediaCodec.CodecConfig.Codec {
        private final boolean video;

        Deflate(boolean video) {
            this.video = video;
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            if (video) {
                // A real encoder builds its codec data from the stream it actually produces; here
                // it is fixed bytes in which only the profile byte varies: 77 when the format asks
                // for AVCProfileMain and 66 otherwise.
                int profile = format.containsKey(MediaFormat.KEY_PROFILE) && format.getInteger(MediaFormat.KEY_PROFILE) == CodecProfileLevel.AVCProfileMain ? 77 : 66;
                format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, (byte) profile, 0, 41}));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80}));
            } else {
                int rate = 0;
                while (rate < AAC_RATES.length - 1 && AAC_RATES[rate] != format.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                    rate++;
                }
                int type = format.containsKey(MediaFormat.KEY_AAC_PROFILE) ? format.getInteger(MediaFormat.KEY_AAC_PROFILE) : CodecProfileLevel.AACObjectLC;
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) (type << 3 | rate >> 1), (byte) ((rate & 1) << 7 | channels << 3)}));
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!in.hasRemaining()) {
                return;
            }
            byte[] raw = new byte[in.remaining()];
            in.get(raw);
            Deflater deflater = new Deflater(Deflater.BEST_SPEED);
            deflater.setInput(raw);
            deflater.finish();
            byte[] packed = new byte[out.remaining()];
            int n = deflater.deflate(packed);
            deflater.end();
            out.put(packed, 0, n);
        }
    }

    /** The phone's microphone: as many samples as the device clock has run since the first read. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final AudioRecord record;
        private final AudioManager audio;
        private long startMs = -1;
        private long frames;

        Microphone(AudioRecord record, AudioManager audio) {
            this.record = record;
            this.audio = audio;
        }

        /**
         * The isBlocking argument is ignored. When the device clock has not advanced far enough,
         * the read returns 0 bytes at once, whereas a blocking AudioRecord read on Android waits
         * for data.
         */
        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
            long now = android.os.SystemClock.uptimeMillis();
            if (startMs < 0) {
                startMs = now;
            }
            int channels = record.getChannelCount();
            long due = (now - startMs) * record.getSampleRate() / 1000 - frames;
            int n = (int) Math.min(due, Math.min(sizeInBytes, buffer.remaining()) / (2 * channels));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            boolean muted = audio.isMicrophoneMute();
            for (int i = 0; i < n; i++, frames++) {
                short sample = muted ? 0 : (short) (8000 * Math.sin(2 * Math.PI * 440 * frames / record.getSampleRate()));
                for (int c = 0; c < channels; c++) {
                    buffer.putShort(sample);
                }
            }
            return n * 2 * channels;
        }
    }

    /** MediaCodec with the encoder's input surface. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        private static final Map<Surface, Codec> SURFACES = new ConcurrentHashMap<>();

        @RealObject
        private MediaCodec codec;
        private Surface surface;
        private int width;
        private int height;
        private int frameRate = 30;
        private long keyIntervalUs = 1000000;
        private long lastKeyUs = -1;

        /** The encoder whose input surface this is, or null. */
        static Codec of(Surface surface) {
            return surface == null ? null : SURFACES.get(surface);
        }

        @Override
        @Implementation(minSdk = 27)
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                        @ClassName("android.os.IHwBinder") Object descrambler, int flags) {
            for (int i = 0; i < keys.length; i++) {
                Object value = values[i];
                switch (keys[i]) {
                    case MediaFormat.KEY_WIDTH:
                        width = (Integer) value;
                        break;
                    case MediaFormat.KEY_HEIGHT:
                        height = (Integer) value;
                        break;
                    case MediaFormat.KEY_FRAME_RATE:
                        frameRate = ((Number) value).intValue();
                        break;
                    case MediaFormat.KEY_I_FRAME_INTERVAL:
                        keyIntervalUs = (long) (((Number) value).floatValue() * 1000000);
                        break;
                }
            }
            super.native_configure(keys, values, surface, crypto, descrambler, flags);
        }

        @Implementation
        protected Surface createInputSurface() {
            surface = new Surface();
            SURFACES.put(surface, this);
            return surface;
        }

        @Implementation
        protected synchronized void signalEndOfInputStream() {
            // On Android, a surface-fed encoder always receives the end of its stream. Here the
            // end-of-stream flag is queued only if an input buffer is free at that moment; with
            // none free, no end of stream is signalled.
            native_release();
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }

        @Implementation
        protected void native_release() {
            if (surface != null) {
                SURFACES.remove(surface);
            }
        }

        int frameRate() {
            return frameRate;
        }

        /**
         * A picture drawn into the input surface, which scales it to the encoder's size (nearest
         * pixel); the frame is dropped when the encoder has no free buffer.
         */
        synchronized void draw(Bitmap picture, long presentationTimeUs) {
            if (of(surface) != this) {
                return;
            }
            int pw = picture.getWidth();
            int ph = picture.getHeight();
            int[] argb = new int[pw * ph];
            picture.getPixels(argb, 0, pw, 0, 0, pw, ph);
            int w = width;
            int h = height;
            byte[] yuv = new byte[w * h * 3 / 2];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = argb[(y * ph / h) * pw + x * pw / w];
                    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        int uv = (y / 2) * (w / 2) + x / 2;
                        yuv[w * h + uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        yuv[w * h * 5 / 4 + uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
            int index = codec.dequeueInputBuffer(0);
            if (index < 0) {
                return;
            }
            codec.getInputBuffer(index).put(yuv);
            boolean key = lastKeyUs < 0 || presentationTimeUs - lastKeyUs >= keyIntervalUs;
            if (key) {
                lastKeyUs = presentationTimeUs;
            }
            codec.queueInputBuffer(index, 0, yuv.length, presentationTimeUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }
    }
}
