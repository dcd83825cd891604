/*
 * Abstract hook that EONView hands to its bridge for auto-pause notifications.
 */
package com.lormerex.eon.embedding;

public abstract class AutoPauseCallback {
    public abstract void onAutoPause();
}
