/*
 * Builds a Lesson from a JSON object using a Gson that knows the Activity, Annotation and
 * AssetType adapters, so nested annotations and activities are decoded by the other deserializers
 * here. Missing language and type get defaults. When no "assets" list exists, asset details are
 * rebuilt from the prototype name paths instead. The version is set last, independent of the
 * input.
 */
package com.lormerex.android.eoncreatoravr.lesson.deserializer;

import com.lormerex.android.eoncreatoravr.lesson.Activity;
import com.lormerex.android.eoncreatoravr.lesson.Annotation;
import com.lormerex.android.eoncreatoravr.lesson.Asset;
import com.lormerex.android.eoncreatoravr.lesson.AssetDetails;
import com.lormerex.android.eoncreatoravr.lesson.Lesson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LessonDeserializer implements JsonDeserializer<Lesson> {
    @Override
    public Lesson deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jObj = json.getAsJsonObject();
        Lesson l = new Lesson();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Activity.class, new ActivityDeserializer());
        gsonBuilder.registerTypeAdapter(Annotation.class, new AnnotationDeserializer());
        gsonBuilder.registerTypeAdapter(Asset.AssetType.class, new AssetTypeDeserializer());
        Gson gson = gsonBuilder.create();

        JsonElement e = jObj.get("language");
        // A lesson without a language is treated as "en-US".
        l.Language = e == null ? "en-US" :  e.getAsString();

        e = jObj.get("type");
        // The type is read as an index into LessonType's declared order; absent means Normal.
        l.Type = e == null ? Lesson.LessonType.Normal : Lesson.LessonType.values()[e.getAsInt()];

        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        l.PrototypeNames = gson.fromJson(jObj.get("prototypeNames"), listType);

        e = jObj.get("assets");
        // The path-based fallback runs only when there is no "assets" key and prototype names
        // exist; otherwise the else branch parses "assets", which gives null when that key is
        // missing.
        if(e == null && l.PrototypeNames != null) {
            l.Assets = new ArrayList<>();

            // Derive asset details from prototype paths of the form ".../Institution/<id>/<type>/<assetId>/..."
            for(String name : l.PrototypeNames) {
                // Backslashes are normalised first, so Windows-style names match the
                // "/Institution/" search too.
                String path = name.replace("\\", "/");
                int pos = path.indexOf("/Institution/");
                if(pos < 0) {
                    continue;
                }

                // Trace: "C:\d\Institution\42\3\abc\f" becomes "Institution/42/3/abc/f", which
                // splits into [Institution, 42, 3, abc, f]; InsitutionId is "42" and Id is "abc",
                // while segment 2 is skipped because Type is always EonPrototype.
                path = path.substring(pos + 1);
                String [] splitted = path.split("/");
                AssetDetails details = new AssetDetails();
                details.InsitutionId = splitted[1];
                details.Id = splitted[3];
                details.Type = Asset.AssetType.EonPrototype;
                // The untouched original name, with its backslashes, is kept as the Url.
                details.Url = name;

                l.Assets.add(details);
            }
        }
        else {
            Type t = new TypeToken<ArrayList<AssetDetails>>() {}.getType();
            l.Assets = gson.fromJson(e, t);
        }

        // Each annotation goes through AnnotationDeserializer; a missing key leaves Annotations
        // null.
        l.Annotations = gson.fromJson(jObj.get("annotations"), new TypeToken<ArrayList<Annotation>>() {}.getType());

        e = jObj.get("activities");
        if(e != null) {
            // Activities is assigned only when the key exists, so otherwise it keeps Lesson's
            // default.
            l.Activities = gson.fromJson(e, new TypeToken<ArrayList<Activity>>() {}.getType());
        }

        // Version is fixed rather than read from the JSON
        l.Version = Lesson.CURRENT_VERSION;
        return l;
    }
}
