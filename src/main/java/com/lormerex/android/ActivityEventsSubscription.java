package com.lormerex.android;

/**
 * Implemented by the activities that host an EONView, which pass their activity results to every
 * subscribed listener until one handles it.
 */
public interface ActivityEventsSubscription {
    void subscribe(ActivityEventsListener listener);
}
