/*
 * A reference to an asset, made of an id, a kind and an owning institution.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class Asset
{
    public Asset()
    {
    }

    /**
     * Written through AssetTypeSerializer in Lesson.WriteToFile, not through Gson's default enum
     * naming.
     */
    public enum AssetType
    {
        EonPrototype,
        Image360,
        Video360,
        Gltf
    }


    @SerializedName("id")           public String Id;
    @SerializedName("type")         public AssetType Type;
    /**
     * The key is "institutionId", while the field is spelled InsitutionId.
     */
    @SerializedName("institutionId") public String InsitutionId;
}
