/*
 * Callback for the lesson JSON save: final result plus status-string updates.
 */
package com.lormerex.android.modules._360lesson.data;

public interface JsonUploadComplete
{
    void onComplete(boolean isFail, int lessonId, String url);
    void onStatus(int status);
}
