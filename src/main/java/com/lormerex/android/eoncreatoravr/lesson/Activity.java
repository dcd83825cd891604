/*
 * One lesson step that binds an asset, a type tag, a title and a score to its type-specific data.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class Activity
{
    public Activity()
    {
    }

    /**
     * Gson maps enum constants by name by default, so a type string matching no constant reads as
     * null.
     */
    public enum ActivityType
    {
        Introduction,
        Annotation,
        Build,
        Locate,
        Identify,
        Quiz,
        ActionsRecord
    }


    // json members
    @SerializedName("asset")    public Asset Asset;
    /**
     * Declared as the base class, so a plain Gson read fills only the view and target fields,
     * never a subclass.
     */
    @SerializedName("data")     public ActivityData Data;
    @SerializedName("type")     public ActivityType Type;
    @SerializedName("id")       public String Id;
    @SerializedName("title")    public String Title;
    @SerializedName("score")    public Float Score;
}
