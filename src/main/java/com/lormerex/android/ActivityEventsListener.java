package com.lormerex.android;

import android.content.Intent;

/**
 * Receives the results of activities started by a module (e.g. the store's purchase flow). Returns
 * true when the result was the listener's own and has been handled.
 */
public interface ActivityEventsListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
