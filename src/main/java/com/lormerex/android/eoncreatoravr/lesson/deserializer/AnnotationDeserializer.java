/*
 * Builds an Annotation from a JSON object, reading id, title and owner directly and using its own
 * Gson for position, asset and activities. That Gson has ActivityDeserializer registered, so each
 * nested activity gets the same defaults and type-driven data parsing as a top-level one.
 * Activities are normalised to a list whatever form the JSON gives.
 */
package com.lormerex.android.eoncreatoravr.lesson.deserializer;

import com.lormerex.android.eoncreatoravr.lesson.Activity;
import com.lormerex.android.eoncreatoravr.lesson.Annotation;
import com.lormerex.android.eoncreatoravr.lesson.Asset;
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

public class AnnotationDeserializer implements JsonDeserializer<Annotation> {

    @Override
    public Annotation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Annotation ann = new Annotation();

        JsonObject jObj = json.getAsJsonObject();

        // These three keys are required: get returns null for a missing key, and calling
        // getAsString on it throws.
        ann.Id = jObj.get("id").getAsString();
        ann.Title = jObj.get("title").getAsString();
        ann.Owner = jObj.get("owner").getAsString();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Asset.AssetType.class, new AssetTypeDeserializer());
        gsonBuilder.registerTypeAdapter(Activity.class, new ActivityDeserializer());
        Gson gson = gsonBuilder.create();

        // A TypeToken keeps the Float element type, which a plain ArrayList class would lose to
        // erasure; a missing "position" yields null.
        Type listType = new TypeToken<ArrayList<Float>>() {}.getType();
        ann.Position = gson.fromJson(jObj.get("position"), listType);

        JsonElement e = jObj.get("asset");
        if(e != null) {
            ann.Asset = gson.fromJson(e , Asset.class);
        }

        e = jObj.get("activity");
        // A lone activity object is wrapped in a one-element list; no activity gives an empty list.
        if(e == null) {
            ann.Activities = new ArrayList<>();
        }
        else if(e.isJsonArray()) {
            Type t = new TypeToken<ArrayList<Activity>>() {}.getType();
            // Each element of the array is parsed through ActivityDeserializer.
            ann.Activities = gson.fromJson(e, t ) ;
        }
        else {
            ann.Activities = new ArrayList<>();
            ann.Activities.add(gson.fromJson(e, Activity.class));
        }

        return ann;
    }
}
