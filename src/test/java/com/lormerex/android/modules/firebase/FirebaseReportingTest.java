/*
 * A shadow on FirebaseAnalytics records each logEvent, setUserId and setUserProperty call as a
 * string in one static list, then forwards the call to the real SDK through a Direct reflector, so
 * the tests compare the exact sequence the analytics manager produced. Crash reporting is checked
 * on disk instead: Crashlytics writes files into its open session, and waitForCrashFile polls
 * them, idling the main looper between tries, until the expected text appears. The list is cleared
 * before each test.
 */
package com.lormerex.android.modules.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication;
import com.lormerex.android.modules.firebase.analytics.FAEvent;
import com.lormerex.android.modules.firebase.analytics.FAManager;
import com.lormerex.android.modules.firebase.crashlytics.Crashlytics;
import com.lormerex.device.DeviceTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** What the app's analytics and crash log helpers hand to the real Firebase SDKs. */
@RunWith(DeviceTestRunner.class)
@Config(shadows = FirebaseReportingTest.AnalyticsCalls.class)
public class FirebaseReportingTest {
    private final CreatorAvrApplication app = (CreatorAvrApplication) RuntimeEnvironment.getApplication();

    /** Notes each call that reaches FirebaseAnalytics, then makes it for real. */
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsCalls {
        /**
         * Static because the framework makes one shadow for each FirebaseAnalytics object; a
         * single list collects calls from all of them in order.
         */
        static final List<String> calls = new ArrayList<>();
        @RealObject FirebaseAnalytics sdk;

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Bundle key order is not fixed, so the parameters are copied into a sorted map: a
            // bundle holding User_ID=7 and Institution_ID=3 is recorded as
            // App_Launched{Institution_ID=3, User_ID=7}, whatever order it was filled in.
            Map<String, Object> sorted = new TreeMap<>();
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
            calls.add(name + sorted);
            // A Direct call runs the real SDK method rather than this shadow, so there is no
            // recursion and Firebase still receives the event.
            reflector(Sdk.class, sdk).logEvent(name, params);
        }

        @Implementation
        public void setUserId(String id) {
            calls.add("user " + id);
            reflector(Sdk.class, sdk).setUserId(id);
        }

        @Implementation
        public void setUserProperty(String name, String value) {
            calls.add(name + "=" + value);
            reflector(Sdk.class, sdk).setUserProperty(name, value);
        }
    }

    @ForType(FirebaseAnalytics.class)
    interface Sdk {
        @Direct void logEvent(String name, Bundle params);
        @Direct void setUserId(String id);
        @Direct void setUserProperty(String name, String value);
    }

    @Before
    public void clear() {
        AnalyticsCalls.calls.clear();
    }

    /**
     * Two launches on one manager yield one event, while a fresh manager logs it again; an empty
     * id is set as GuestUser, followed by the property Institution_ID=1, and the guest id also
     * reaches Crashlytics' user data.
     */
    @Test
    public void theLaunchIsLoggedOncePerManagerWithTheUsersIdsAndTheUserIsSet() throws Exception {
        CommonHelper.setUserInfo(app, "7", "3", "guid-7", "token-7");
        FAManager analytics = new FAManager(app);
        analytics.trackAppLaunch();
        analytics.trackAppLaunch();
        analytics.track("7");
        analytics.track("");
        analytics.reset();
        new FAManager(app).trackAppLaunch();

        assertEquals(Arrays.asList("App_Launched{Institution_ID=3, User_ID=7}", "user 7", "user GuestUser",
                "Institution_ID=1", "App_Launched{Institution_ID=3, User_ID=7}"), AnalyticsCalls.calls);
        waitForCrashFile("user-data", "GuestUser");
    }

    /**
     * Lesson data for institution 3, lesson 9 and room R-1 keeps Room_Code only on the multi-user
     * launch; entries with an empty key or value are left out of the share event, and a null map
     * still logs the event with no parameters.
     */
    @Test
    public void eventsDropEmptyEntriesAndKeepTheRoomCodeOnlyForMultiUserLessons() {
        FAManager analytics = new FAManager(app);
        HashMap<String, String> lesson = analytics.getLessonData("3", "9", "R-1");
        analytics.track(FAEvent.LaunchMultiUserLesson, lesson);
        analytics.track(FAEvent.LaunchPlay3DLesson, lesson);
        HashMap<String, String> url = analytics.getUrlData("https://x/y");
        url.put("", "no key");
        url.put("Asset_ID", "");
        analytics.track(FAEvent.ShareLesson, url);
        analytics.track(FAEvent.SignOut, null);

        assertEquals(Arrays.asList("Launch_Multi_User_Lesson{Institution_ID=3, Lesson_ID=9, Room_Code=R-1}",
                "Launch_Play_3D_Lesson{Institution_ID=3, Lesson_ID=9}", "Share_Lesson{URL=https://x/y}", "Sign_Out{}"),
                AnalyticsCalls.calls);
    }

    @Test
    public void crashReportsReachCrashlyticsFromTheApplicationAndAnyThread() throws Exception {
        // An ill-formed tag makes changeLanguage return null, and the IllformedLocaleException it
        // met must show up in a crash event file; the worker is joined so all three of its calls
        // are made before polling starts.
        assertNull(app.changeLanguage("not a tag", true));
        Thread worker = new Thread(() -> {
            Crashlytics.log("from a worker");
            Crashlytics.setUserIdentifier("user-7");
            Crashlytics.logException(new IllegalStateException("worker failed"));
        });
        worker.start();
        worker.join();

        waitForCrashFile("userlog", "from a worker");
        waitForCrashFile("user-data", "user-7");
        waitForCrashFile("event", "IllformedLocaleException");
        waitForCrashFile("event", "worker failed");
    }

    /**
     * Waits until a file of Crashlytics' open session whose name starts with the prefix holds the
     * text. Crashlytics keeps its files under the context FirebaseApp was first started with.
     */
    private static void waitForCrashFile(String prefix, String text) throws Exception {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        // Each directory under open-sessions is one session and only the first listed is searched;
        // a missing or empty directory yields no files, so that round simply retries.
        File sessions = new File(context.getFilesDir(), ".crashlytics.v3/" + context.getPackageName() + "/open-sessions");
        // 100 rounds of 100 ms real sleep plus 100 ms of main-looper time give about 10 s before
        // the assertion fails.
        for (int i = 0; i < 100; i++) {
            File[] open = sessions.listFiles();
            for (File file : open == null || open.length == 0 ? new File[0] : open[0].listFiles()) {
                // ISO-8859-1 maps every byte to a character, so binary parts of a file never break
                // decoding while ASCII text still matches.
                if (file.getName().startsWith(prefix) && new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(text)) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError(prefix + " never held " + text);
    }
}
