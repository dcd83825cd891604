/*
 * Callback that reports download progress and returns a response. HttpConnectionImpl.readData
 * calls it after each read and stops when it returns PROGRESSCANCEL. CppProxy implements it by
 * forwarding each call to native code through a nonzero handle, and destroy releases that handle
 * at most once.
 */
package com.lormerex.android.net;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpConnectionProgress {
    /**
     * bytesTotal is -1 when the length is unknown.
     */
    public abstract HttpConnectionProgressResponse progress(long bytesRead, long bytesTotal);

    private static final class CppProxy extends HttpConnectionProgress
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        @Override
        public HttpConnectionProgressResponse progress(long bytesRead, long bytesTotal)
        {
            // Passes the stored handle back so native code can find the object that receives this
            // callback.
            return native_progress(this.nativeRef, bytesRead, bytesTotal);
        }
        private native HttpConnectionProgressResponse native_progress(long _nativeRef, long bytesRead, long bytesTotal);
    }
}
