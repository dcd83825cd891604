/*
 * Defines the callback pair for a single purchase: it reports either the TransactionDetails of the
 * finished purchase or an error string. The private CppProxy carries a non-zero native handle and
 * forwards each callback to a native method along with that handle. Its release goes through an
 * atomic flag, so the handle is freed once.
 */
package com.lormerex.android.storeprovider;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PurchaseProductResultHandler 
{
    public abstract void onPurchaseFinished(TransactionDetails transactionDetails);
    public abstract void onPurchaseFailed(String error);

    private static final class CppProxy extends PurchaseProductResultHandler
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
            boolean destroyed = this.destroyed.getAndSet(true);
            // Whether destroy runs first or finalize does, only the call that flips the flag from
            // false reaches nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Releasing here covers proxies dropped without an explicit destroy; super.finalize
            // runs after the release.
            destroy();
            super.finalize();
        }
        public void onPurchaseFinished(TransactionDetails transactionDetails)
        {
            native_onPurchaseFinished(this.nativeRef, transactionDetails);
        }
        private native void native_onPurchaseFinished(long _nativeRef, TransactionDetails transactionDetails);
        public void onPurchaseFailed(String error)
        {
            native_onPurchaseFailed(this.nativeRef, error);
        }
        private native void native_onPurchaseFailed(long _nativeRef, String error);
        private native void nativeDestroy(long nativeRef);

    }
}
