/*
 * Position and orientation lists used as a camera transform.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Transform
{
    public Transform()
    {
    }

    @SerializedName("position") public List<Float> Position = new ArrayList<>(3);
    /**
     * Starts empty, and only the capacity is 3; this field name is lowercase, unlike Position.
     */
    @SerializedName("orientation") public List<Float> orientation = new ArrayList<>(3);
}
