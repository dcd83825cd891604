/*
 * Turns a JSON integer into the AssetType at that index in declaration order, the inverse of
 * AssetTypeSerializer; an index outside the enum's range throws.
 */
package com.lormerex.android.eoncreatoravr.lesson.deserializer;

import com.lormerex.android.eoncreatoravr.lesson.Asset;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AssetTypeDeserializer implements JsonDeserializer<Asset.AssetType> {
    @Override
    public Asset.AssetType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return Asset.AssetType.values()[json.getAsInt()];
    }
}
