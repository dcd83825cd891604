package com.lormerex.android.analytics;

/**
 * Event analytics
 */

public abstract class GoogleAnalytics {

  /**
   * Send an event to google analytics
   * @param trackingID The tracking ID
   * @param name Event name
   */
  public abstract void sendEvent(String trackingID, String name);
}
