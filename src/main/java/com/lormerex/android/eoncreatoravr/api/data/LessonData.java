/*
 * Gson-mapped lesson record returned by the API. Every field is a boxed type, so a key absent from
 * the response leaves null rather than 0 or false. Gson matches only on the @SerializedName key,
 * so a Java field can be renamed freely, but the annotation value must stay as it is.
 */
package com.lormerex.android.eoncreatoravr.api.data;

import com.google.gson.annotations.SerializedName;

public class LessonData implements IGenericData
{
    /**
     * Keys ending in "ID" map to fields ending in "Id", so JSON case differs from Java case here.
     */
    @SerializedName("CourseID")                 public Integer CourseId;
    @SerializedName("AuditID")                  public Integer AuditId;
    @SerializedName("ContentID")                public Integer ContentId;
    @SerializedName("LessonID")                 public Integer LessonId;
    @SerializedName("InfoLink")                 public String InfoLink;
    @SerializedName("GradeID")                  public Integer GradeId;
    @SerializedName("Grade")                    public String Grade;
    /**
     * The key is FileName, while the field is spelled Filename.
     */
    @SerializedName("FileName")                 public String Filename;
    @SerializedName("Email")                    public String Email;
    @SerializedName("LoginName")                public String LoginName;
    @SerializedName("UserGUID")                 public String UserGuid;
    @SerializedName("FullName")                 public String FullName;
    /**
     * This field is a String, while ContentReferenceInstituteId is an Integer, so the two cannot
     * be compared directly.
     */
    @SerializedName("InstitutionID")            public String InstitutionId;
    @SerializedName("URL")                      public String Url;
    @SerializedName("IsOrganizer")              public Boolean IsOrganizer;
    @SerializedName("MarkAsFound")              public Boolean MarkAsFound;
    @SerializedName("HasRecording")             public Boolean HasRecording;
    @SerializedName("ContentRefInstituteId")    public Integer ContentReferenceInstituteId;
    @SerializedName("Keywords")                 public String Keywords;
    @SerializedName("Comments")                 public String Comments;
    @SerializedName("ThumbNails")               public String Thumbnails;
    @SerializedName("ContentFiles")             public String ContentFiles;
    @SerializedName("Stereo")                   public Boolean Stereo;
    @SerializedName("AR")                       public Boolean AR;
    @SerializedName("IsPublic")                 public Boolean IsPublic;
    @SerializedName("LessonObjective")          public String LessonObjective;
    @SerializedName("Categories")               public String Categories;
    @SerializedName("Name")                     public String Name;
    /**
     * Both date fields stay raw strings, and no date parsing happens during deserialization.
     */
    @SerializedName("DateCreated")              public String DateCreated;
    @SerializedName("ModifiedDate")             public String ModifiedDate;
    @SerializedName("IsDeleted")                public Boolean IsDeleted;
    @SerializedName("UserID")                   public Integer UserId;
    @SerializedName("LicenseID")                public Integer LicenseId;
    @SerializedName("LicenseName")              public String LicenseName;
    /**
     * Numeric code whose values 1 to 4 line up with the LESSONTYPE_* constants and the LessonType
     * ordinals.
     */
    @SerializedName("LessonType")               public Integer LessonType;
    @SerializedName("RotationLock")             public Integer RotationLock;
    /**
     * The JSON key is "AuditData" and the field is AuditDate, so renaming the field is safe, but
     * changing the key breaks the mapping.
     */
    @SerializedName("AuditData")                public String AuditDate;
    @SerializedName("Status")                   public String Status;
    @SerializedName("Simulation")               public String Simulation;
    @SerializedName("VROrbit")                  public Boolean VROrbit;
    @SerializedName("Orbit")                    public Boolean Orbit;
    @SerializedName("CreateMode")               public Integer CreateMode;
    @SerializedName("Environment")              public String Environment;
    /**
     * The short key VTLiteEnv maps to the long field name VirtualTrainerLiteEnvironment.
     */
    @SerializedName("VTLiteEnv")                public Integer VirtualTrainerLiteEnvironment;
    @SerializedName("DisableInjection")         public Boolean DisableInjection;
    @SerializedName("EstimatedTime")            public Integer EstimatedTime;
    @SerializedName("FileSize")                 public Integer FileSize;
    @SerializedName("IsDesignMode")             public Boolean IsDesignMode;
    @SerializedName("MultiUserRegionCode")      public String MultiUserRegionCode;
    @SerializedName("RoomCode")                 public String RoomCode;
}
