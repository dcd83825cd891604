/*
 * Abstract receiver of response body events (binary or text chunks, an end marker or an error),
 * plus a private CppProxy that forwards each event to native code through a stored pointer.
 */
package com.lormerex.net;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpResponseCallback {
    
    public abstract void onBinaryData(byte[] data);
    public abstract void onStringData(String data);
    public abstract void onEnd();
    public abstract void onError(String error);

    private static final class CppProxy extends HttpResponseCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero pointer is refused, so every proxy that exists holds a nonzero native
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first destroy call, whether direct or from finalize, free
            // the native object; repeated calls do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        /**
         * Each override forwards only nativeRef and its argument; no state is kept on the Java
         * side.
         */
        @Override
        public void onBinaryData(byte[] data)
        {
            native_onBinaryData(this.nativeRef, data);
        }
        private native void native_onBinaryData(long _nativeRef, byte[] data);

        @Override
        public void onStringData(String data)
        {
            native_onStringData(this.nativeRef, data);
        }
        private native void native_onStringData(long _nativeRef, String data);

        @Override
        public void onEnd()
        {
            native_onEnd(this.nativeRef);
        }
        private native void native_onEnd(long _nativeRef);

        @Override
        public void onError(String error)
        {
            native_onError(this.nativeRef, error);
        }
        private native void native_onError(long _nativeRef, String error);

        private native void nativeDestroy(long nativeRef);
    }
}
