package com.lormerex.android.location;

/**
 * Base type of the location provider passed to native code through NativeAccessor.onCreate;
 * implemented by LocationProviderImpl.
 */
public abstract class LocationProvider {
}
