package com.lormerex.platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the platform stand-in: the lesson services the app calls. The server's files hold each
 * lesson's asset versions as Lessons/&lt;LessonId&gt;/Assets/&lt;Version&gt;/&lt;Name&gt;;
 * Common/AdminMaintainLessonAssetVersion answers, for the lesson asked for, each asset at its
 * highest version (LessonId, Name, Version, URL); none for a lesson it doesn't hold.
 */
final class LessonServices {

    static void register(PlatformServer server) {
        server.service("Common/AdminMaintainLessonAssetVersion", json -> currentVersions(server, json.optInt("LessonId", -1)));
    }

    private static JSONArray currentVersions(PlatformServer server, int lessonId) {
        String folder = "Lessons/" + lessonId + "/Assets/";
        Map<String, Integer> current = new TreeMap<>();
        File[] versions = new File(server.files, folder).listFiles(File::isDirectory);
        for (File version : versions == null ? new File[0] : versions) {
            for (String name : version.list()) {
                current.merge(name, Integer.parseInt(version.getName()), Math::max);
            }
        }
        JSONArray answer = new JSONArray();
        current.forEach((name, version) -> answer.put(new JSONObject(Map.of("LessonId", lessonId, "Name", name,
                "Version", version, "URL", server.url() + folder + version + "/" + name))));
        return answer;
    }
}
