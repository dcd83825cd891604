package com.lormerex.android.eoncreatoravr.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A profile photo upload: the user's GUID, the image as Base64 and the file's name.
 */
public class ProfileImage
{
    @SerializedName("Id")       public String id;
    @SerializedName("Stream")   public String stream;
    @SerializedName("Time")     public Long time;
    @SerializedName("FileName") public String fileName;
}
