/*
 * A pair of local and remote path strings.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class FileLocation
{
    public FileLocation()
    {
    }

    @SerializedName("local") public String Local;
    @SerializedName("remote") public String Remote;
}
