/*
 * Request parameters for an asset-version operation, sent together with the inherited Process
 * field. Gson includes superclass fields when serializing. The default Gson used by
 * GsonConverterFactory.create() drops null fields, so unset members are simply left out of the
 * request body.
 */
package com.lormerex.android.eoncreatoravr.api.params;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class AdminMaintainLessonAssetVersion extends GenericProcedure
{
    @SerializedName("Id")           public Integer Id;
    @SerializedName("VersionId")    public Integer VersionId;
    @SerializedName("ContentId")    public Integer ContentId;
    @SerializedName("LessonId")     public Integer LessonId;
    @SerializedName("PlatformId")   public Integer PlatformId;
    @SerializedName("Name")         public String Name;
    /**
     * Serialized by Gson's Calendar adapter as a nested object of date parts, not as a string.
     */
    @SerializedName("DateCreated")  public Calendar DateCreated;
    @SerializedName("Version")      public Integer Version;
    @SerializedName("CreatedBy")    public Integer CreatedBy;
    @SerializedName("Comments")     public String Comments;
}
