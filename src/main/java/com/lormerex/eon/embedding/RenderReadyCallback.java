/*
 * Passed to setRenderReadyCallback; onRenderReady receives a readiness flag.
 */
package com.lormerex.eon.embedding;

/**
 * Render ready callback.
 */
public abstract class RenderReadyCallback
{
    public abstract void onRenderReady(boolean isReady);
}
