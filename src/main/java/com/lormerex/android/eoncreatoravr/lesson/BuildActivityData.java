/*
 * Build activity payload made of a time limit and a list of target-and-score groups.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuildActivityData extends ActivityData
{
    public BuildActivityData()
    {
    }

    @SerializedName("timelimit") public Float Timelimit;
    /**
     * No default value, so this is null when the key is absent.
     */
    @SerializedName("groups") public List<BuildGroup> Groups;
}
