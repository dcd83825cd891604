/*
 * A single build target paired with its score.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class BuildGroup
{
    public BuildGroup()
    {
    }

    @SerializedName("target") public String Target;
    @SerializedName("score") public Float Score;
}
