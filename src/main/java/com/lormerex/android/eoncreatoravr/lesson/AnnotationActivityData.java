/*
 * Annotation activity payload, with an optional annotation, narration, video and YouTube string.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class AnnotationActivityData extends ActivityData
{
    public AnnotationActivityData()
    {
    }

    @SerializedName("annotation") public Annotation Annotation;
    @SerializedName("narration") public NarrationData Narration;
    @SerializedName("video") public VideoData Video;
    @SerializedName("youtube") public String YouTube;
}
