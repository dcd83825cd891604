/*
 * Turns a JSON integer into the ActivityType at that position in declaration order, mirroring
 * ActivityTypeSerializer; reordering the enum changes what stored numbers mean, and an
 * out-of-range index throws.
 */
package com.lormerex.android.eoncreatoravr.lesson.deserializer;

import com.lormerex.android.eoncreatoravr.lesson.Activity;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ActivityTypeDeserializer implements JsonDeserializer<Activity.ActivityType> {
    @Override
    public Activity.ActivityType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return Activity.ActivityType.values()[json.getAsInt()];
    }
}
