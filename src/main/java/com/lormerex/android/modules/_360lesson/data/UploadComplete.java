/*
 * Per-image reports from the image upload chain: the start of each upload, then its result.
 */
package com.lormerex.android.modules._360lesson.data;

public interface UploadComplete
{
    void onComplete(boolean isFail, _360ImageModel imageModel, int index);
    void uploadOriginalStarted(int index);
    void uploadThumbnailStarted(int index);

}
