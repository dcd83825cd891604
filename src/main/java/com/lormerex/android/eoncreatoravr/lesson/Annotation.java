/*
 * A labelled point with an owner and an asset, carrying its own nested list of activities.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Annotation
{
    public Annotation()
    {
    }

    @SerializedName("id")       public String Id;
    @SerializedName("title")    public String Title;
    /**
     * Starts as an empty list; the 3 is only the initial capacity. Gson replaces it when the key
     * is present, otherwise it stays empty.
     */
    @SerializedName("position") public List<Float> Position = new ArrayList<>(3);
    @SerializedName("owner")    public String Owner;
    @SerializedName("asset")    public Asset Asset;
    /**
     * The JSON key is the singular "activity", although it holds a list.
     */
    @SerializedName("activity") public List<Activity> Activities = new ArrayList<>();
}
