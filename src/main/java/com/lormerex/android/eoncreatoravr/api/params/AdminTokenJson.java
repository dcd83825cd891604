/*
 * Request parameters that repeat the TokenJsonData fields at the top level, plus the inherited
 * Process field.
 */
package com.lormerex.android.eoncreatoravr.api.params;

import com.lormerex.android.eoncreatoravr.api.data.TokenJsonData;
import com.google.gson.annotations.SerializedName;

public class AdminTokenJson extends GenericProcedure
{
    @SerializedName("Token")        public String Token;
    @SerializedName("SessionCode")  public String SessionCode;
    @SerializedName("SessionToken") public String SessionToken;
    @SerializedName("UserGUID")     public String UserGuid;
    @SerializedName("LoginEmail")   public String LoginEmail;
    @SerializedName("JSONVal")      public String JsonValue;

    /**
     * Serialized as a nested object that also carries the "_id" key inherited by TokenJsonData.
     */
    @SerializedName("Filter") public TokenJsonData Filter;
}
