/*
 * Robolectric tests of saving lessons for offline play and of the offline list. Before each test,
 * the app is pointed at a local PlatformServer serving the stub files, the Room table is emptied,
 * and download progress is collected from EventBus. save() runs DownloadOfflineService until it
 * stops itself, and the tests then check the row, the files on disk, the toasts and the list.
 * openList(), touch() and swipeAndDelete() drive OfflineActivity's RecyclerView with synthetic
 * touches. Every Room query goes through the single worker thread, and waitFor() advances the main
 * looper while it polls.
 */
package com.lormerex.android.Room

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.DownloadActivity
import com.lormerex.android.eemobileplayer.DownloadAsyncTask
import com.lormerex.android.eemobileplayer.DownloadOfflineService
import com.lormerex.android.eemobileplayer.ProgressUpdateEvent
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.eonviewer.EONViewer
import com.lormerex.android.modules.HttpLog
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler
import com.lormerex.creatoravr.R
import com.lormerex.device.DeviceTestRunner
import com.lormerex.flavor.ConstantCommons
import com.lormerex.platform.PlatformServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

@RunWith(DeviceTestRunner::class)
class OfflineLessonsTest {
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication
    /**
     * Serves the files under stubs/platform-server/files; its url() ends with a slash, which the
     * concatenations below rely on.
     */
    private val server = PlatformServer(File("stubs/platform-server/files"))
    private val dao = OfflineRoomDatabase.getDatabase(app)!!.offlineLessonDao()
    private val progress = Progress()
    @get:Rule
    val httpLog = HttpLog()

    companion object {
        // One thread shared by every test of the class, so database calls run in order.
        private val worker = Executors.newSingleThreadExecutor()
    }

    /**
     * Collects the value of each ProgressUpdateEvent posted while registered; setUp and tearDown
     * limit that to one test.
     */
    class Progress {
        val values = mutableListOf<Int>()
        @Subscribe fun on(event: ProgressUpdateEvent) { values.add(event.value) }
    }

    @Before
    fun setUp() {
        SharedDataHandler.setStringValue(app, SDHAttributes.CustomServerUrl, server.url())
        app.resetServer()
        ConstantCommons.CDN_URL = server.url().dropLast(1)
        ConstantCommons.LOCALE_FONT_URL = server.url() + "Fonts/"
        onWorker { dao.deleteAll() } // the database outlives a test
        EventBus.getDefault().register(progress)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(progress)
        server.stop()
    }

    private fun <T> onWorker(block: () -> T): T = worker.submit(block).get() // Room refuses the main thread

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 20 s and then returns without failing; the assertions that follow report
        // the timeout.
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the clock runs, for Picasso's batches
            Thread.sleep(20)
        }
        // A last idle runs whatever the condition's change posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the download as the web app does, until the service stops itself (Android then destroys it). */
    private fun save(lessonId: Int, thumbnail: Boolean = true, query: String = "SceneURL=${server.url()}Lessons/$lessonId/lesson.json&LessonID=$lessonId") {
        val url = server.url()
        // The data URL carries the lesson query; the description contains HTML, which the list is
        // expected to show as plain text.
        val intent = Intent(app, DownloadOfflineService::class.java)
            .setData(Uri.parse("${url}Simulations/Lesson.eon?$query&InstitutionID=1&lessonType=1"))
            .putExtra("title", "Heart").putExtra("description", "The <b>heart</b>")
        if (thumbnail) intent.putExtra("thumbnailUrl", "${url}Thumbnails/7.png")
        // create() and then one start command with flags 0 and start ID 1.
        val service = Robolectric.buildService(DownloadOfflineService::class.java, intent).create().startCommand(0, 1)
        waitFor { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        // Only lessons 7 and 8 are expected to get a row; for any other lesson this wait would
        // only run out its 20 s.
        if (lessonId in 7..8) waitFor { onWorker { dao.getLesson(lessonId) } != null }
    }

    private fun openList(): RecyclerView {
        val rv = Robolectric.buildActivity(OfflineActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.activity_offline_rv)
        // The adapter is set after setup() returns, so the list is handed back only once the
        // adapter exists.
        waitFor { rv.adapter != null }
        return rv
    }

    /**
     * Each pair is an action and an x position, all at y 20 with down time 0; the looper is idled
     * after each event so the list reacts before the next one.
     */
    private fun touch(rv: RecyclerView, vararg moves: Pair<Int, Float>) = moves.forEach { (action, x) ->
        rv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 20f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun swipeAndDelete(rv: RecyclerView): AlertDialog {
        // A leftward drag from x 300 to 10 opens the row's swipe, which shows as the foreground
        // view moved left; the tap that follows brings up the dialog returned below.
        touch(rv, MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 280f, MotionEvent.ACTION_MOVE to 10f, MotionEvent.ACTION_UP to 10f)
        assertTrue(rv.getChildAt(0).findViewById<View>(R.id.view_foreground).translationX < 0)
        touch(rv, MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_UP to 100f)
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun savesALessonForOfflinePlay() {
        save(7)

        val row = onWorker { dao.getLesson(7) }!!
        val host = "/127.0.0.1/"
        assertEquals(app.filesDir.path + host + "Lessons/7/7.json", row.cacheLessonPath)
        // The asset list is stored as a JSON array of URLs on the set server.
        assertEquals("[\"${server.url()}Lessons/7/Assets/2/Heart.emp\"]", row.dataContentUrl)
        assertEquals("Heart", row.title)
        // Each path must name a non-empty file: the lesson, simulation, both fonts, thumbnail,
        // cached asset and both voice records.
        for (path in listOf(row.cacheLessonPath, row.simulationFile, row.localFont400, row.localFont500, row.pic,
                app.cacheDir.path + host + "Lessons/7/Assets/2/Heart.emp", app.filesDir.path + "/voiceRecord/intro.mp3",
                app.filesDir.path + "/voiceRecord/quiz.mp3")) {
            assertTrue(path, File(path!!).length() > 0)
        }
        // Progress must have reached 100 at some point.
        assertEquals(100, progress.values.maxOrNull())
        assertEquals(listOf<String>(), httpLog.lines) // the asset-version request and answer stay out of the log
    }

    @Test
    fun aLessonTheServerDoesNotHaveFailsWithoutARow() {
        save(99)

        assertEquals(app.getString(R.string.message_download_failed), ShadowToast.getTextOfLatestToast())
        assertNull(onWorker { dao.getLesson(99) })
    }

    @Test
    fun keepsTheLessonsOwnAssetsWhenTheServerHoldsNone() {
        save(8)

        // Lesson 8's row points at the asset under Lessons/7/Assets/1 rather than at one from the
        // server.
        assertEquals("[\"${server.url()}Lessons/7/Assets/1/Heart.emp\"]", onWorker { dao.getLesson(8) }!!.dataContentUrl)
    }

    @Test
    fun refusesADownloadWithoutALesson() {
        // The query names only a content file, with neither SceneURL nor LessonID.
        save(0, query = "ContentURL=${server.url()}Lessons/7/Assets/2/Heart.emp")

        assertEquals(app.getString(R.string.label_lesson_file_error), ShadowToast.getTextOfLatestToast())
        assertNull(onWorker { dao.getLesson(-1) }) // no LessonID
    }

    @Test
    fun aFailedCopyLeavesNoFileAndAQueryIsKept() {
        val source = File(app.cacheDir, "copy.json").apply { writeText("{}") }
        val target = File(app.filesDir, "copy.json")
        assertFalse(DownloadAsyncTask.copy(source, target, null, false)) // the task's context was collected
        assertFalse(target.exists())

        val url = "${server.url()}Thumbnails/7.png?v=2&sig=a%2Bb"
        // A query with a percent-encoded character, %2B included, comes back unchanged.
        assertEquals(url, DownloadAsyncTask.encodeUri(Uri.parse(url)))
    }

    @Test
    fun listsAndDeletesALessonSavedWithoutAThumbnail() {
        save(7, thumbnail = false)
        // Without the thumbnail extra the row has no picture, yet the list still shows it and can
        // delete it.
        assertNull(onWorker { dao.getLesson(7) }!!.pic)
        val rv = openList()
        assertEquals(1, rv.childCount)

        swipeAndDelete(rv).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { rv.childCount == 0 }
        assertNull(onWorker { dao.getLesson(7) })
    }

    @Test
    fun listsTheSavedLessons() {
        save(7)
        val rv = openList()

        assertEquals(1, rv.childCount)
        assertEquals("Heart", rv.getChildAt(0).findViewById<TextView>(R.id.lesson_title).text.toString())
        // The description extra is shown without its HTML tags.
        assertEquals("The heart", rv.getChildAt(0).findViewById<TextView>(R.id.lesson_description).text.toString())
        // The empty text, found in the list's parent, is hidden while the list has a row.
        assertEquals(View.GONE, (rv.parent as View).findViewById<View>(R.id.emptyViewText).visibility)
        val thumbnail = rv.getChildAt(0).findViewById<ImageView>(R.id.lesson_thumbnail)
        waitFor { (thumbnail.drawable as? BitmapDrawable)?.bitmap?.width == 16 } // the saved thumbnail, not the 48px logo
        // Asserted again so that a timed-out wait fails here.
        assertEquals(16, (thumbnail.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun showsTheEmptyTextWithoutLessons() {
        val rv = openList()

        assertEquals(0, rv.childCount)
        assertEquals(View.VISIBLE, (rv.parent as View).findViewById<View>(R.id.emptyViewText).visibility)
    }

    @Test
    fun playsATappedLesson() {
        save(7)
        val rv = openList()
        // A tap at x 100 with no movement opens the lesson instead of a swipe.
        touch(rv, MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_UP to 100f)

        val next = shadowOf(app).nextStartedActivity
        val row = onWorker { dao.getLesson(7) }!!
        assertEquals(row.cacheLessonPath, next.getStringExtra(DownloadActivity.EXTENDED_DATA_CACHE_LESSON_PATH))
        // The default is true, so the extra must be present and false.
        assertFalse(next.getBooleanExtra("com.lormerex.android.eonviewer.INJECTION_ENABLED", true))
        Robolectric.buildActivity(EONViewer::class.java, next).setup()
        // The viewer built from that intent must have loaded the lesson.
        assertTrue(EONViewer.mEONView.isLoaded)
    }

    @Test
    fun deletesASwipedLessonOnlyWhenConfirmed() {
        save(7)
        val row = onWorker { dao.getLesson(7) }!!
        // The thumbnail, a voice record, the cached asset and the lesson's folder, all of which
        // deletion must remove.
        val files = listOf(row.pic!!, app.filesDir.path + "/voiceRecord/intro.mp3", app.cacheDir.path + "/127.0.0.1/Lessons/7/Assets/2/Heart.emp",
            File(row.cacheLessonPath!!).parent)
        val rv = openList()

        // Cancelling leaves the files, the row and the list entry in place.
        swipeAndDelete(rv).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        files.forEach { assertTrue(it, File(it).exists()) }
        assertEquals(1, rv.childCount)

        // Confirming removes the list entry, every listed file and the row.
        swipeAndDelete(rv).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { rv.childCount == 0 }
        files.forEach { assertFalse(it, File(it).exists()) }
        assertNull(onWorker { dao.getLesson(7) })
    }

    @Test
    fun offersToGoBackOnlineWhenConnected() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the network can be restored later in the test.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val offline = Robolectric.buildActivity(OfflineActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)) // the state Android delivers on registering
        shadowOf(Looper.getMainLooper()).idle()
        // Restoring the network and sending the change again must bring up the offer to go back
        // online.
        shadowOf(cm).setDefaultNetworkActive(true)
        shadowOf(cm).setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BrowserActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Accepting the offer opens the browser and finishes the offline list.
        assertTrue(offline.isFinishing)
    }
}
