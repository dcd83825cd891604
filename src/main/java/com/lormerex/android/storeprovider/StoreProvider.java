package com.lormerex.android.storeprovider;

/**
 * In-app store handed to native code through NativeAccessor.onCreate; implemented by
 * StoreProviderImpl.
 */
public abstract class StoreProvider {
    public abstract void setupStore(String publicKey, SetupStoreResultHandler finishHandler);

    public abstract void shutdown();
}
