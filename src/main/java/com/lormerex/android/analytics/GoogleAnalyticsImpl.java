/*
 * Sends each event to Google Analytics as a screen-view hit whose screen name is the event name.
 * Every call starts its own thread, which lazily builds one Tracker from the stored context and
 * reuses it for all later events.
 */
package com.lormerex.android.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google event analytics
 */

public class GoogleAnalyticsImpl extends GoogleAnalytics {

  private static final String LOGTAG = "EON.Java";

  private Context context;
  private Tracker tracker;

  /**
   * Create the analytics engine
   * @param context The context
   */
  public GoogleAnalyticsImpl(Context context)
  {
    this.context = context;
  }

  @Override
  public void sendEvent(final String trackingID, final String name)
  {
    new Thread() {
      @Override
      public void run()
      {
        synchronized (GoogleAnalyticsImpl.this) {
          if(tracker == null) {
            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
            // The tracker is created only once, under the instance lock, so the tracking ID passed
            // on the first call is the one kept for all later events.
            tracker = analytics.newTracker(trackingID);
          }
        }

        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d(LOGTAG, "sendEvent '"+name+"' with trackingID '"+trackingID+"'");
      }
    }.start();
  }
}
