/*
 * Holds one lesson as a JSON object, loaded from a file by ReadLesson, edited in memory and saved
 * back by WriteLesson. The lesson has an "activities" array whose entries carry "id", "type" and
 * "data.narration" with "local" and "remote" paths, plus an optional "prototypeNames" array. Call
 * ReadLesson first: before a lesson is loaded, the query and edit methods return early, empty or
 * null. The narration helpers skip actions-record activities (type 6), except UpdateNarration,
 * which matches by id alone. Each activity is handled in its own try block, so one bad entry does
 * not stop the loop.
 */
package com.lormerex.android.eoncreatoravr;

import android.text.TextUtils;

import com.lormerex.android.modules.firebase.crashlytics.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonWrapper {
    final static String LOG_TAG = LessonWrapper.class.getSimpleName();

    /**
     * Values of an activity's "type" field.
     */
    public static final int  ACTIVITY_TYPE_INTRODUCTION = 0;
    public static final int  ACTIVITY_TYPE_ANNOTATION = 1;
    public static final int  ACTIVITY_TYPE_BUILD = 2;
    public static final int  ACTIVITY_TYPE_LOCATE = 3;
    public static final int  ACTIVITY_TYPE_IDENTIFY = 4;
    public static final int  ACTIVITY_TYPE_QUIZ = 5;
    public static final int  ACTIVITY_TYPE_ACTIONS_RECORD = 6;

    /**
     * The only state; each ReadLesson replaces it, and all edits change it in place.
     */
    private JSONObject CurrentLesson;

    // Read lesson JSON file and return lesson JSON object
    public JSONObject ReadLesson(String path) throws Exception{
        // Throws on a missing file or invalid JSON. Since the assignment comes after parsing, a
        // failed parse leaves the earlier lesson loaded.
        String string = getStringFromFile(path);
        CurrentLesson = new JSONObject(string);

        return CurrentLesson;
    }

    public Boolean WriteLesson(String path) throws Exception {
        // writeToFile either returns true or throws, so I/O errors reach the caller as exceptions.
        if (writeToFile(path, CurrentLesson.toString())) {
            return true;
        }
        return false;
    }

    // Return true if the narration files all exist locally
    public boolean IsAllNarrationCached(){
        boolean isAllCached=true;
        for (ListIterator<LessonWrapper.NarrationItem> iNar = GetNarrationList().listIterator(); iNar.hasNext();) {
            LessonWrapper.NarrationItem nar = iNar.next();
            File file = new File(nar.Localpath);
            boolean fexists = file.exists();
            if (!fexists){
                isAllCached=false;
                break;
            }
        }
        return isAllCached;
    }

    public void RemoveLocalPathFromNarration() {
        if (null == CurrentLesson) { return; }

        JSONArray activities = CurrentLesson.optJSONArray("activities");
        if (null == activities) { return; }

        for (int i = 0; i < activities.length(); ++i) {
            try {
                JSONObject obj = activities.optJSONObject(i);
                if (null == obj) { continue; }
                if (ACTIVITY_TYPE_ACTIONS_RECORD == obj.optInt("type", -1)) { continue; }
                JSONObject obData = obj.optJSONObject("data");
                if (null == obData) { continue;  }
                JSONObject narration = obData.optJSONObject("narration");
                if (null == narration) { continue; }
                // "local" is set to an empty string rather than removed, so IsAllNarrationCached
                // then reports these narrations as not cached.
                narration.put("local", "");
            }
            catch (Exception e) {
                com.lormerex.android.modules.firebase.crashlytics.Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps each narration's file name and replaces its directory. Example: local
     * "/old/dir/n1.mp3" with sdCardLocation " /new " becomes "/new/n1.mp3".
     */
    public void UpdateNarrationLocalDirectory(String sdCardLocation) {
        if (null == CurrentLesson) { return; }
        if (TextUtils.isEmpty(sdCardLocation)) { return; }
        String trimmed = sdCardLocation.trim();

        JSONArray activities = CurrentLesson.optJSONArray("activities");
        if (null == activities) { return; }

        for (int i = 0; i < activities.length(); ++i) {
            try {
                JSONObject obj = activities.optJSONObject(i);
                if (null == obj) { continue; }
                if (ACTIVITY_TYPE_ACTIONS_RECORD == obj.optInt("type", -1)) { continue; }
                JSONObject obData = obj.optJSONObject("data");
                if (null == obData) { continue; }
                JSONObject narration = obData.optJSONObject("narration");
                if (null == narration) { continue; }
                String localPath = narration.optString("local");
                if (TextUtils.isEmpty(localPath)) { continue; }
                // lastIndexOf returns -1 when there is no separator, so substring(0) keeps the
                // whole value. A path ending in a separator yields an empty name and is skipped at
                // the next check.
                localPath = localPath.substring(localPath.lastIndexOf(File.separator) + 1);
                if (TextUtils.isEmpty(localPath)) { continue; }
                localPath = TextUtils.join(File.separator, new String[] {trimmed, localPath});
                narration.put("local", localPath);
            }
            catch (Exception e) {
                com.lormerex.android.modules.firebase.crashlytics.Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the first activity whose id matches and that has a narration object, then stops.
     * Activities with an empty id are skipped, so an empty id matches nothing. An id match without
     * narration lets the search go on to later entries.
     */
    public void UpdateNarration(String id, String local, String remote) {
        if (null == CurrentLesson) { return; }

        JSONArray activities = CurrentLesson.optJSONArray("activities");
        if (null == activities) { return; }
        for (int i = 0; i < activities.length(); ++i) {
            try {
                JSONObject obj = activities.optJSONObject(i);
                if (null == obj) { continue; }
                String activityId = obj.optString("id");
                if (TextUtils.isEmpty(activityId)) { continue; }
                if (!TextUtils.equals(id, activityId)) { continue; }
                JSONObject obData = obj.optJSONObject("data");
                if (null == obData) { continue; }
                JSONObject narration = obData.optJSONObject("narration");
                if (null == narration) { continue; }
                narration.put("local", local);
                narration.put("remote", remote);
                break;
            }
            catch (Exception e) {
                com.lormerex.android.modules.firebase.crashlytics.Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    public List<NarrationItem> GetNarrationList() {
        List<NarrationItem> narlist = new ArrayList<NarrationItem>();
        if (null == CurrentLesson) { return narlist; }

        JSONArray activities = CurrentLesson.optJSONArray("activities");
        if (null == activities) { return narlist; }

        for (int i = 0; i < activities.length(); ++i) {
            try {
                JSONObject obj = activities.optJSONObject(i);
                if (null == obj) { continue; }
                if (ACTIVITY_TYPE_ACTIONS_RECORD == obj.optInt("type", -1)) { continue; }
                JSONObject obData = obj.optJSONObject("data");
                if (null == obData) { continue; }
                JSONObject narration = obData.optJSONObject("narration");
                if (null == narration) { continue; }
                // The id falls back to the activity's index as text when "id" is missing, and
                // optString gives "" for a missing path.
                NarrationItem narItem = new NarrationItem(
                    obj.optString("id", String.valueOf(i))
                    , narration.optString("local")
                    , narration.optString("remote")
                );
                narlist.add(narItem);
            }
            catch (Exception e) {
                com.lormerex.android.modules.firebase.crashlytics.Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        return narlist;
    }

    private Boolean writeToFile(String path, String strJsonObj) throws Exception {
        File file = new File(path);
        // Replaces any existing file and writes in the platform default charset.
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
        try {
            out.write(strJsonObj);
        } finally {
            out.close();
        }
        return true;
    }


    private String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret;
        try {
            ret = convertStreamToString(fin);
        } finally {
            //Make sure you close all streams.
            fin.close();
        }
        return ret;
    }

    private String convertStreamToString(InputStream is) throws Exception {
        // Appends "\n" after every line, so the result always ends with a newline and CRLF line
        // endings become LF; this is harmless for JSON.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the stream; the second close in getStringFromFile has no
        // further effect.
        reader.close();
        return sb.toString();
    }


    /**
     * An inner, non-static class, so each item keeps a reference to its wrapper; GetNarrationList
     * builds these from the lesson JSON.
     */
    public class NarrationItem {
        public String Id;
        public String Localpath;
        public String Remotepath;

        public NarrationItem(String id, String localpath, String remotepath) {
            Id = id;
            Localpath = localpath;
            Remotepath = remotepath;
        }
    }


    public void updatePrototypeNames(List<String> names){
        if (CurrentLesson == null) return;
        try {
            // Replaces the whole array; it is saved only when WriteLesson is called.
            CurrentLesson.put("prototypeNames", new JSONArray(names));
        } catch (Exception e) {
            com.lormerex.android.modules.firebase.crashlytics.Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public JSONArray getPrototypeNames(){
        // Null when no lesson is loaded or when "prototypeNames" is absent or not an array.
        if (CurrentLesson == null) return null;
        return CurrentLesson.optJSONArray("prototypeNames");
    }

    /**
     * Returns the live activity objects in lesson order, so changes to them change the lesson. An
     * activity without "type" counts as -1 and matches only if types contains -1.
     */
    public List<JSONObject> getActivitiesWithType(List<Integer> types){
        List<JSONObject> activities = new ArrayList<>();

        if (null == CurrentLesson) { return activities; }

        JSONArray ar = CurrentLesson.optJSONArray("activities");
        if(ar == null) return activities;

        for (int i=0; i<ar.length(); i++){
            JSONObject obj = ar.optJSONObject(i);
            if(obj == null)continue;
            if (-1 != types.indexOf(obj.optInt("type", -1)))
                activities.add(obj);
        }

        return activities;
    }

    // Replaces the activity that has the same id as newObj
    public boolean updateActivity(JSONObject newObj) {
        if (CurrentLesson == null)
            return false;
        String id = newObj.optString("id");
        if (TextUtils.isEmpty(id))
            return false;
        JSONArray activities = CurrentLesson.optJSONArray("activities");
        if(activities == null)
            return false;
        try {
            for (int i = 0; i < activities.length(); i++) {
                JSONObject ob = activities.optJSONObject(i);
                if (ob == null)
                    continue;
                String activityId = ob.optString("id");
                if (TextUtils.equals(activityId, id)) {
                    activities.put(i, newObj);
                    return true;
                }
            }
        }
        catch (Exception e) {
            com.lormerex.android.modules.firebase.crashlytics.Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }
}
