/*
 * Abstract base giving every request parameter class a serialized "Process" string.
 */
package com.lormerex.android.eoncreatoravr.api.params;

import com.google.gson.annotations.SerializedName;

public abstract class GenericProcedure
{
    @SerializedName("Process") public String Process;
}
