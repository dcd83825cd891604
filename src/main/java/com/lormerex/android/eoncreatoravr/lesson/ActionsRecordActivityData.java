/*
 * Activity payload for a recorded action sequence, holding a duration and two file locations.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class ActionsRecordActivityData extends ActivityData
{
    public ActionsRecordActivityData()
    {
    }


    @SerializedName("duration")     public Float Duration;
    @SerializedName("record")       public FileLocation Record;
    @SerializedName("narration")    public FileLocation Narration;
}
