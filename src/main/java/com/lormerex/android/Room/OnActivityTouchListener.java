/*
 * Contract for handing a raw MotionEvent touch event to a listener.
 */
package com.lormerex.android.Room;

import android.view.MotionEvent;

public interface OnActivityTouchListener {
    void getTouchCoordinates(MotionEvent ev);
}
