/*
 * Holds the camera transform used to view an activity.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class ActivityViewData
{
    public ActivityViewData()
    {
    }

    @SerializedName("camera") public Transform Camera;
}
