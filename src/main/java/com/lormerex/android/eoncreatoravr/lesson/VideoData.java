/*
 * Video reference holding a URL and a 360-degree flag.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class VideoData
{
    @SerializedName("url") public String Url;
    @SerializedName("is360") public Boolean Is360;
}
