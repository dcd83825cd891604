/*
 * Reports the boolean outcome of bridge load, unload, start and stop.
 */
package com.lormerex.eon.embedding;

/**
 * Runtime result callback.
 */
public abstract class RuntimeResultCallback
{
    public abstract void onResult(boolean result);
}
