package com.lormerex.android.modules.screenrecord.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /** The device's encoders that take the given MIME type, in the order the system lists them. */
    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        List<MediaCodecInfo> encoders = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    encoders.add(info);
                    break;
                }
            }
        }
        return encoders.toArray(new MediaCodecInfo[0]);
    }

    /**
     * Reads "Profile-Level" named by the CodecProfileLevel constants, e.g.
     * "AVCProfileMain-AVCLevel41"; null when either name is not a constant.
     */
    public static MediaCodecInfo.CodecProfileLevel toProfileLevel(String str) {
        String[] names = str.split("-");
        if (names.length != 2) {
            return null;
        }
        try {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.class.getField(names[0]).getInt(null);
            level.level = MediaCodecInfo.CodecProfileLevel.class.getField(names[1]).getInt(null);
            return level;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
