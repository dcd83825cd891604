/*
 * Declares the native entry that receives the location provider, and a private proxy that holds a
 * nonzero native reference and releases it once, either on destroy or when the proxy is finalized.
 */
package com.lormerex.android.location;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Java end of a native binding. onCreate hands the location provider to native code.
 */
public abstract class NativeAccessor {
    public static native void onCreate(LocationProvider impl);

    private static final class CppProxy extends NativeAccessor {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy() {
            // getAndSet makes the native release run only once, even when destroy is called again
            // or the finalizer follows an explicit call.
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
    }
}
