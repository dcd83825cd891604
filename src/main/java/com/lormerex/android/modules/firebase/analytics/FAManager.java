/*
 * Sends usage data to Firebase Analytics and keeps the Crashlytics user identifier in step with
 * the analytics user id. The getUserInfo and get*Data helpers build string maps keyed by
 * FAProperty names, reading the current user and institute through CommonHelper. Those maps are
 * handed to track(FAEvent, map), which turns them into a Bundle and logs the event. The other
 * track overloads set the user id, a user property or the current screen. The FirebaseAnalytics
 * instance is fetched once in the constructor, and the launch flag is held per manager object.
 */
package com.lormerex.android.modules.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.modules.firebase.crashlytics.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class FAManager {

    private Context context;
    private Boolean isLaunched;
    public Boolean isSetUserProperties;
    private FirebaseAnalytics mFirebaseAnalytics;

    public FAManager(Context context) {
        this.isSetUserProperties = false;
        this.isLaunched = false;
        this.context = context;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
    }

    public void trackAppLaunch() {

        // The flag is set only after the event has been handed to Firebase, so the first call logs
        // App_Launched and every later call on this instance does nothing.
        if (!this.isLaunched) {

            this.track(FAEvent.AppLaunched, getUserInfo());
            this.isLaunched = true;
        }
    }

    public void track(String id) {

        // A null or empty id leaves both the analytics user id and the Crashlytics identifier
        // unchanged.
        if (id != null && !id.isEmpty()) {

            this.mFirebaseAnalytics.setUserId(id);
            Crashlytics.setUserIdentifier(id);
        }
    }

    public void reset() {

        // Switches both services back to the fixed guest identity and sets the institution
        // property back to "1".
        this.mFirebaseAnalytics.setUserId("GuestUser");
        this.mFirebaseAnalytics.setUserProperty(FAProperty.InstitutionID.toString(), "1");
        Crashlytics.setUserIdentifier("GuestUser");
    }

    public void track(FAProperty action, String val) {

        if (val != null && !val.isEmpty()) {

            this.mFirebaseAnalytics.setUserProperty(action.toString(), val);
        }
    }

    public void track(FAScreen action, Activity activity) {

        // The screen name comes from the enum text, and the screen class comes from the activity's
        // simple class name.
        this.mFirebaseAnalytics.setCurrentScreen(activity, action.toString(), activity.getClass().getSimpleName());
    }

    public void track(FAEvent event, HashMap<String, String> params) {

        Bundle bundle = new Bundle();

        if (params != null) {

            // The room code is only reported for multi-user lessons
            if (!event.equals(FAEvent.LaunchMultiUserLesson) && params.containsKey(FAProperty.RoomCode.toString())) {

                // This removes the key from the caller's own map, so a map built by getLessonData
                // and then reused for another event no longer holds the room code.
                params.remove(FAProperty.RoomCode.toString());
            }

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty key or value are dropped. For example, getUserInfo may put
                // an empty institution id, and that value never reaches the bundle.
                if (!key.isEmpty() && !value.isEmpty())
                    bundle.putString(key, value);
            }
        }

        this.mFirebaseAnalytics.logEvent(event.toString(), bundle);
    }

    public HashMap<String, String> getAssetData(String institutionId, String assetId) {

        HashMap<String, String> params = new HashMap<>();

        String userId = CommonHelper.getUserId(this.context);

        // A user id of "0" is treated as no signed-in user and left out, while an empty id is
        // still added.
        if (userId != null && !userId.equals("0")) {

            params.put(FAProperty.UserID.toString(), userId);
        }

        if (institutionId != null && !institutionId.isEmpty()) {

            params.put(FAProperty.InstitutionID.toString(), institutionId);
        }

        if (assetId != null && !assetId.isEmpty()) {

            params.put(FAProperty.AssetID.toString(), assetId);
        }

        return params;
    }

    public HashMap<String, String> getLessonData(String institutionId, String lessonId, String roomCode) {

        HashMap<String, String> params = new HashMap<>();

        String userId = CommonHelper.getUserId(this.context);

        if (userId != null && !userId.equals("0")) {

            params.put(FAProperty.UserID.toString(), userId);
        }

        if (institutionId != null && !institutionId.isEmpty()) {

            params.put(FAProperty.InstitutionID.toString(), institutionId);
        }

        if (lessonId != null && !lessonId.isEmpty()) {

            params.put(FAProperty.LessonID.toString(), lessonId);
        }

        if (roomCode != null && !roomCode.isEmpty()) {

            params.put(FAProperty.RoomCode.toString(), roomCode);
        }
        return params;
    }

    public HashMap<String, String> getUserInfo() {

        HashMap<String, String> params = new HashMap<String, String>();

        String userId = CommonHelper.getUserId(context);

        if (userId != null && !userId.equals("0")) {

            params.put(FAProperty.UserID.toString(), userId);
        }

        String instituteId = CommonHelper.getInstituteId(context);

        if (instituteId != null && !instituteId.equals("0")) {

            params.put(FAProperty.InstitutionID.toString(), instituteId);
        }

        return params;
    }

    public HashMap<String, String> getLangData(String fromLangCode, String toLangCode) {

        HashMap<String, String> data = new HashMap<>();

        if (fromLangCode != null && !fromLangCode.isEmpty()) {

            data.put(FAProperty.FromLangCode.toString(), fromLangCode);
        }

        if (toLangCode != null && !toLangCode.isEmpty()) {

            data.put(FAProperty.ToLangCode.toString(), toLangCode);
        }

        HashMap<String, String> params = new HashMap<>();

        params.putAll(data);
        // User info is added after the language codes. The keys never overlap, so neither set
        // overwrites the other.
        params.putAll(this.getUserInfo());

        return params;
    }

    public HashMap<String, String> getUrlData(String url) {

        HashMap<String, String> data = new HashMap<>();

        if (url != null && !url.isEmpty()) {

            data.put(FAProperty.URL.toString(), url);
        }

        HashMap<String, String> params = new HashMap<>();

        params.putAll(data);
        params.putAll(this.getUserInfo());

        return params;
    }
}
