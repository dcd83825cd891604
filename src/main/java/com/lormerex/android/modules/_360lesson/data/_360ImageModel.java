/*
 * One 360 image: its local file paths, plus the asset id, storage keys and URLs that the upload
 * task fills in.
 */
package com.lormerex.android.modules._360lesson.data;

public class _360ImageModel
{
    public String assetId = null;
    public String name = null;
    public String path = null;
    public String thumbnailPath = null;

    public String url = null;
    public String thumbnailUrl = null;

    public String s3Path = null;
    public String s3ThumbnailPath = null;
}
