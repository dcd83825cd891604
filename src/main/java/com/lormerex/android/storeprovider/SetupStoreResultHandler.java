/*
 * Defines the callbacks for store setup: success delivers a ready Store, failure delivers an error
 * string. The private CppProxy forwards both callbacks to native methods with its non-zero native
 * handle. It frees that handle once, guarded by an atomic flag, through destroy or finalization.
 */
package com.lormerex.android.storeprovider;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SetupStoreResultHandler 
{
    public abstract void onSetupFinished(Store store);
    public abstract void onSetupFailed(String error);

    private static final class CppProxy extends SetupStoreResultHandler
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
            // Only the first of destroy or finalize sees the flag unset and calls nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        public void onSetupFinished(Store store)
        {
            // The Store object itself goes to native code, which can then issue queries and
            // purchases on it.
            native_onSetupFinished(this.nativeRef, store);
        }
        private native void native_onSetupFinished(long _nativeRef, Store store);
        public void onSetupFailed(String error)
        {
            native_onSetupFailed(this.nativeRef, error);
        }
        private native void native_onSetupFailed(long _nativeRef, String error);
        private native void nativeDestroy(long nativeRef);

    }
}
