/*
 * Declares the native onCreate that passes a system PlatformAccessor to native code. CppProxy
 * refuses a zero native pointer and releases its native object at most once.
 */
package com.lormerex.system;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeAccessor {
    public static native void onCreate(PlatformAccessor instance);

    private static final class CppProxy extends NativeAccessor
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
            // The atomic getAndSet lets only the first destroy, whether called directly or from
            // finalize, call nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

    }
}
