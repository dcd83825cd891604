/*
 * Abstract set of request events, plus a private CppProxy that forwards each event to native code
 * through a stored native pointer. The proxy frees its native side through destroy, called
 * directly or from finalize, and a flag limits that release to a single call.
 */
package com.lormerex.net;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpRequestCallback {
    public abstract void onAbort();
    public abstract void onAborted();
    public abstract void onContinue();
    public abstract void onResponse(HttpResponse response);
    public abstract void onError(String error);
    public abstract void onWriteComplete();

    private static final class CppProxy extends HttpRequestCallback
    {
        private final long nativeRef;
        /**
         * getAndSet ensures that only the first of any number of destroy calls, concurrent ones
         * included, sees false and calls nativeDestroy; every later call does nothing.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero pointer is refused up front, because every forwarding call would pass it to
            // native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        /**
         * Each override only forwards nativeRef and its arguments to the matching native method;
         * the event is handled entirely on the native side.
         */
        @Override
        public void onAbort()
        {
            native_onAbort(this.nativeRef);
        }
        private native void native_onAbort(long _nativeRef);

        @Override
        public void onAborted()
        {
            native_onAborted(this.nativeRef);
        }
        private native void native_onAborted(long _nativeRef);

        @Override
        public void onContinue()
        {
            native_onContinue(this.nativeRef);
        }
        private native void native_onContinue(long _nativeRef);

        @Override
        public void onResponse(HttpResponse response)
        {
            native_onResponse(this.nativeRef, response);
        }
        private native void native_onResponse(long _nativeRef, HttpResponse response);

        @Override
        public void onError(String error)
        {
            native_onError(this.nativeRef, error);
        }
        private native void native_onError(long _nativeRef, String error);

        @Override
        public void onWriteComplete()
        {
            native_onWriteComplete(this.nativeRef);
        }
        private native void native_onWriteComplete(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
