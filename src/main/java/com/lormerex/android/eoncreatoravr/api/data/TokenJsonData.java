/*
 * Gson-mapped token record that inherits _id from MongoData. Each field sits under its own
 * capitalized key.
 */
package com.lormerex.android.eoncreatoravr.api.data;

import com.google.gson.annotations.SerializedName;

public class TokenJsonData extends MongoData
{
    @SerializedName("Token")        public String Token;
    @SerializedName("SessionCode")  public String SessionCode;
    @SerializedName("SessionToken") public String SessionToken;
    @SerializedName("UserGUID")     public String UserGuid;
    @SerializedName("LoginEmail")   public String LoginEmail;
    /**
     * The key JSONVal holds its value as a plain string, and Gson does not parse it further.
     */
    @SerializedName("JSONVal")      public String JsonValue;
}
