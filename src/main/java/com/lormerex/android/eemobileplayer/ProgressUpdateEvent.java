/*
 * Holds one integer progress value to be passed along as an event.
 */
package com.lormerex.android.eemobileplayer;

public class ProgressUpdateEvent {
    public int value;

    public ProgressUpdateEvent(int value) {
        this.value = value;
    }
}
