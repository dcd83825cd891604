/*
 * Result of a single upload: the public URL on success, or an error signal.
 */
package com.lormerex.android.modules._360lesson.data;

public interface UploadCallback{
    void onComplete(String url);

    void onError();
}
