/*
 * Defines the callback pair for a product details query: it delivers either a list of
 * ProductDetails or an error string. The private CppProxy holds a non-zero native handle and sends
 * each callback to native code along with it. The handle is freed once, through destroy or
 * finalize.
 */
package com.lormerex.android.storeprovider;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class QueryProductDetailsResultHandler 
{
    public abstract void onQueryFinished(ArrayList<ProductDetails> list);
    public abstract void onQueryFailed(String error);

    private static final class CppProxy extends QueryProductDetailsResultHandler
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Construction fails on a zero handle, so a proxy never exists without a native peer.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet guards against a double release when destroy and finalize both run.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        public void onQueryFinished(ArrayList<ProductDetails> list)
        {
            native_onQueryFinished(this.nativeRef, list);
        }
        private native void native_onQueryFinished(long _nativeRef, ArrayList<ProductDetails> list);
        public void onQueryFailed(String error)
        {
            native_onQueryFailed(this.nativeRef, error);
        }
        private native void native_onQueryFailed(long _nativeRef, String error);
        private native void nativeDestroy(long nativeRef);

    }
}
