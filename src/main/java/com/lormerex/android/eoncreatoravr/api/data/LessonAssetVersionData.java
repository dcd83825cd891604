/*
 * Gson-mapped record describing one version of a lesson asset. JSON keys match the field names
 * exactly.
 */
package com.lormerex.android.eoncreatoravr.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class LessonAssetVersionData implements IGenericData
{
    @SerializedName("Id") public Integer Id;
    @SerializedName("VersionId") public Integer VersionId;
    @SerializedName("ContentId") public Integer ContentId;
    @SerializedName("LessonId") public Integer LessonId;
    @SerializedName("Type") public String Type;
    @SerializedName("Name") public String Name;
    @SerializedName("URL") public String URL;
    /**
     * Gson's built-in Calendar adapter reads this as an object with year, month, day, hour, minute
     * and second fields, not as a date string.
     */
    @SerializedName("DateCreated") public Calendar DateCreated;
    @SerializedName("Version") public Integer Version;
    @SerializedName("CreatedBy") public Integer CreatedBy;
    @SerializedName("Comments") public String Comments;
    @SerializedName("IsSelected") public Boolean IsSelected;
    @SerializedName("InstituteId") public Integer InstituteId;
}
