/*
 * Carries a lesson id, its institution id and whether that lesson is finished, all set once in the
 * constructor.
 */
package com.lormerex.android.eemobileplayer;

public class FinishEvent {

    public String lessonId;
    public String institutionId;
    public boolean isFinished;

    public FinishEvent(boolean finished, String lessonId, String institutionId) {
        this.isFinished = finished;
        this.lessonId = lessonId;
        this.institutionId = institutionId;
    }
}
