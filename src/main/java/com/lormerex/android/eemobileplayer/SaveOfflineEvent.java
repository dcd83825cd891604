/*
 * Wraps one OfflineLesson so it can be passed along as a single event object.
 */
package com.lormerex.android.eemobileplayer;

import com.lormerex.android.Room.OfflineLesson;

public class SaveOfflineEvent {

    public OfflineLesson lesson;

    public SaveOfflineEvent(OfflineLesson lesson){
        this.lesson= lesson;
    }
}
