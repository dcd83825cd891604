/*
 * Drives the App activity through Robolectric and checks how its EONView and loading progress bar
 * follow the runtime. Each test starts from an activity that is created but not started. show()
 * finishes the lifecycle, so the surface exists and the progress poll runs. The tests read back
 * the calls the runtime received from EonRuntime's record, such as "load", "onActivityResumed" and
 * "shutdown".
 */
package com.lormerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.lormerex.creatoravr.R;
import com.lormerex.eon.embedding.EONView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lormerex.device.DeviceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import eonruntime.EonRuntime;
import eonruntime.StandInBridge;

@RunWith(DeviceTestRunner.class)
public class AppTest {
    private ActivityController<App> controller;
    private App app;
    private EONView view;
    private ProgressBar bar;

    @Before
    public void createApp() {
        // Only create() runs here, so the bar is still visible and nothing has been loaded until
        // show() is called.
        controller = Robolectric.buildActivity(App.class,
                new Intent(RuntimeEnvironment.getApplication(), App.class)).create();
        app = controller.get();
        view = app.findViewById(R.id.eonView);
        bar = app.findViewById(R.id.loadingProgressBar);
    }

    /** Shows the screen, which creates the view's surface, and lets one poll of the progress bar run. */
    private void show() {
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void layoutsSimulationAutostartsAndTheBarFollowsItTo100() {
        assertEquals(View.VISIBLE, bar.getVisibility());

        show();

        // The first argument of the first load call must be the path of the simulation file in the
        // app's files folder.
        assertEquals(new File(app.getFilesDir(), "simulation.eon").getPath(), EonRuntime.calls("load").get(0)[0]);
        assertTrue(view.isStarted());
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void failedLoadTurnsTheBarRedAndHidesTheView() {
        // Removing the simulation file makes the load fail, so the view reports a negative
        // progress instead of reaching 100.
        new File(app.getFilesDir(), "simulation.eon").delete();

        show();

        assertFalse(view.isLoaded());
        assertTrue(view.getLoadingProgress() < 0);
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    @Test
    public void viewHandsTheRuntimeTheSettingsOfEONViewerProperties() throws Exception {
        Properties properties = new Properties();
        properties.load(app.getAssets().open("EONViewer.properties"));
        Map<String, Object> settings = EonRuntime.bridge().settings();

        // The runtime must get exactly the keys of the properties asset, no more and no fewer. The
        // checks below expect Boolean values for the two flags and a String for the key.
        assertEquals(properties.stringPropertyNames(), settings.keySet());
        assertEquals(true, settings.get("Runtime.RequestPermissions"));
        assertEquals(false, settings.get("VoIPEnabled"));
        assertEquals("", settings.get("VuforiaKey"));
    }

    @Test
    public void lifecycleAndBackReachTheRuntimeAndLeavingShutsItDown() {
        show();
        StandInBridge runtime = EonRuntime.bridge();
        // show() has resumed the activity once.
        assertEquals(1, EonRuntime.calls("onActivityResumed").size());

        controller.pause();
        assertEquals(1, EonRuntime.calls("onActivityPaused").size());
        controller.resume();
        assertEquals(2, EonRuntime.calls("onActivityResumed").size());

        // answerBack sets what the runtime answers to a back press, and the view returns that
        // answer from onBackPressed.
        runtime.answerBack(true);
        assertTrue(view.onBackPressed());
        runtime.answerBack(false);
        assertFalse(view.onBackPressed());

        // Leaving the activity completely must shut the runtime down exactly once.
        controller.pause().stop().destroy();
        assertEquals(1, EonRuntime.calls("shutdown").size());
    }
}
