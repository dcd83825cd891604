package com.lormerex.android.net;

/**
 * Answer of HttpConnectionProgress.progress: go on reading or stop.
 */
public enum HttpConnectionProgressResponse {
    PROGRESSOK,
    PROGRESSCANCEL
}
