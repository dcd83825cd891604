/*
 * Root lesson document, with static helpers that read it from and write it to a JSON file.
 * LoadFromFile parses through a custom LessonDeserializer with lenient parsing. WriteToFile
 * instead registers one serializer per enum type and uses default handling for everything else.
 * Both methods catch every exception, so callers detect failure by a null result or a false
 * return.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.lormerex.android.eoncreatoravr.lesson.deserializer.LessonDeserializer;
import com.lormerex.android.eoncreatoravr.lesson.serializer.ActivityTypeSerializer;
import com.lormerex.android.eoncreatoravr.lesson.serializer.AssetTypeSerializer;
import com.lormerex.android.eoncreatoravr.lesson.serializer.LessonTypeSerializer;
import com.lormerex.android.modules.firebase.crashlytics.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public class Lesson
{
    public static final String CURRENT_VERSION = "6.3.3";

    public Lesson()
    {
    }

    // json
    public enum LessonType
    {
        Invalid,
        Normal,
        Application,
        VirtualTrainer,
        Lesson360
    }

    @SerializedName("version")          public String Version;
    @SerializedName("language")         public String Language;
    @SerializedName("prototypeNames")   public List<String> PrototypeNames;
    @SerializedName("assets")           public List<AssetDetails> Assets;
    @SerializedName("type")             public LessonType Type;
    @SerializedName("annotations")      public List<Annotation> Annotations;
    @SerializedName("activities")       public List<Activity> Activities;


    /**
     * Returns null on any failure, such as a missing file, a read error, bad JSON or an exception
     * inside LessonDeserializer. The exception goes to Crashlytics and the stack trace is printed.
     */
    public static Lesson LoadFromFile(String path)
    {
        Lesson aLesson = null;

        // Try-with-resources closes the reader whether parsing succeeds or throws.
        try (BufferedReader jsonBufferReader = new BufferedReader(new FileReader(path)))
        {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Lesson.class, new LessonDeserializer());
            // Lenient mode accepts relaxed JSON, such as unquoted names or single-quoted strings,
            // that strict parsing would reject.
            builder.setLenient();
            Gson gson = builder.create();
            // An empty file makes fromJson return null without throwing, so the caller gets null
            // here too.
            aLesson = gson.fromJson(jsonBufferReader, Lesson.class);
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        return aLesson;
    }

    /**
     * Overwrites the file at path. Returns false on failure, which is only printed, not sent to
     * Crashlytics.
     */
    public static boolean WriteToFile(Lesson aLesson, String path)
    {
        try
        {
            GsonBuilder builder = new GsonBuilder();
            // Writing uses these enum serializers, while reading relies on LessonDeserializer, so
            // both must agree on the enum text.
            builder.registerTypeAdapter(Asset.AssetType.class, new AssetTypeSerializer());
            builder.registerTypeAdapter(Activity.ActivityType.class, new ActivityTypeSerializer());
            builder.registerTypeAdapter(Lesson.LessonType.class, new LessonTypeSerializer());
            Gson gson = builder.create();

            // FileWriter truncates the file on open, so if toJson or write then throws, the file
            // is left empty or partial and the method returns false.
            FileWriter jsonWriter = new FileWriter(path);
            try
            {
                String json = gson.toJson(aLesson);

                jsonWriter.write(json);
            }
            finally
            {
                // The writer is closed even when write throws; an exception from close itself is
                // also caught below and gives false.
                jsonWriter.close();
            }
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
}
