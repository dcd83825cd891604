/*
 * Abstract callback that receives an update carrying a frames-per-second value.
 */
package com.lormerex.eon.embedding;

public abstract class UpdateCallback {
    public abstract void onUpdate(double fps);
}
