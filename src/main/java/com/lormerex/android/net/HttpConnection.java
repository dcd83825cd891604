package com.lormerex.android.net;

/**
 * One HTTP GET made by HttpConnectionFactory.createHttpConnection; implemented by
 * HttpConnectionImpl.
 */
public abstract class HttpConnection {
    public abstract void disconnect();

    public abstract int getResponseCode();

    public abstract byte[] readData(HttpConnectionProgress cb);

    /**
     * Returns the path of the downloaded file.
     */
    public abstract String downloadToCache(HttpConnectionProgress cb);

    public abstract void downloadToFile(String path, HttpConnectionProgress cb);

    /**
     * Milliseconds the last read took, or -1 before a read has finished.
     */
    public abstract long getLoadTime();
}
