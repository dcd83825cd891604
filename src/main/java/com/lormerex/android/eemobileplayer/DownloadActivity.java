package com.lormerex.android.eemobileplayer;

/**
 * Names of the extras that carry a downloaded lesson to the viewer.
 */
public class DownloadActivity {
    public static final String EXTENDED_DATA_PROGRESS = "com.lormerex.android.eemobileplayer.EXTENDED_DATA_PROGRESS";
    public static final String EXTENDED_DATA_CACHE_LESSON_PATH = "com.lormerex.android.eemobileplayer.EXTENDED_DATA_CACHE_LESSON_PATH";
    public static final String EXTENDED_DATA_CONTENT_URL = "com.lormerex.android.eemobileplayer.EXTENDED_DATA_CONTENT_URL";
}
