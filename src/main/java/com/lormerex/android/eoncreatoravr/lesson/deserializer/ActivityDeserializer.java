/*
 * Builds an Activity from a JSON object one field at a time, filling in defaults where id, title
 * or score are missing. It makes its own Gson with the ActivityType and AssetType deserializers
 * registered, so "type" and nested asset enums are decoded from integers by those adapters rather
 * than by the context passed in. The decoded type must be read before "data", because the type
 * alone picks the concrete data class that "data" is parsed into.
 */
package com.lormerex.android.eoncreatoravr.lesson.deserializer;

import com.lormerex.android.eoncreatoravr.lesson.ActionsRecordActivityData;
import com.lormerex.android.eoncreatoravr.lesson.Activity;
import com.lormerex.android.eoncreatoravr.lesson.AnnotationActivityData;
import com.lormerex.android.eoncreatoravr.lesson.Asset;
import com.lormerex.android.eoncreatoravr.lesson.BuildActivityData;
import com.lormerex.android.eoncreatoravr.lesson.IdentifyActivityData;
import com.lormerex.android.eoncreatoravr.lesson.IntroActivityData;
import com.lormerex.android.eoncreatoravr.lesson.LocateActivityData;
import com.lormerex.android.eoncreatoravr.lesson.QuizActivityData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ActivityDeserializer implements JsonDeserializer<Activity> {

    @Override
    public Activity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jObj = json.getAsJsonObject();
        // Each field starts unset on this fresh object and is filled from the matching JSON key
        // below; keys the code does not read are ignored.
        Activity act = new Activity();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Activity.ActivityType.class, new ActivityTypeDeserializer());
        gsonBuilder.registerTypeAdapter(Asset.AssetType.class, new AssetTypeDeserializer());
        Gson gson = gsonBuilder.create();

        JsonElement e = jObj.get("id");
        // An absent id becomes the string "0", not null, so later code can always read Id as a
        // string.
        act.Id = e == null ? "0" : e.getAsString();

        e = jObj.get("title");
        act.Title = e == null ? "" : e.getAsString();

        // Goes through ActivityTypeDeserializer, so a stored 2 becomes the constant declared third
        // in ActivityType.
        act.Type = gson.fromJson(jObj.get("type"), Activity.ActivityType.class);

        e = jObj.get("asset");
        if(e != null) {
            // The asset is parsed only when present; otherwise Asset keeps whatever value Activity
            // gives it by default.
            act.Asset = gson.fromJson(e , Asset.class);
        }

        e = jObj.get("score");
        // A missing score reads as 0.
        act.Score = e == null ? 0 : e.getAsFloat();

        e = jObj.get("data");
        if(e != null) {
            // The "data" object has no marker of its own, so its class comes from the already
            // decoded Type; any type not listed here leaves Data unset even when "data" is
            // present.
            switch(act.Type) {
                case Introduction:
                    act.Data = gson.fromJson(e, IntroActivityData.class);
                    break;
                case Annotation:
                    act.Data = gson.fromJson(e, AnnotationActivityData.class);
                    break;
                case Build:
                    act.Data = gson.fromJson(e, BuildActivityData.class);
                    break;
                case Locate:
                    act.Data = gson.fromJson(e, LocateActivityData.class);
                    break;
                case Identify:
                    act.Data = gson.fromJson(e, IdentifyActivityData.class);
                    break;
                case Quiz:
                    act.Data = gson.fromJson(e, QuizActivityData.class);
                    break;
                case ActionsRecord:
                    act.Data = gson.fromJson(e, ActionsRecordActivityData.class);
                    break;
            }
        }

        return act;
    }

}
