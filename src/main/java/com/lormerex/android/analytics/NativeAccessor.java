/*
 * Bridges to native code: onCreate hands a GoogleAnalytics implementation to the native side, and
 * CppProxy wraps a nonzero native handle that is freed at most once.
 */
package com.lormerex.android.analytics;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Allows C++/Java bridge
 */
public abstract class NativeAccessor {
    public static native void onCreate(GoogleAnalytics impl);

    private static final class CppProxy extends NativeAccessor {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet lets only the first of destroy or finalize reach nativeDestroy, even when
            // they run on different threads.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long native_ref);
    }
}
