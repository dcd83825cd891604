/*
 * Abstract callback that receives a topic event by its name.
 */
package com.lormerex.eon.embedding;

public abstract class TopicEventCallback {
    public abstract void onEvent(String eventName);
}
