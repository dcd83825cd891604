/*
 * Writes an AssetType as its position in declaration order, so the first constant becomes 0;
 * AssetTypeDeserializer reverses this by indexing values().
 */
package com.lormerex.android.eoncreatoravr.lesson.serializer;

import com.lormerex.android.eoncreatoravr.lesson.Asset;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AssetTypeSerializer implements JsonSerializer<Asset.AssetType> {
    @Override
    public JsonElement serialize(Asset.AssetType src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }
}
