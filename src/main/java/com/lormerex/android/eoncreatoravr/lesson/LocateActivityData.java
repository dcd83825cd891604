/*
 * Locate activity payload, holding a time limit and a prompt text.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class LocateActivityData extends ActivityData
{
    public LocateActivityData()
    {
    }

    @SerializedName("timelimit") public Float Timelimit;
    @SerializedName("text") public String Text;
}
