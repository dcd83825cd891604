/*
 * Lists lessons saved for offline use, opens a tapped lesson in the viewer, deletes a swiped
 * lesson's files after confirmation, and offers to leave offline mode once the network returns.
 * onCreate subscribes renderLessons to the ViewModel's lesson LiveData; every emission builds a
 * fresh adapter. Row and swipe callbacks then look up lessons by position in whichever adapter is
 * current. A connectivity receiver, registered in onStart and unregistered in onStop, shows or
 * hides the back button and tracks the last known state in internetConnected. Deletion removes
 * files on disk first and only then asks the ViewModel to drop the record.
 */
package com.lormerex.android.Room

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eemobileplayer.DownloadActivity
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.eoncreatoravr.LessonWrapper
import com.lormerex.android.eonutils.Util
import com.lormerex.android.eonviewer.EONViewer
import com.lormerex.android.modules.firebase.analytics.FAManager
import com.lormerex.android.modules.firebase.analytics.FAScreen
import com.lormerex.android.modules.navbar.NavBar
import com.lormerex.android.utils.Fonts
import com.lormerex.android.utils.Functions
import com.lormerex.creatoravr.R
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.Serializable

class OfflineActivity : AppCompatActivity() {
    /**
     * Starts true, so a connected broadcast raises the return-online dialog only after a
     * disconnected broadcast has set this to false.
     */
    var internetConnected = true
    private lateinit var btnLeft: ImageButton

    /**
     * Replaced on every LiveData emission; the touch callbacks always read the latest instance, so
     * positions refer to the list last rendered.
     */
    internal lateinit var adapter: OfflineAdapter
    private var offLineLessonViewModel: OfflineViewModel? = null

    private lateinit var noText: String
    private lateinit var yesText: String

    /**
     * Read from the launching intent; it sets only the initial visibility of the back button,
     * which the connectivity receiver may change later.
     */
    private var manageOffline = false
    /**
     * When true, both exit paths (back button and the return-online dialog) start BrowserActivity
     * before finishing this screen.
     */
    private var fromMainActivity = false

    /**
     * Built in onCreate but registered only between onStart and onStop, so broadcasts reach it
     * only while the screen is started.
     */
    private var mNetworkStateIntentReceiver: BroadcastReceiver? = null
    private var mNetworkStateChangedFilter: IntentFilter? = null

    private lateinit var emptyViewText: TextView

    lateinit var appUpdateManager: AppUpdateManager

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_offline)

        val app = applicationContext as CreatorAvrApplication
        val language = app.getLanguage()

        // Switches language only when the saved one differs from the default locale; the label
        // strings below are read after this step.
        if(CommonHelper.differsFromDefaultLocale(language))
            app.changeLanguage(language, true, this)

        manageOffline = intent.getBooleanExtra("ManageOffline", false)
        fromMainActivity = intent.getBooleanExtra("FromMainActivity", false)

        emptyViewText = findViewById(R.id.emptyViewText)
        emptyViewText.text = CommonHelper.getStringByResource(this, R.string.offline_lesson_empty)
        emptyViewText.typeface = Functions.Base.font(this, Fonts.Bold)
        emptyViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)

        // Cached once and shared by the return-online dialog and the delete confirmation dialog.
        yesText = CommonHelper.getStringByResource(this, R.string.common_yes_text)
        noText = CommonHelper.getStringByResource(this, R.string.common_no_text)

        // Must run before the receiver can fire, because it assigns btnLeft, which the receiver
        // changes; onStart always follows onCreate, so registration comes later.
        setToolbar()

        offLineLessonViewModel = ViewModelProviders.of(this).get(OfflineViewModel::class.java)
        // The observer is bound to this activity's lifecycle, and each new list triggers a full
        // rebuild in renderLessons.
        offLineLessonViewModel?.getLessons()?.observe(this, Observer<List<OfflineLesson>> { lessons ->
            renderLessons(lessons)
        })

        val touchListener = RecyclerTouchListener(this, findViewById<RecyclerView>(R.id.activity_offline_rv))

        touchListener.setClickable(object : RecyclerTouchListener.OnRowClickListener {
            override fun onRowClicked(position: Int) {
                // A position with no lesson in the current adapter is ignored instead of opening
                // the viewer.
                val lesson = adapter.getLessonAtPosition(position)

                if (lesson != null)
                    launchEonViewer(lesson)
            }

            override fun onIndependentViewClicked(independentViewID: Int, position: Int) {
            }
        }).setSwipeOptionViews(R.id.view_background).setSwipeable(R.id.view_foreground, R.id.view_background, object : RecyclerTouchListener.OnSwipeOptionsClickListener {
            // The background view is both the swipe option and the delete trigger: tapping it
            // after a swipe asks to confirm deletion of that row's lesson.
            override fun onSwipeOptionClicked(viewID: Int, position: Int) {
                when (viewID) {
                    R.id.view_background -> {
                        val lesson = adapter.getLessonAtPosition(position)

                        if (lesson != null)
                            deleteLessonFiles(lesson)
                    }
                }
            }
        })

        findViewById<RecyclerView>(R.id.activity_offline_rv)
                .addOnItemTouchListener(touchListener)

        mNetworkStateChangedFilter = IntentFilter()
        // Only connectivity changes are listened for; onReceive checks the action again before
        // acting.
        mNetworkStateChangedFilter!!.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        // Offers to leave offline mode once the connection comes back
        mNetworkStateIntentReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                    // When connected, the back button always becomes visible, but the dialog
                    // appears only on a change from disconnected. For example, the sequence
                    // connected, disconnected, connected shows it once, on the third broadcast.
                    if (Util.isConnected(this@OfflineActivity)) {
                        btnLeft.visibility = View.VISIBLE

                        if (!internetConnected) {
                            val alertInternet = AlertDialog.Builder(context)
                            alertInternet.setMessage(CommonHelper.getStringByResource(this@OfflineActivity, R.string.back_to_online_mode_message))
                            // Yes follows the same exit path as the back button, including the
                            // BrowserActivity launch when fromMainActivity is set.
                            alertInternet.setPositiveButton(yesText) { di, i ->
                                if (fromMainActivity) {
                                    val intent = Intent(this@OfflineActivity, BrowserActivity::class.java)
                                    startActivity(intent)
                                }
                                finish()
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                            }

                            alertInternet.setNegativeButton(noText) { dialog, which -> dialog.dismiss() }
                            val dialog = alertInternet.create()
                            dialog.show()
                        }

                        // Assigned after the check above, so that check sees the previous state
                        // rather than the current one.
                        internetConnected = true
                    } else {
                        internetConnected = false
                        btnLeft.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val faManager = FAManager(this)
        // Tracks the screen view on every resume, not only on first creation, so returning from
        // the viewer counts again.
        faManager.track(FAScreen.OfflineLessonsScreen, this)
    }

    /**
     * Rebuilds the layout manager, animator and adapter on every call instead of updating the old
     * adapter. The empty message shows when the list is null or empty: size 0 gives VISIBLE, size
     * 3 gives GONE.
     */
    private fun renderLessons(lessons: List<OfflineLesson>?) {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_offline_rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.activity_offline_rv).itemAnimator = DefaultItemAnimator()

        adapter = OfflineAdapter(this, lessons)
        findViewById<RecyclerView>(R.id.activity_offline_rv).adapter = adapter

        if(lessons != null){

            if(lessons.size > 0){
                emptyViewText.visibility = View.GONE
            }
            else{
                emptyViewText.visibility = View.VISIBLE
            }
        }
        else{
            emptyViewText.visibility = View.VISIBLE
        }

    }

    /**
     * Hides the right toolbar button and makes the left one leave this screen.
     */
    private fun setToolbar() {
        val nBar = findViewById(R.id.navBar) as NavBar

        val title = CommonHelper.getStringByResource(this, R.string.label_download_lessons)
        nBar.setTitleText(title)

        val btnRight = nBar.findViewById(R.id.btnRight) as ImageButton
        btnRight.visibility = View.GONE

        btnLeft = nBar.findViewById(R.id.btnLeft) as ImageButton
        btnLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if(fromMainActivity){
                    val intent = Intent(this@OfflineActivity, BrowserActivity::class.java)
                    startActivity(intent)
                }

                finish()
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })

        // Sets only the initial state; the connectivity receiver later shows it when connected and
        // hides it when not, whatever manageOffline was.
        if (manageOffline)
            btnLeft.visibility = View.VISIBLE
        else
            btnLeft.visibility = View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar's up action through the normal back handling.
        onBackPressed()
        return true
    }

    /**
     * Nothing is deleted until Yes is pressed. The order is: thumbnail, narration files listed
     * inside the lesson file, cached content files, the lesson's directory, and finally the
     * database record. Each file step logs its result and continues on failure.
     */
    private fun deleteLessonFiles(lesson:OfflineLesson) {

        val lessonDeleteDialog = AlertDialog.Builder(this)
        lessonDeleteDialog.setMessage(CommonHelper.getStringByResource(this, R.string.common_delete_message))
        lessonDeleteDialog.setPositiveButton(yesText) { di, i ->
            val thumbnailFilePath = lesson.pic
            // A null thumbnail path becomes an empty path, so delete just returns false and that
            // result is logged.
            val thumbnailFile = File(thumbnailFilePath ?: "")
            val isThumbnailDeleted = thumbnailFile.delete()
            Log.e("Thumbnail File: " + thumbnailFile.name + " deleted ", isThumbnailDeleted.toString() + "")

            val cacheLessonPath = lesson.cacheLessonPath
            val uri = Uri.parse(cacheLessonPath)
            val lessonFilePath = uri.path

            val lessonWrapper = LessonWrapper()
            // A read failure is only logged; the narration loop then works on whatever list the
            // wrapper holds.
            try {
                lessonWrapper.ReadLesson(lessonFilePath)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("EON", "Unable to read lesson file: " + e.message)
            }

            for (narr in lessonWrapper.GetNarrationList()) {
                val narrationFile = File(narr.Localpath)
                val isDeleted = narrationFile.delete()
                Log.e("Narration File: " + narrationFile.name + " deleted ", isDeleted.toString() + "")
            }

            val gson = Gson()
            val type = object : TypeToken<ArrayList<String>>() {

            }.type
            // dataContentUrl holds a JSON array of URL strings, the same format launchEonViewer
            // decodes.
            val urls = gson.fromJson<ArrayList<String>>(lesson.dataContentUrl, type)
            // Cached copies live under <cacheDir>/<host>/<url path>
            for (urlStr in urls!!) {
                val serverUri = Uri.parse(urlStr)
                val serverPathSegment = ArrayList(serverUri.pathSegments)
                serverPathSegment.add(0, cacheDir.absolutePath)
                serverPathSegment.add(1, serverUri.host)

                val localLessonPath = TextUtils.join(File.separator, serverPathSegment)
                val emplFile = File(localLessonPath)
                // File.delete reports failure by returning false rather than throwing, so a
                // missing cached file does not stop the loop.
                val isEmplDeleted = emplFile.delete()
                Log.e("EMP File: " + emplFile.name + " deleted ", isEmplDeleted.toString() + "")
            }

            val filesUri = Uri.parse(lessonFilePath)

            val pathList = ArrayList(filesUri.pathSegments)
            // Dropping the last segment (the lesson file name) leaves its folder: /d/l/lesson.x
            // becomes [d, l]. This needs at least one segment in the path.
            pathList.removeAt(pathList.size - 1)

            // The leading separator is added back because joining the segments drops the root
            // slash: [d, l] becomes /d/l.
            val lessonDirPath = File.separator + TextUtils.join(File.separator, pathList)
            val lessonDir = File(lessonDirPath)
            // Removes the whole folder tree, including the lesson file itself and any narration or
            // other files still inside it.
            val isLessonFilesDeleted = lessonDir.deleteRecursively()
            Log.e("Lesson Directory: " + lessonDir.name + " deleted ", isLessonFilesDeleted.toString() + "")
            // The record is removed whatever the file-deletion results were; the observer then
            // re-renders the list without it.
            offLineLessonViewModel?.deleteLesson(lesson)
        }

        lessonDeleteDialog.setNegativeButton(noText) { dialog, which -> dialog.dismiss() }
        val dialog = lessonDeleteDialog.create()
        dialog.show()
    }

    /**
     * Copies every stored field of the lesson into extras for EONViewer and always marks the
     * launch as offline. The content URL list is decoded from its JSON form before being attached.
     */
    private fun launchEonViewer(lesson: OfflineLesson) {
        val gson = Gson()
        val type = object : TypeToken<ArrayList<String>>() {

        }.type
        val urls = gson.fromJson<ArrayList<String>>(lesson.dataContentUrl, type)

        val viewerIntent = Intent(this, EONViewer::class.java)
        // REORDER_TO_FRONT brings an existing viewer instance in the task forward instead of
        // stacking a new one.
        viewerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        viewerIntent.putExtra(DownloadActivity.EXTENDED_DATA_PROGRESS, lesson.dataProgress)
        viewerIntent.putExtra(DownloadActivity.EXTENDED_DATA_CACHE_LESSON_PATH, lesson.cacheLessonPath)
        // The cast selects the Serializable overload of putExtra; ArrayList is Serializable, so
        // the list travels intact.
        viewerIntent.putExtra(DownloadActivity.EXTENDED_DATA_CONTENT_URL, urls as Serializable?)

        viewerIntent.putExtra("com.lormerex.android.eonviewer.SIMULATION_FILE", lesson.simulationFile)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.ISSTANDALONE", lesson.isStandAlone)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.ISDESIGNMODE", lesson.isDesignMode)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.LESSONEDIT", lesson.lessonEdit)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.ISTUTORIAL", lesson.isTutorial)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.PROTOTYPEURL", lesson.prototypeUrl)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.CONTENTURL", lesson.contentUrl)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.CONTENTID", lesson.contentId)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.CONTENTNAME", lesson.contentName)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.CONTENTCATEGORYID", lesson.contentCategoryId)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.CREATEMODE", lesson.createMode)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.SCENEURL", lesson.sceneUrl)

        viewerIntent.putExtra("com.lormerex.android.eonviewer.LESSONID", lesson.lessonId)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.COURSEID", lesson.courseId)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.LESSONNAME", lesson.lessonName)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.LESSONCATEGORYID", lesson.lessonCategoryId)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.AUTHORNAME", lesson.authorName)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.INSTITUTIONID", lesson.institutionId)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.USERID", lesson.userId)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.USERGUID", lesson.userGuid)

        viewerIntent.putExtra("com.lormerex.android.eonviewer.ROOMCODE", lesson.roomCode)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.ISORGANIZER", lesson.isOrganizer)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.COLORCODE", lesson.colorCode)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.USERNAME", lesson.userName)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.LEVEL", lesson.level)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.CURRICULUMID", lesson.curriculumId)

        viewerIntent.putExtra("com.lormerex.android.eonviewer.INJECTION_ENABLED", lesson.injectionEnabled)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.AR_ENABLED", lesson.arEnabled)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.STEREO_ENABLED", lesson.stereoEnabled)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.VRORBIT_ENABLED", lesson.vrorbitEnabled)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.ORBIT_ENABLED", lesson.orbitEnabled)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.ORIENTATION_LOCKMODE", lesson.orientation)
        // The cache path is sent a second time under the viewer's own key, besides the
        // DownloadActivity key above.
        viewerIntent.putExtra("com.lormerex.android.eonviewer.LESSON_PATH", lesson.cacheLessonPath)

        viewerIntent.putExtra("com.lormerex.android.eonviewer.OFFLINE", true)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.LOCALFONT400", lesson.localFont400)
        viewerIntent.putExtra("com.lormerex.android.eonviewer.LOCALFONT500", lesson.localFont500)

        // The injection file key is left out entirely when there is no file, rather than carrying
        // a null value.
        if (lesson.injectionFile != null)
            viewerIntent.putExtra("com.lormerex.android.eonviewer.INJECTION_FILE", lesson.injectionFile)

        viewerIntent.putExtra("com.lormerex.android.eonviewer.LESSON_DESCRIPTION", lesson.description)

        startActivity(viewerIntent)
    }

    override fun onStart() {
        super.onStart()
        // Pairs with onStop, so the receiver is active only while the screen is started.
        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter)
    }

    override fun onStop() {
        super.onStop()
        // Must stay paired with registration in onStart, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(mNetworkStateIntentReceiver)

    }

    companion object {
        const val REQ_CODE_VERSION_UPDATE = 530
    }
}
