/*
 * Turns a JSON integer into the LessonType at that index in declaration order, matching
 * LessonTypeSerializer's output; an out-of-range index throws instead of falling back to a
 * default.
 */
package com.lormerex.android.eoncreatoravr.lesson.deserializer;

import com.lormerex.android.eoncreatoravr.lesson.Lesson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LessonTypeDeserializer implements JsonDeserializer<Lesson.LessonType> {
    @Override
    public Lesson.LessonType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return Lesson.LessonType.values()[json.getAsInt()];
    }
}
