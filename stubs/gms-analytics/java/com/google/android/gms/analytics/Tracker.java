/*
 * Stand-in for Google Analytics' tracker (see GoogleAnalytics): its parameters (tracking ID, screen
 * name) go with every hit it sends, which GoogleAnalytics records.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mParams = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mParams.put("&tid", trackingId);
    }

    public synchronized void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(mParams);
        sent.putAll(hit);
        mAnalytics.record(sent);
    }
}
