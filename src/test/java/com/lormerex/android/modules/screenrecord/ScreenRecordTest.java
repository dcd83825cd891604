/*
 * Plays a lesson in the viewer activity and drives screen recording through it: consent is
 * answered as the result of the projection request, permissions through a helper, and the recorder
 * writes a real MP4 whose path is kept in shared data, then checked by walking its boxes for track
 * size, sample count and duration. What the app tells the simulation is read back from the
 * runtime's recorded onStringEventToSimulation calls on the WEBEvents channel. Other tests cover
 * the share-or-discard screen the browser opens after a recording, a failed YouTube upload and the
 * recorder tool's messages. waitFor advances real time and main-looper time together.
 */
package com.lormerex.android.modules.screenrecord;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lormerex.android.eemobileplayer.BrowserActivity;
import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication;
import com.lormerex.android.eonviewer.EONViewer;
import com.lormerex.android.modules.auth.Auth;
import com.lormerex.android.modules.auth.data.AuthType;
import com.lormerex.android.modules.data.shared.SDHAttributes;
import com.lormerex.android.modules.data.shared.SharedDataHandler;
import com.lormerex.android.utils.Functions;
import com.lormerex.creatoravr.R;
import com.lormerex.device.DeviceTestRunner;
import com.lormerex.device.Permissions;
import com.lormerex.device.ScreenCapture;
import com.lormerex.device.SignIn;
import com.lormerex.platform.PlatformServer;
import com.lormerex.platform.RecordServices;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import eonruntime.EonRuntime;

@RunWith(DeviceTestRunner.class)
public class ScreenRecordTest {
    /**
     * Messages the app sends to the simulation, as JSON with percent-encoded text: the start
     * button back on, the stop button blinking, and the refusal notice shown for 2.5 s.
     */
    private static final String BUTTON_BACK = "{\"name\":\"ScreenRecordButtonState\",\"button\":\"StartRecord\",\"value\":\"on\"}";
    private static final String BLINK = "{\"name\":\"ScreenRecordButtonState\",\"button\":\"StopRecord\",\"value\":\"blink\"}";
    private static final String NOT_GRANTED = "{\"name\":\"ScreenRecordMessage\",\"text\":\"Permission%20wasn't%20granted%20to%20proceed%20with%20the%20screen%20recording.\",\"duration\":2.5}";

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private EONViewer viewer;

    @Before
    public void playLesson() {
        // The last-sent time is static app state; clearing it keeps a time left by an earlier test
        // out of this one, and the tool test clears it again before each send.
        Functions.Base.setLatestSimSentEventTime(null);
        viewer = Robolectric.buildActivity(EONViewer.class, new Intent(app, EONViewer.class)).setup().get();
    }

    /** Asks for capture; the user answers the consent screen with result. */
    private void consent(int result) {
        // The projection request starts an activity for result; the test picks up that intent and
        // answers it, with capture data from ScreenCapture only on RESULT_OK.
        viewer.mScreenRecordController.requestMediaProjection();
        Intent asked = shadowOf(viewer).getNextStartedActivityForResult().intent;
        shadowOf(viewer).receiveResult(asked, result, result == Activity.RESULT_OK ? ScreenCapture.consent() : null);
    }

    /** Consent and permissions granted; returns the MP4 once the recorder writes it. */
    private File startRecording() throws InterruptedException {
        consent(Activity.RESULT_OK);
        Permissions.answer(viewer, true);
        // The recorder's output path is read from shared data, and recording counts as started
        // once that file has bytes.
        File mp4 = new File(SharedDataHandler.Companion.getStringValue(app, SDHAttributes.ScreenRecordedFile));
        waitFor(() -> mp4.length() > 0);
        return mp4;
    }

    private static List<String> toSimulation() {
        // Each recorded call holds the channel and the payload; only WEBEvents payloads are kept,
        // in the order sent.
        return EonRuntime.calls("onStringEventToSimulation").stream()
                .filter(call -> call[0].equals("WEBEvents")).map(call -> (String) call[1]).collect(Collectors.toList());
    }

    /** Waits up to 10 s while the device clock keeps pace. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms real sleep plus 10 ms of looper time, about 10 s, so work off the
        // main thread gets real time while timers on the main looper advance; a failure lists the
        // messages sent so far.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(String.valueOf(toSimulation()), done.getAsBoolean());
    }

    /** Handler type ("vide", "soun") -> {samples, width, height, milliseconds} of each track of an MP4 file. */
    private static Map<String, int[]> tracks(File mp4) throws Exception {
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(mp4.toPath()));
        Map<String, int[]> tracks = new HashMap<>();
        walk(file, 0, file.limit(), tracks, new int[4]);
        return tracks;
    }

    private static void walk(ByteBuffer file, int from, int to, Map<String, int[]> tracks, int[] track) {
        // Each box starts with a 4-byte big-endian size, counting its own header, then a 4-byte
        // type, so adding the size steps to the next sibling; a box needs at least 8 bytes to be
        // read.
        for (int at = from; at + 8 <= to; at += file.getInt(at)) {
            String type = new String(new byte[]{file.get(at + 4), file.get(at + 5), file.get(at + 6), file.get(at + 7)});
            if (type.matches("moov|trak|mdia|minf|stbl")) {
                // Containers are walked over their body, from after the 8-byte header to the box
                // end; each trak gets a fresh array while other containers pass their track's
                // array down, so all fields of one track land together.
                walk(file, at + 8, at + file.getInt(at), tracks, type.equals("trak") ? new int[4] : track);
            } else if (type.equals("tkhd")) {
                // Width and height are the last two 32-bit fields of tkhd in 16.16 fixed point;
                // shifting by 16 keeps the integer part, e.g. 0x02D00000 gives 720.
                track[1] = file.getInt(at + file.getInt(at) - 8) >> 16;
                track[2] = file.getInt(at + file.getInt(at) - 4) >> 16;
            } else if (type.equals("hdlr")) {
                // The handler type sits at offset 16, after the header, version/flags and a 4-byte
                // pre-defined field; the map holds the same array, so fields filled in later still
                // show.
                tracks.put(new String(new byte[]{file.get(at + 16), file.get(at + 17), file.get(at + 18), file.get(at + 19)}), track);
            } else if (type.equals("mdhd")) {
                // Offsets 20 and 24 are timescale and duration in the 32-bit layout of a version 0
                // mdhd; milliseconds are duration × 1000 / timescale in long arithmetic, e.g.
                // 144000 at 48000 gives 3000.
                track[3] = (int) (file.getInt(at + 24) * 1000L / file.getInt(at + 20));
            } else if (type.equals("stsz")) {
                track[0] = file.getInt(at + 16);
            }
        }
    }

    /**
     * Three seconds of looper time are recorded, then the recorder is stopped; the file lies in
     * the video folder with the 720x1280 size in its name and tracks, at least one video sample
     * and close to 3 s of sound, and a ready message follows two seconds after the start button
     * comes back.
     */
    @Test
    public void recordsTheScreenAndMicrophoneIntoAnMp4() throws Exception {
        File mp4 = startRecording();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        viewer.mScreenRecordController.stopRecorder();
        waitFor(() -> SharedDataHandler.Companion.getBooleanValue(app, SDHAttributes.WasScreenRecorded));

        assertEquals("Creator AVR Videos", mp4.getParentFile().getName());
        assertTrue(mp4.getName().endsWith("-720x1280.mp4"));
        Map<String, int[]> tracks = tracks(mp4);
        assertEquals(720, tracks.get("vide")[1]);
        assertEquals(1280, tracks.get("vide")[2]);
        assertTrue(tracks.get("vide")[0] >= 1);
        // 2900 ms leaves 100 ms of slack under the 3 s the looper was idled.
        assertTrue(tracks.get("soun")[3] >= 2900);
        assertEquals(BUTTON_BACK, toSimulation().get(toSimulation().size() - 1));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> toSimulation().get(toSimulation().size() - 1).contains("Screen%20recording%20is%20ready."));
    }

    /**
     * At 51 s the stop button blinks while recording goes on; by 61 s the recorder has stopped
     * itself and the start button is back.
     */
    @Test
    public void warnsAt50SecondsAndStopsItselfAt60() throws Exception {
        startRecording();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(51));
        waitFor(() -> toSimulation().contains(BLINK));
        assertFalse(SharedDataHandler.Companion.getBooleanValue(app, SDHAttributes.WasScreenRecorded));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> SharedDataHandler.Companion.getBooleanValue(app, SDHAttributes.WasScreenRecorded));
        waitFor(() -> toSimulation().get(toSimulation().size() - 1).equals(BUTTON_BACK));
    }

    /**
     * A cancelled consent sends the start button back and then the refusal notice, with no output
     * path stored; consent granted but permissions refused sends the notice again, and after 3 s
     * no file exists at the stored path.
     */
    @Test
    public void refusedConsentOrPermissionsRecordNothing() throws Exception {
        consent(Activity.RESULT_CANCELED);
        assertEquals(BUTTON_BACK, toSimulation().get(0));
        waitFor(() -> toSimulation().size() == 2);
        assertEquals(NOT_GRANTED, toSimulation().get(1));
        assertEquals("", SharedDataHandler.Companion.getStringValue(app, SDHAttributes.ScreenRecordedFile));

        consent(Activity.RESULT_OK);
        Permissions.answer(viewer, false);
        waitFor(() -> toSimulation().size() == 3);
        assertEquals(NOT_GRANTED, toSimulation().get(2));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(new File(SharedDataHandler.Companion.getStringValue(app, SDHAttributes.ScreenRecordedFile)).exists());
    }

    @Test
    public void aCancelledPermissionRequestCountsAsRefused() throws Exception {
        consent(Activity.RESULT_OK);
        // Empty name and result arrays are what a dismissed permission request returns; they are
        // dispatched through the activity's permission-request channel with the last request code
        // and must produce the refusal notice.
        Intent cancelled = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[0])
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[0]);
        shadowOf(viewer).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(viewer).getLastRequestedPermission().requestCode, Activity.RESULT_OK, cancelled);

        waitFor(() -> toSimulation().contains(NOT_GRANTED));
    }

    @Test
    public void afterARecordingTheBrowserOpensItOnceToShareOrDiscard() throws Exception {
        File video = new File(app.getExternalFilesDir(null), "Screen Record.mp4");
        Files.write(video.toPath(), "a recording".getBytes());
        SharedDataHandler.Companion.setStringValue(app, SDHAttributes.ScreenRecordedFile, video.getPath());
        SharedDataHandler.Companion.setBooleanValue(app, SDHAttributes.WasScreenRecorded, true);
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // A finished recording makes the browser open the share screen during setup; pausing and
        // resuming does not open it again.
        assertEquals(ScreenRecordActivity.class.getName(), opened.getComponent().getClassName());
        browser.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        ScreenRecordActivity screen = Robolectric.buildActivity(ScreenRecordActivity.class, opened).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.btnUploadToYouTube).getVisibility());
        // Share offers a chooser wrapping a video/mp4 SEND whose stream URI reads back the file's
        // exact bytes.
        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        try (InputStream shared = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), shared.readAllBytes());
        }

        // The left button discards: it deletes the file, clears the stored path and closes the
        // screen.
        screen.findViewById(R.id.btnLeft).performClick();
        assertFalse(video.exists());
        assertEquals("", SharedDataHandler.Companion.getStringValue(app, SDHAttributes.ScreenRecordedFile));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedYouTubeUploadOffersRetry() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ((Auth) ReflectionHelpers.getField(browser, "mAuth")).signIn(AuthType.Google);
        // The browser's private Auth starts a Google sign-in, which the SignIn helper accepts; the
        // video file then holds plain text.
        SignIn.answer(browser, true);
        File video = new File(app.getExternalFilesDir(null), "Screen Record.mp4");
        Files.write(video.toPath(), "a recording".getBytes());
        SharedDataHandler.Companion.setStringValue(app, SDHAttributes.ScreenRecordedFile, video.getPath());
        ScreenRecordActivity screen = Robolectric.buildActivity(ScreenRecordActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.txtTitle)).setText("Heart");
        ((TextView) screen.findViewById(R.id.txtDesc)).setText("Lesson 7");
        try {
            screen.findViewById(R.id.btnUpload).performClick();
            // After the failed upload the screen shows a failure label and turns the OK button
            // into RETRY.
            waitFor(() -> screen.findViewById(R.id.btnOK).getVisibility() == View.VISIBLE);
            assertEquals("Failed to Upload.", ((TextView) screen.findViewById(R.id.lblProgress)).getText().toString());
            assertEquals("RETRY", ((TextView) screen.findViewById(R.id.btnOK)).getText().toString());
        } finally {
            // Signing out in finally keeps the Google account from carrying into later tests.
            GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        }
    }

    @Test
    public void recorderToolMessagesTheSimulation() throws Exception {
        // A local server in the temporary folder has video recording enabled for institution 7,
        // which the user set below belongs to; the app is pointed at it and resets its server.
        PlatformServer server = new PlatformServer(files.getRoot());
        try {
            RecordServices.of(server).config("7", "multiUser-videoRecording-isEnabled", true);
            SharedDataHandler.Companion.setStringValue(app, SDHAttributes.CustomServerUrl, server.url());
            ((CreatorAvrApplication) app).resetServer();
            CommonHelper.setUserInfo(app, "5", "7", "guid", "");
            // The connected flag is cleared before connect(); once it finishes, the start button
            // is the only message sent.
            ScreenRecorderTool.Companion.setConnected(false);
            ScreenRecorderTool.connect(app);
            waitFor(() -> toSimulation().equals(List.of(BUTTON_BACK)));
        } finally {
            server.stop();
        }
        // The server is stopped before the remaining calls; each is preceded by clearing the
        // last-sent time, and their messages arrive in call order.
        Functions.Base.setLatestSimSentEventTime(null);
        ScreenRecorderTool.blink(app);
        Functions.Base.setLatestSimSentEventTime(null);
        ScreenRecorderTool.sendMessage(app, "Recording started", 1.5);
        Functions.Base.setLatestSimSentEventTime(null);
        ScreenRecorderTool.stop(app);
        assertEquals(List.of(BUTTON_BACK, BLINK, "{\"name\":\"ScreenRecordMessage\",\"text\":\"Recording%20started\",\"duration\":1.5}", BUTTON_BACK),
                toSimulation());

        ScreenRecorderTool.mic(app, true);
        assertTrue(app.getSystemService(AudioManager.class).isMicrophoneMute());
    }
}
