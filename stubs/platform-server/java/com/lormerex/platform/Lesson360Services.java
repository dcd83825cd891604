package com.lormerex.platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's 360 lesson services, in the platform stand-in: 360 contents (one per uploaded
 * image) and 360 image lessons made of them, kept in this server. Ids count up from 1.
 */
public class Lesson360Services {

    private final Map<Integer, JSONObject> contents = new HashMap<>();
    private final Map<Integer, JSONObject> lessons = new HashMap<>();

    static void register(PlatformServer server) {
        Lesson360Services services = new Lesson360Services();
        server.service("Common/AdminMaintainEon360Content", services::maintainContent);
        server.service("Common2/AdminMaintain360ImageLesson", services::maintainLesson);
    }

    /** Process ADD keeps the content and answers [{Eon360ContentID}]; other processes get []. */
    private synchronized Object maintainContent(JSONObject request) {
        if (!request.optString("Process").equals("ADD")) {
            return new JSONArray();
        }
        int id = contents.size() + 1;
        contents.put(id, request);
        return new JSONArray().put(row("Eon360ContentID", id));
    }

    /**
     * Process ADD360LESSON keeps a lesson of the listed Eon360ContentIDs ("3,1,2", in that order)
     * and answers [{LessonID}]; a lesson of a content this server does not hold, or another
     * process, gets [].
     */
    private synchronized Object maintainLesson(JSONObject request) {
        if (!request.optString("Process").equals("ADD360LESSON")) {
            return new JSONArray();
        }
        List<Integer> ids = new ArrayList<>();
        for (String id : request.optString("Eon360ContentIDs").split(",")) {
            if (!id.matches("\\d+") || !contents.containsKey(Integer.valueOf(id))) {
                return new JSONArray();
            }
            ids.add(Integer.valueOf(id));
        }
        int id = lessons.size() + 1;
        JSONObject lesson = row("LessonID", id);
        try {
            lesson.put("Name", request.optString("Name")).put("URL", request.optString("URL"))
                    .put("Eon360ContentIDs", new JSONArray(ids));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        lessons.put(id, lesson);
        return new JSONArray().put(lesson);
    }

    private static JSONObject row(String name, int id) {
        try {
            return new JSONObject().put(name, id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
