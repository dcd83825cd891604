/*
 * Base class carrying the "_id" string key for its subclasses.
 */
package com.lormerex.android.eoncreatoravr.api.data;

import com.google.gson.annotations.SerializedName;

public class MongoData implements IGenericData
{
    //mongo
    @SerializedName("_id")  public String _id;
}
