/*
 * Receives an upload's progress as a percentage of the file's bytes.
 */
package com.lormerex.android.modules._360lesson.data;

public interface UploadProgress
{
    void onProgress(double rate);
}
