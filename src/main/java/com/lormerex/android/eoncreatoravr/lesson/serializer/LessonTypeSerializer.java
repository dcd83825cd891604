/*
 * Writes a LessonType as its declaration-order index, so stored lessons depend on the enum's
 * order; LessonTypeDeserializer reads that index back into the constant.
 */
package com.lormerex.android.eoncreatoravr.lesson.serializer;

import com.lormerex.android.eoncreatoravr.lesson.Lesson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LessonTypeSerializer implements JsonSerializer<Lesson.LessonType> {
    @Override
    public JsonElement serialize(Lesson.LessonType src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }
}
