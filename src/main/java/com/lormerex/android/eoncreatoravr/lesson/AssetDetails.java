/*
 * An asset entry extended with an order value, a display name and two location strings.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class AssetDetails extends Asset
{
    /**
     * This key is capitalized, unlike the camelCase keys around it.
     */
    @SerializedName("Sequence") public Integer Sequence;
    @SerializedName("displayName") public String DisplayName;

    @SerializedName("uri") public String Uri;
    @SerializedName("url") public String Url;
}
