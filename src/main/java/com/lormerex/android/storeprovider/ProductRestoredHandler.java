/*
 * Defines the callback pair for restoring purchases: a restore ends with either a list of
 * TransactionDetails or an error string. The private CppProxy implements both callbacks by passing
 * its stored native handle and the arguments to native methods. It frees that handle once, through
 * destroy or finalization.
 */
package com.lormerex.android.storeprovider;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductRestoredHandler 
{
    public abstract void onRestoreFinished(ArrayList<TransactionDetails> transactions);
    public abstract void onRestoreFailed(String error);

    private static final class CppProxy extends ProductRestoredHandler
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so every forwarded call and nativeDestroy get a
            // non-zero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // The atomic flag lets destroy be called again, or race with finalize, and
            // nativeDestroy still runs once.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        public void onRestoreFinished(ArrayList<TransactionDetails> transactions)
        {
            native_onRestoreFinished(this.nativeRef, transactions);
        }
        private native void native_onRestoreFinished(long _nativeRef, ArrayList<TransactionDetails> transactions);
        public void onRestoreFailed(String error)
        {
            native_onRestoreFailed(this.nativeRef, error);
        }
        private native void native_onRestoreFailed(long _nativeRef, String error);
        private native void nativeDestroy(long nativeRef);

    }
}
