/*
 * Tests how LessonWrapper reads a lesson JSON file, keeps its narrations and writes it back. It
 * also checks how LoadLessonProcessingTask reacts when its caller is gone. read() writes a
 * four-activity lesson to a temporary file and loads it, and every test starts from that file.
 * Narration items come from each activity's data.narration object, and edits go back into the
 * JSON. Calling WriteLesson and then a fresh ReadLesson shows what was kept.
 */
package com.lormerex.android.eoncreatoravr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.lormerex.android.eemobileplayer.DownloadAsyncTask;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import com.lormerex.device.DeviceTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class LessonWrapperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private LessonWrapper read() throws Exception {
        File f = tmp.newFile();
        // Activity a has both a local and a remote narration. The second activity has no id and no
        // remote. r is type 6 with a narration, and q is type 5 with no data.
        Files.write(f.toPath(), ("{\"activities\": ["
                + "{\"id\": \"a\", \"type\": 0, \"data\": {\"narration\": {\"local\": \"/old/a.mp3\", \"remote\": \"http://h/a.mp3\"}}},"
                + "{\"type\": 1, \"data\": {\"narration\": {\"local\": \"/old/b.mp3\"}}},"
                + "{\"id\": \"r\", \"type\": 6, \"data\": {\"narration\": {\"local\": \"/old/r.mp3\"}}},"
                + "{\"id\": \"q\", \"type\": 5}]}").getBytes(StandardCharsets.UTF_8));
        LessonWrapper wrapper = new LessonWrapper();
        wrapper.ReadLesson(f.getPath());
        return wrapper;
    }

    @Test
    public void narrationsSkipActionsRecordAndMoveToANewFolder() throws Exception {
        LessonWrapper wrapper = read();
        List<LessonWrapper.NarrationItem> list = wrapper.GetNarrationList();
        // Four activities give only two items: the type 6 activity is left out even though it has
        // a narration, and q has none.
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).Id);
        assertEquals("http://h/a.mp3", list.get(0).Remotepath);
        // The activity without an id takes its array index, 1, as its id, and its missing remote
        // reads as "".
        assertEquals("1", list.get(1).Id);
        assertEquals("", list.get(1).Remotepath);

        File dir = tmp.newFolder();
        wrapper.UpdateNarrationLocalDirectory(dir.getPath());
        // Only the file name of the old local path is kept and joined to the new directory, so
        // /old/a.mp3 becomes <dir>/a.mp3.
        assertEquals(dir.getPath() + "/a.mp3", wrapper.GetNarrationList().get(0).Localpath);
        assertFalse(wrapper.IsAllNarrationCached());
        new File(dir, "a.mp3").createNewFile();
        new File(dir, "b.mp3").createNewFile();
        // With a.mp3 alone the check is false, and it becomes true once b.mp3 exists. r.mp3 is
        // never needed, because r is not in the list.
        assertTrue(wrapper.IsAllNarrationCached());
    }

    @Test
    public void editsAreWrittenAndReadBack() throws Exception {
        LessonWrapper wrapper = read();
        wrapper.UpdateNarration("r", "/new/r.mp3", "http://h/r.mp3");
        wrapper.updatePrototypeNames(Arrays.asList("p1", "p2"));
        // This runs after UpdateNarration. After the round trip, item a's local path reads back
        // empty while r's still reads /new/r.mp3.
        wrapper.RemoveLocalPathFromNarration();
        // The edited q replaces the stored one rather than being added: one type 5 activity reads
        // back, with score 2.
        assertTrue(wrapper.updateActivity(new JSONObject("{\"id\": \"q\", \"type\": 5, \"score\": 2}")));
        String path = tmp.newFile().getPath();
        assertTrue(wrapper.WriteLesson(path));

        LessonWrapper again = new LessonWrapper();
        again.ReadLesson(path);
        assertEquals("", again.GetNarrationList().get(0).Localpath);
        assertEquals(2, again.getPrototypeNames().length());
        assertEquals("/new/r.mp3", again.getActivitiesWithType(Arrays.asList(6)).get(0)
                .getJSONObject("data").getJSONObject("narration").getString("local"));
        assertEquals(1, again.getActivitiesWithType(Arrays.asList(5)).size());
        assertEquals(2, again.getActivitiesWithType(Arrays.asList(5)).get(0).getInt("score"));
    }

    @Test
    public void aLoadingTaskWhoseCallerIsGoneStartsNoDownloads() throws Exception {
        String path = tmp.newFile().getPath();
        read().WriteLesson(path); // narration a is missing here and has a remote file
        List<String> calls = new ArrayList<>();
        WeakReference<Context> caller = new WeakReference<>(RuntimeEnvironment.getApplication());
        // The listener reference is empty from the start. The caller reference is cleared after
        // the background work but before the main looper runs the post-execute step.
        LoadLessonProcessingTask task = new LoadLessonProcessingTask(caller, new WeakReference<DownloadAsyncTask.TaskListener>(null), path,
                new LoadLessonProcessingTask.Callback() {
                    public void addRunningTask(AsyncTask task) { calls.add("add"); }
                    public void removeRunningTask(AsyncTask task) { calls.add("remove"); }
                    public void setNarrationList(List<LessonWrapper.NarrationItem> item) { calls.add("list"); }
                    public void onPostExecuteActionsRecord(JSONObject activity) { calls.add("record"); }
                    public void onPostExecuteNarration(boolean bReady) { calls.add("ready"); }
                });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        caller.clear();
        shadowOf(Looper.getMainLooper()).idle();

        // Narration a is missing on disk and has a remote, yet with the caller gone no task is
        // added or removed and no ready or record callback follows.
        assertEquals(Arrays.asList("list"), calls);
    }
}
