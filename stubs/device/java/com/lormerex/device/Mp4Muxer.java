/*
 * Shadows MediaMuxer with a writer that builds the MP4 in place. nativeSetup opens a channel on
 * the descriptor and keys the file's state by the native id. Samples go straight into the mdat,
 * and only their offset, size, time and flags are kept. nativeStop patches the mdat size, appends
 * moov and drops the state kept for that id.
 */
package com.lormerex.device;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the phone stand-in: the MP4 writer behind MediaMuxer (Robolectric's only appends the
 * sample bytes to the file). start() writes ftyp and opens an mdat; each sample is appended as it
 * comes; stop() closes the mdat and writes the moov box: one track per added format (H.264 as
 * avc1 with avcC from csd-0/csd-1, AAC as mp4a with esds from csd-0), times in microseconds, each
 * sample its own chunk, key frames in stss.
 */
@Implements(MediaMuxer.class)
public class Mp4Muxer extends ShadowMediaMuxer {
    private static final Map<Long, Mp4> FILES = new ConcurrentHashMap<>();

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
        long id = ShadowMediaMuxer.nativeSetup(fd, format);
        FILES.put(id, new Mp4(new FileOutputStream(fd).getChannel()));
        return id;
    }

    @Implementation
    protected static int nativeAddTrack(long id, String[] keys, Object[] values) {
        Map<String, Object> format = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            format.put(keys[i], values[i]);
        }
        List<Track> tracks = FILES.get(id).tracks;
        tracks.add(new Track(format));
        return tracks.size() - 1;
    }

    @Implementation
    protected static void nativeStart(long id) throws IOException {
        Mp4 mp4 = FILES.get(id);
        mp4.out.write(ByteBuffer.wrap(box("ftyp", text("isom"), ints(0x200), text("isomiso2avc1mp41"))));
        mp4.mdat = mp4.out.position();
        mp4.out.write(ByteBuffer.wrap(box("mdat")));
    }

    @Implementation
    protected static void nativeWriteSampleData(long id, int track, ByteBuffer buffer, int offset, int size, long presentationTimeUs, int flags) {
        Mp4 mp4 = FILES.get(id);
        ByteBuffer data = buffer.duplicate();
        data.limit(offset + size).position(offset);
        try {
            long at = mp4.out.position();
            while (data.hasRemaining()) {
                mp4.out.write(data);
            }
            mp4.tracks.get(track).samples.add(new long[]{at, size, presentationTimeUs, flags});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected static void nativeStop(long id) {
        Mp4 mp4 = FILES.remove(id);
        try {
            long end = mp4.out.position();
            mp4.out.write(ByteBuffer.wrap(ints((int) (end - mp4.mdat))), mp4.mdat);
            mp4.out.position(end);
            mp4.out.write(ByteBuffer.wrap(mp4.moov()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowMediaMuxer.nativeStop(id);
    }

    private static final class Mp4 {
        final FileChannel out;
        final List<Track> tracks = new ArrayList<>();
        long mdat;

        Mp4(FileChannel out) {
            this.out = out;
        }

        byte[] moov() {
            List<byte[]> boxes = new ArrayList<>();
            long durationMs = 0;
            for (int i = 0; i < tracks.size(); i++) {
                boxes.add(tracks.get(i).trak(i + 1));
                durationMs = Math.max(durationMs, tracks.get(i).duration() / 1000);
            }
            boxes.add(0, box("mvhd", ints(0, 0, 0, 1000, (int) durationMs, 0x10000), shorts(0x100, 0), ints(0, 0),
                    matrix(), ints(0, 0, 0, 0, 0, 0, tracks.size() + 1)));
            return box("moov", boxes.toArray(new byte[0][]));
        }
    }

    private static final class Track {
        final Map<String, Object> format;
        final List<long[]> samples = new ArrayList<>();

        Track(Map<String, Object> format) {
            this.format = format;
        }

        boolean video() {
            return String.valueOf(format.get("mime")).startsWith("video/");
        }

        int number(String key) {
            return format.get(key) instanceof Integer ? (Integer) format.get(key) : 0;
        }

        long delta(int i) {
            // Each sample lasts until the next one's time. The last sample repeats the previous
            // gap, and a lone sample lasts 0. So times 0, 33333 and 66666 µs give 33333 each, a
            // 99999 µs track, and 99 ms in mvhd.
            int next = i + 1 < samples.size() ? i + 1 : i;
            int prev = next - 1;
            return prev < 0 ? 0 : Math.max(0, samples.get(next)[2] - samples.get(prev)[2]);
        }

        long duration() {
            long sum = 0;
            for (int i = 0; i < samples.size(); i++) {
                sum += delta(i);
            }
            return sum;
        }

        byte[] trak(int id) {
            int n = samples.size();
            ByteArrayOutputStream times = new ByteArrayOutputStream();
            ByteArrayOutputStream sizes = new ByteArrayOutputStream();
            ByteArrayOutputStream offsets = new ByteArrayOutputStream();
            ByteArrayOutputStream keys = new ByteArrayOutputStream();
            int keyCount = 0;
            for (int i = 0; i < n; i++) {
                long[] s = samples.get(i);
                times.writeBytes(ints(1, (int) delta(i)));
                sizes.writeBytes(ints((int) s[1]));
                offsets.writeBytes(ints((int) s[0]));
                if ((s[3] & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    keys.writeBytes(ints(i + 1));
                    keyCount++;
                }
            }
            boolean video = video();
            // Any video/ mime is written as avc1 and any other track as mp4a, taking csd-0 and
            // csd-1 as given. The platform muxer instead writes other codecs, such as HEVC as
            // hvc1, under their own sample entries.
            byte[] stbl = box("stbl",
                    box("stsd", ints(0, 1), video ? avc1() : mp4a()),
                    box("stts", ints(0, n), times.toByteArray()),
                    video ? box("stss", ints(0, keyCount), keys.toByteArray()) : new byte[0],
                    box("stsc", ints(0, 1, 1, 1, 1)),
                    box("stsz", ints(0, 0, n), sizes.toByteArray()),
                    box("stco", ints(0, n), offsets.toByteArray()));
            int duration = (int) duration();
            return box("trak",
                    box("tkhd", ints(3, 0, 0, id, 0, duration / 1000, 0, 0), shorts(0, 0, video ? 0 : 0x100, 0), matrix(),
                            ints(number("width") << 16, number("height") << 16)),
                    box("mdia",
                            box("mdhd", ints(0, 0, 0, 1000000, duration), shorts(0x55c4, 0)),
                            box("hdlr", ints(0, 0), text(video ? "vide" : "soun"), ints(0, 0, 0), text(video ? "VideoHandle\0" : "SoundHandle\0")),
                            box("minf",
                                    video ? box("vmhd", ints(1, 0, 0)) : box("smhd", ints(0, 0)),
                                    box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))),
                                    stbl)));
        }

        private byte[] avc1() {
            byte[] sps = nal("csd-0");
            byte[] pps = nal("csd-1");
            byte[] avcC = box("avcC", bytes(1, sps[1], sps[2], sps[3], 0xff, 0xe1), shorts(sps.length), sps,
                    bytes(1), shorts(pps.length), pps);
            return box("avc1", ints(0), shorts(0, 1), ints(0, 0, 0, 0), shorts(number("width"), number("height")),
                    ints(0x480000, 0x480000, 0), shorts(1), new byte[32], shorts(0x18, 0xffff), avcC);
        }

        private byte[] mp4a() {
            byte[] config = nal("csd-0");
            byte[] decoderConfig = concat(bytes(0x40, 0x15, 0, 0, 0), ints(0, number("bitrate")), bytes(5, config.length), config);
            byte[] es = concat(shorts(0), bytes(0, 4, decoderConfig.length), decoderConfig, bytes(6, 1, 2));
            return box("mp4a", ints(0), shorts(0, 1), ints(0, 0), shorts(number("channel-count"), 16, 0, 0),
                    ints(number("sample-rate") << 16), box("esds", ints(0), bytes(3, es.length), es));
        }

        /** The codec data under key, without an Annex B start code. */
        private byte[] nal(String key) {
            ByteBuffer data = ((ByteBuffer) format.get(key)).duplicate();
            data.rewind();
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            int skip = bytes.length > 4 && bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 1 ? 4 : 0;
            return java.util.Arrays.copyOfRange(bytes, skip, bytes.length);
        }
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(ints(8 + body.length), text(type), body);
    }

    private static byte[] matrix() {
        return ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] ints(int... values) {
        ByteBuffer out = ByteBuffer.allocate(4 * values.length);
        for (int v : values) {
            out.putInt(v);
        }
        return out.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer out = ByteBuffer.allocate(2 * values.length);
        for (int v : values) {
            out.putShort((short) v);
        }
        return out.array();
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
