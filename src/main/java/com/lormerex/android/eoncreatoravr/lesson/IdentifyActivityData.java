/*
 * Identify activity payload, holding a time limit and a prompt text.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class IdentifyActivityData extends ActivityData
{
    public IdentifyActivityData()
    {
    }

    @SerializedName("timelimit") public Float Timelimit;
    @SerializedName("text") public String Text;
}
