package com.lormerex.android.modules._360lesson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication;
import com.lormerex.android.modules._360lesson.data._360ImageModel;
import com.lormerex.android.modules.data.shared.SDHAttributes;
import com.lormerex.android.modules.data.shared.SharedDataHandler;
import com.lormerex.creatoravr.R;
import com.lormerex.device.DeviceTestRunner;
import com.lormerex.flavor.ConstantCommons;
import com.lormerex.platform.PlatformServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Create360LessonActivityTest {

    /**
     * The server's files and the picked images are written here. JUnit deletes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    private Create360LessonActivity activity;

    @Before
    public void start() throws Exception {
        server = new PlatformServer(folder.newFolder());
        SharedDataHandler.Companion.setStringValue(app, SDHAttributes.CustomServerUrl, server.url());
        ((CreatorAvrApplication) app).resetServer();
        ConstantCommons.setCDN_URL(server.url().substring(0, server.url().length() - 1));
        // The second argument "7" matches the Institution/7 prefix that the upload and save tests
        // expect in bucket keys.
        CommonHelper.setUserInfo(app, "5", "7", "guid-5", "");
        activity = Robolectric.buildActivity(Create360LessonActivity.class, new Intent(app, Create360LessonActivity.class)).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A picked file: a real image for .jpg/.png names, else text. */
    private File file(String name) throws Exception {
        // The name is used as given inside the folder root, so picking the same name twice
        // rewrites the same file.
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".txt")) {
                out.write("not an image".getBytes());
            } else {
                // A 600×300 image. The first test expects its thumbnail tile to be 300×200.
                Bitmap image = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
                image.eraseColor(0xff3366cc);
                image.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file;
    }

    /** A picked file as a gallery app hands it: a content:// Uri. */
    private Uri content(String name) throws Exception {
        Uri uri = Uri.parse("content://com.example.gallery/images/" + name);
        // The content resolver serves this Uri from a stream opened on the file. It imitates how a
        // gallery app hands over an image it owns.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(file(name)));
        return uri;
    }

    /**
     * This moves the main looper's clock forward 50 ms and runs every task due by then, including
     * delayed posts.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The loop tries up to 200 times, each time with a 50 ms looper advance and a 25 ms real
     * sleep, so it waits roughly 5 seconds of real time. The final assertTrue fails the test if
     * the condition never held.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private GridView grid(int id) {
        return activity.findViewById(id);
    }

    /** Taps Select Images and answers the picker as Android does (null: the user cancels). */
    private void pick(Uri... uris) {
        // The click must start an activity for result. Otherwise getNextStartedActivityForResult
        // returns null and the next line throws.
        activity.findViewById(R.id.btnSelectImages).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = null;
        // The first Uri creates the ClipData and the rest are added as further items, which is how
        // a multi-select picker returns several files. With no Uris, the result is RESULT_CANCELED
        // with null data.
        if (uris.length > 0) {
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            result = new Intent();
            result.setClipData(clip);
        }
        shadowOf(activity).receiveResult(picker, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }

    /**
     * This reads the name of each _360ImageModel in the uploaded grid, in adapter order. The tests
     * expect names without extensions, such as "a" for a.jpg.
     */
    private List<String> uploadOrder() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(R.id.uploadedImageList).getCount(); i++) {
            names.add(((_360ImageModel) grid(R.id.uploadedImageList).getItemAtPosition(i)).name);
        }
        return names;
    }

    /**
     * This takes a selection through upload and presses Next, so the activity ends on the reorder
     * step with uploadedImageList filled.
     */
    private void upload(Uri... uris) throws Exception {
        pick(uris);
        activity.findViewById(R.id.btnUploadImages).performClick();
        await(() -> shown(R.id.btnUploadFinishNext));
        activity.findViewById(R.id.btnUploadFinishNext).performClick();
        idle();
    }

    @Test
    public void pickedImagesShowAsThumbnailsOnStepTwo() throws Exception {
        // A cancelled picker must leave the activity on step one.
        pick();
        assertTrue(shown(R.id.selectImagesWrapper));

        pick(content("alps.jpg"), Uri.fromFile(file("beach.png")));

        assertTrue(shown(R.id.uploadImagesWrapper));
        assertFalse(shown(R.id.selectImagesWrapper));
        GridView tiles = grid(R.id.selectedImageList);
        assertEquals(2, tiles.getChildCount());
        // The second tile is beach.png. Its thumbnail is expected at 300×200 from the 600×300
        // source.
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) tiles.getChildAt(1).findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(300, thumbnail.getWidth());
        assertEquals(200, thumbnail.getHeight());
    }

    @Test
    public void aPickedFileThatIsNoImageIsReportedAndTheStepStays() throws Exception {
        pick(Uri.fromFile(file("notes.txt")));

        assertTrue(shown(R.id.selectImagesWrapper));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not an image"));
    }

    @Test
    public void markedImagesAreDeletedAndDeletingAllReturnsToStepOne() throws Exception {
        pick(content("a.jpg"), content("b.jpg"), content("c.jpg"));
        GridView tiles = grid(R.id.selectedImageList);
        // Tile 0 is tapped once and tile 1 twice. A second tap unmarks a tile, so only tile 0
        // shows its icon, yet the delete button is offered.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById(R.id.icon).getVisibility());
        assertEquals(View.INVISIBLE, tiles.getChildAt(1).findViewById(R.id.icon).getVisibility());
        assertTrue(shown(R.id.btnDeleteImages));

        activity.findViewById(R.id.btnDeleteImages).performClick();
        idle();

        // Only the marked image "a" is removed, so "b" moves to position 0 and two images remain.
        assertEquals(2, tiles.getCount());
        assertTrue(((_360ImageModel) tiles.getItemAtPosition(0)).path.endsWith("/b.jpg"));
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        activity.findViewById(R.id.btnDeleteImages).performClick();
        // No idle runs after this click, so deleting every image switches back to step one within
        // the click itself.
        assertTrue(shown(R.id.selectImagesWrapper));
        assertFalse(shown(R.id.btnDeleteImages));
    }

    @Test
    public void uploadRegistersEachImageAndPutsItAndItsThumbnailInTheBucket() throws Exception {
        // The text watcher may be called from outside the test thread, so the list is
        // synchronized.
        List<String> counts = Collections.synchronizedList(new ArrayList<>());
        TextView count = activity.findViewById(R.id.lblUploadingCount);
        pick(content("alps.jpg"), Uri.fromFile(file("beach.png")));
        // The listener is added after picking, so only the texts set during upload are recorded.
        count.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int before, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int after) { counts.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        });

        activity.findViewById(R.id.btnUploadImages).performClick();
        await(() -> shown(R.id.btnUploadFinishNext));

        // The exact order of status texts is asserted, including the repeated "Uploading 1/2"
        // before the first "Processing".
        assertEquals(List.of("Uploading 1/2", "Uploading 1/2", "Processing 1/2", "Uploading 2/2", "Processing 2/2", "Upload completed"), counts);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        // The finish button can appear before every object reaches the bucket, so this waits for
        // four objects: each image and its thumbnail.
        await(() -> server.bucket.size() == 4);
        // Content ids are given in pick order, so beach.png is under 360Objects/2 and must be
        // stored byte for byte as written.
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "beach.png").toPath()), server.bucket.get("Institution/7/360Objects/2/beach.png"));
        assertTrue(server.bucket.containsKey("Institution/7/360Objects/1/alps.jpg"));
        assertTrue(server.bucket.containsKey("Institution/7/360Objects/1/alps_thumbnail.jpg"));
        assertTrue(server.bucket.containsKey("Institution/7/360Objects/2/beach_thumbnail.png"));
    }

    @Test
    public void aFailedImageUploadOffersNextWithTheUploadedImagesAndBack() throws Exception {
        int[] registered = {0};
        server.service("Common/AdminMaintainEon360Content", request -> {
            // On the second registration the id 2 is still returned, but later requests go to a
            // loopback port where nothing answers, so the second image's upload fails.
            if (++registered[0] == 2) {
                ConstantCommons.setBASE_URL("http://127.0.0.1:1/"); // the network is lost
            }
            return "[{\"Eon360ContentID\":" + registered[0] + "}]";
        });
        pick(content("a.jpg"), content("b.jpg"));
        activity.findViewById(R.id.btnUploadImages).performClick();

        await(() -> shown(R.id.btnLeft));
        assertTrue(shown(R.id.btnUploadFinishNext));
        activity.findViewById(R.id.btnUploadFinishNext).performClick();
        idle();
        // Only the first image, which uploaded fully, reaches the reorder step.
        assertEquals(List.of("a"), uploadOrder());
    }

    @Test
    public void draggingATileMovesItsImageInTheUploadOrder() throws Exception {
        upload(content("a.jpg"), content("b.jpg"), content("c.jpg"));
        assertEquals(List.of("a", "b", "c"), uploadOrder());
        GridView tiles = grid(R.id.uploadedImageList);
        View first = tiles.getChildAt(0);
        View last = tiles.getChildAt(2);

        touch(tiles, MotionEvent.ACTION_DOWN, first);
        // Holding the press past the tap timeout plus the long-press timeout, with 50 ms to spare,
        // lets the grid treat the press as a long press before the move begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        touch(tiles, MotionEvent.ACTION_MOVE, last);
        touch(tiles, MotionEvent.ACTION_UP, last);

        // Dragging the first tile onto the third position moves "a" to the end and shifts the
        // others forward.
        assertEquals(List.of("b", "c", "a"), uploadOrder());
    }

    private static void touch(View grid, int action, View tile) {
        long now = SystemClock.uptimeMillis();
        // The event is placed at the tile's center in the grid's coordinates. Down time and event
        // time are both set to now, and meta state is 0.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f, 0));
    }

    @Test
    public void savingNeedsATitleThenReturnsTheNewLessonsLink() throws Exception {
        upload(content("a.jpg"), content("b.jpg"));
        activity.findViewById(R.id.btnReorderNext).performClick();
        activity.findViewById(R.id.btnSaveLesson).performClick();
        // Saving with an empty title only shows this toast and does not finish the activity.
        assertEquals("Please enter a lesson title", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.txtLessonTitle)).setText("Harbour");
        activity.findViewById(R.id.btnSaveLesson).performClick();
        await(activity::isFinishing);

        // The activity finishes with result code 10003 and a link whose last path segment is the
        // new lesson's id, 1.
        assertEquals(10003, shadowOf(activity).getResultCode());
        assertEquals(server.url() + "cavrnui/Lesson/Index/0/0/1", shadowOf(activity).getResultIntent().getStringExtra("link"));
        // The lesson's JSON file is stored under Institution/7/Lessons/1/. Its exact name is not
        // checked, so the first key with that prefix is used.
        String key = server.bucket.keySet().stream().filter(k -> k.startsWith("Institution/7/Lessons/1/")).findFirst().get();
        JSONArray lesson = new JSONArray(new String(server.bucket.get(key)));
        assertEquals("b", lesson.getJSONObject(1).getString("displayName"));
        assertEquals("2", lesson.getJSONObject(1).getString("id"));
        // Each entry holds its image's content id as a string, a zero-based sequence and the CDN
        // URL of the uploaded file, so the second image "b" has id "2" and sequence 1.
        assertEquals(1, lesson.getJSONObject(1).getInt("sequence"));
        assertEquals(ConstantCommons.getCDN_URL() + "/Institution/7/360Objects/2/b.jpg", lesson.getJSONObject(1).getString("url"));
    }

    @Test
    public void aFailedSaveReturnsNoLinkAndLeavesTheTitleStep() throws Exception {
        upload(content("a.jpg"));
        activity.findViewById(R.id.btnReorderNext).performClick();
        // With the server stopped before the click, the lesson save request cannot succeed.
        server.stop();
        ((TextView) activity.findViewById(R.id.txtLessonTitle)).setText("Harbour");
        activity.findViewById(R.id.btnSaveLesson).performClick();
        // The saving label shows within the click. The next wait checks that it hides again once
        // the request fails.
        assertTrue(shown(R.id.lblLessonSaving));

        await(() -> !shown(R.id.lblLessonSaving));
        assertFalse(activity.isFinishing());
        assertTrue(shown(R.id.lessonDetailsWrapper));
    }

    @Test
    public void aFailedLessonFileUploadReturnsNoLink() throws Exception {
        upload(content("a.jpg"));
        activity.findViewById(R.id.btnReorderNext).performClick();
        // Registering the lesson succeeds with LessonID 1, but later requests go to an unreachable
        // address, so uploading the lesson file fails.
        server.service("Common2/AdminMaintain360ImageLesson", request -> {
            ConstantCommons.setBASE_URL("http://127.0.0.1:1/"); // the network is lost
            return "[{\"LessonID\":1}]";
        });
        ((TextView) activity.findViewById(R.id.txtLessonTitle)).setText("Harbour");
        activity.findViewById(R.id.btnSaveLesson).performClick();

        // The activity stays open and no result is set when only the file upload fails.
        await(() -> !shown(R.id.lblLessonSaving));
        assertFalse(activity.isFinishing());
    }
}
