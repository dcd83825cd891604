/*
 * Java side of a native bridge. onCreate hands an HttpConnectionFactory to native code, and the
 * private CppProxy wraps a nonzero native handle that is released once.
 */
package com.lormerex.android.net;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpConnectionNativeAccessor {
    public static native void onCreate(HttpConnectionFactory factory);

    private static final class CppProxy extends HttpConnectionNativeAccessor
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
            // getAndSet makes destroy idempotent, so only the first call, whether explicit or from
            // finalize, reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

    }
}
