/*
 * Robolectric tests that start EONViewer with an intent naming a simulation file and a lesson id,
 * then check the static EONViewer.mEONView and the calls that EonRuntime.calls reports. Every test
 * goes through play(), so assertions run only after setup and the main-thread work it queues. An
 * existing file must load, start and reach progress 100, with the lesson id passed on to the
 * simulation. A missing path must leave the view unloaded with negative progress. Messages must
 * travel from the app through Functions.sendToSim and from the simulation back to a listener on
 * the UI thread.
 */
package com.lormerex.android.eonviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lormerex.android.utils.Functions;
import com.lormerex.device.DeviceTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import eonruntime.EonRuntime;

@RunWith(DeviceTestRunner.class)
public class EONViewerTest {

    /**
     * The lesson id goes in as the int 42, and the first test expects it to reach the simulation
     * as the string "42" under the key "LESSONID".
     */
    private EONViewer play(File simulation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EONViewer.class)
                .putExtra("com.lormerex.android.eonviewer.SIMULATION_FILE", simulation.getPath())
                .putExtra("com.lormerex.android.eonviewer.LESSONID", 42);
        EONViewer viewer = Robolectric.buildActivity(EONViewer.class, intent).setup().get();
        // Idling the main looper runs the work that setup posted, so the loaded, started and
        // progress flags are read after loading has been attempted.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    @Test
    public void playsTheLessonsSimulationFile() throws Exception {
        File simulation = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.eon");
        Files.write(simulation.toPath(), "<eon/>".getBytes());
        play(simulation);

        assertTrue(EONViewer.mEONView.isLoaded());
        assertTrue(EONViewer.mEONView.isStarted());
        assertEquals(100, EONViewer.mEONView.getLoadingProgress());
        // The viewer is expected to have put VoIPEnabled into the runtime bridge's settings as the
        // boolean false, not as a string.
        assertEquals(false, EonRuntime.bridge().settings().get("VoIPEnabled"));
        assertTrue(EonRuntime.calls("onStringEventToSimulation").stream()
                .anyMatch(call -> call[0].equals("LESSONID") && call[1].equals("42")));
    }

    @Test
    public void aMissingSimulationFileFailsToLoad() {
        play(new File("/nowhere/lesson.eon"));

        assertFalse(EONViewer.mEONView.isLoaded());
        assertFalse(EONViewer.mEONView.isStarted());
        assertTrue(EONViewer.mEONView.getLoadingProgress() < 0);
    }

    @Test
    public void messagesGoBothWaysBetweenAppAndSimulation() throws Exception {
        play(new File("/nowhere/lesson.eon"));
        List<String> received = new ArrayList<>();
        EONViewer.mEONView.setOnEventListener((key, value) ->
                received.add(key + "=" + value + (Looper.myLooper() == Looper.getMainLooper() ? " on ui" : "")));

        Functions.Base.setLatestSimSentEventTime(null); // no earlier send to space from
        Functions.sendToSim("{\"name\":\"a\"}");
        Functions.sendToSim("{\"name\":\"b\"}");
        // Right after both sends, the latest recorded call still carries "a", which shows that "b"
        // is not passed on in the same call to sendToSim.
        List<Object[]> sent = EonRuntime.calls("onStringEventToSimulation");
        assertEquals("WEBEvents", sent.get(sent.size() - 1)[0]);
        assertEquals("{\"name\":\"a\"}", sent.get(sent.size() - 1)[1]);
        // This polls up to 100 times, 100 ms apart, so for at most about 10 seconds, until the
        // call count grows past the snapshot. The next assertion then finds "b" as the latest
        // call, so the second send arrives later rather than being dropped.
        for (int i = 0; i < 100 && EonRuntime.calls("onStringEventToSimulation").size() == sent.size(); i++) {
            Thread.sleep(100);
        }
        List<Object[]> later = EonRuntime.calls("onStringEventToSimulation");
        assertEquals("{\"name\":\"b\"}", later.get(later.size() - 1)[1]);

        // The simulation event fires on a separate thread that is joined at once. The empty list
        // shows the listener did not run on that thread. It runs only when the main looper is
        // idled, which is why the recorded entry ends in " on ui".
        Thread thread = new Thread(() -> EonRuntime.bridge().fireSimulationEvent("SimReady", "1"));
        thread.start();
        thread.join();
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SimReady=1 on ui", received.get(0));
    }
}
