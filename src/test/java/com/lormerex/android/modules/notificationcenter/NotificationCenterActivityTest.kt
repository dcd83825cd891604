/*
 * Runs the notification center screen against the signed-in server, whose notifications are
 * created through NotificationServices: undated ones appear under Today and dated ones under
 * Earlier, further pages load when the scroll view reaches its end, a pull on the
 * SwipeRefreshLayout reloads, a tap finishes the screen with the item's link and marks it read, an
 * empty list shows the empty text, and with no user signed in the screen closes. Loading is
 * asynchronous, so the tests poll with waitFor. The server is stopped after each test.
 */
package com.lormerex.android.modules.notificationcenter

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.modules.TOKEN
import com.lormerex.android.modules.signedInOn
import com.lormerex.android.modules.waitFor
import com.lormerex.android.utils.Functions
import com.lormerex.creatoravr.R
import com.lormerex.device.DeviceTestRunner
import com.lormerex.platform.NotificationServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(DeviceTestRunner::class)
class NotificationCenterActivityTest {
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication
    private val server = signedInOn(app)
    private val services = NotificationServices.of(server)

    @After
    fun stop() = server.stop()

    /**
     * A null creation time puts a notification in the Today list, a dated one in Earlier; the
     * title's HTML tags are stripped when shown.
     */
    private fun lesson(n: Int, created: String?) =
        services.send(TOKEN, "assigned_lesson", "Lesson <b>$n</b>", """{"RedirectUrl":{"Primary":"lesson/$n"}}""", created)

    private fun open() = Robolectric.buildActivity(NotificationCenterActivity::class.java).setup().get()

    private fun Activity.list(id: Int) = findViewById<LinearLayout>(id)

    @Test
    fun listsTodayAndEarlierPagesOnScrollAndRefreshesOnSwipe() {
        for (n in 1..11) lesson(n, "2024-03-%02dT10:00:00".format(n))
        lesson(12, null)
        val center = open()
        val today = center.list(R.id.notificationTodayListView)
        val earlier = center.list(R.id.notificationEarlierListView)
        // Twelve notifications exist; the first load shows ten, one today and nine earlier, and
        // the other two arrive only after scrolling.
        waitFor { earlier.childCount == 9 }
        assertEquals(1, today.childCount)
        assertEquals("Lesson 12", today.getChildAt(0).findViewById<TextView>(R.id.notifyTitle).text.toString())
        assertEquals(View.VISIBLE, center.findViewById<View>(R.id.todaySectionTitle).visibility)
        assertEquals(View.GONE, center.findViewById<View>(R.id.emptyViewText).visibility)

        val scroll = center.findViewById<ScrollView>(R.id.scrollView)
        scroll.scrollTo(0, 100000)
        waitFor { earlier.childCount == 11 }
        // A second scroll finds no further page: the load-more indicator shows, then hides with
        // the list still at eleven.
        scroll.scrollTo(0, 100000) // past the last page
        val loadMore = center.findViewById<View>(R.id.loadMore)
        assertEquals(View.VISIBLE, loadMore.visibility)
        waitFor { loadMore.visibility == View.GONE }
        assertEquals(11, earlier.childCount)

        lesson(13, null)
        scroll.scrollTo(0, 0)
        val refresh = center.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        val time = SystemClock.uptimeMillis()
        // A down at y=10 dragged to y=900 and released, all with one timestamp, is a pull long
        // enough to start refreshing.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        // The gesture alone sets the refreshing state; the listener is a private field, so it is
        // fetched by reflection and called by hand.
        assertTrue(refresh.isRefreshing)
        // the pull's end animation, which calls the listener, is not run by Robolectric
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Thirteen notifications now exist; a refresh reloads only the first page of ten, two
        // today and eight earlier, dropping the earlier ones loaded by scrolling.
        waitFor { today.childCount == 2 && !refresh.isRefreshing }
        assertEquals(8, earlier.childCount)
    }

    @Test
    fun tappingAnUnreadLessonMarksItReadAndReturnsItsLink() {
        lesson(5, null)
        val center = open()
        val today = center.list(R.id.notificationTodayListView)
        waitFor { today.childCount == 1 }

        today.getChildAt(0).performClick()

        // The request code constant doubles as the result code, and the link is the browser's
        // start URL plus the redirect path.
        assertEquals(Functions.Base.NotificationRequestCode, shadowOf(center).resultCode)
        assertEquals(BrowserActivity.START_URL + "lesson/5", shadowOf(center).resultIntent.getStringExtra("link"))
        assertTrue(center.isFinishing)
        waitFor { services.notifications[TOKEN]!![0].getBoolean("IsRead") }
    }

    @Test
    fun noNotificationsShowTheEmptyText() {
        val center = open()
        val empty = center.findViewById<TextView>(R.id.emptyViewText)
        waitFor { empty.text.toString() == app.getString(R.string.notification_empty) }
        assertEquals(View.GONE, center.findViewById<View>(R.id.todaySectionTitle).visibility)
    }

    @Test
    fun withoutASignedInUserTheScreenCloses() {
        // User id "0" with no institution, GUID or token counts as signed out, so the screen
        // finishes at once with RESULT_OK.
        CommonHelper.setUserInfo(app, "0", null, null, null)
        val center = open()
        assertTrue(center.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(center).resultCode)
    }
}
