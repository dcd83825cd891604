/*
 * Hands a StoreProvider instance to native code through a static native entry point. The private
 * proxy owns a native handle and releases it once, either through destroy or when the object is
 * finalized.
 */
package com.lormerex.android.storeprovider;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeAccessor {
    public static native void onCreate(StoreProvider storeProviderInstance);

    private static final class CppProxy extends NativeAccessor
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet makes the release run once: only the first caller, whether destroy or
            // finalize and on any thread, sees false and calls nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);

    }
}
