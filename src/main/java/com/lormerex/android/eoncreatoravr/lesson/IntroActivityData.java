/*
 * Introduction payload offering narration, a video, or a YouTube string.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class IntroActivityData extends ActivityData
{
    public IntroActivityData()
    {
    }

    @SerializedName("narration") public NarrationData Narration;
    @SerializedName("video") public VideoData Video;
    @SerializedName("youtube") public String YouTube;
}
