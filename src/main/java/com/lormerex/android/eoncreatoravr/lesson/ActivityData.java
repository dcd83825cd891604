/*
 * Base payload for every activity type, holding a camera view and a target string.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class ActivityData
{
    public ActivityData()
    {
    }

    @SerializedName("view") public ActivityViewData View;
    @SerializedName("target") public String Target;
}
