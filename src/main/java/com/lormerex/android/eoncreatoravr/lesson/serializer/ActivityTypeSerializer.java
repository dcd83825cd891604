/*
 * Writes an ActivityType as its declaration-order index, for example the first constant as 0,
 * which ActivityTypeDeserializer turns back into the same constant.
 */
package com.lormerex.android.eoncreatoravr.lesson.serializer;

import com.lormerex.android.eoncreatoravr.lesson.Activity;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ActivityTypeSerializer implements JsonSerializer<Activity.ActivityType> {
    @Override
    public JsonElement serialize(Activity.ActivityType src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }
}
