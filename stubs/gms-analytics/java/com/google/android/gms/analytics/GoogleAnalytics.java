/*
 * Stand-in for Google (Universal) Analytics (play-services-analytics; the service is shut down and
 * its only served build conflicts with Play services 18): only what the app calls. Nothing leaves
 * the device: the hits its trackers send are kept here, one instance per application.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new GoogleAnalytics(application);
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** The hits sent so far, oldest first: parameter ("&t" hit type, "&tid", "&cd" screen) to value. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }

    synchronized void record(Map<String, String> hit) {
        mHits.add(hit);
    }
}
