/*
 * Feeds data messages straight into the messaging service, with the server from signedInOn behind
 * the app, and checks the notifications it posts: text, channel, layout image, actions, content
 * intents and what using them does. push() sends one message and returns the one notification it
 * added; tap() fires a content intent and builds the browser activity it started, whose WebView's
 * last loaded URL loaded() reads. Tests cover redirects into the browser, external URLs, marking
 * read on the server, pushes for another user, one-time following and token registration. The
 * server is stopped after each test.
 */
package com.lormerex.android.modules.firebase.messaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.modules.GUID
import com.lormerex.android.modules.TOKEN
import com.lormerex.android.modules.signedInOn
import com.lormerex.android.modules.spinner.SpinnerView
import com.lormerex.android.modules.waitFor
import com.lormerex.creatoravr.R
import com.lormerex.device.DeviceTestRunner
import com.lormerex.platform.NotificationServices
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(DeviceTestRunner::class)
class CMServiceTest {
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication
    private val server = signedInOn(app)
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The browser's start page is the server URL plus "cavrnui/"; redirect paths such as
     * "lesson/5" are appended to it.
     */
    private val start = server.url() + "cavrnui/"
    private val service = Robolectric.buildService(CMService::class.java).create().get()

    @After
    fun stop() = server.stop()

    private fun push(category: String, id: String, parameter: String, user: String = GUID): Notification {
        // Without the pause, two pushes in the same millisecond would share an id, and the second
        // would replace the first instead of adding a notification.
        Thread.sleep(5) // a notification's id is the millisecond it arrives
        val shown = shadowOf(manager).allNotifications
        service.onMessageReceived(RemoteMessage.Builder("platform@fcm.googleapis.com")
            .addData("Title", "Title $id").addData("Body", "<b>Body</b> $id").addData("Category", category)
            .addData("Badge", "2").addData("UserGuid", user).addData("NotificationId", id)
            .addData("Parameter", parameter).build())
        // Only notifications absent from the snapshot taken before the message count; single()
        // fails unless the message posted exactly one.
        return (shadowOf(manager).allNotifications - shown.toSet()).single()
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()

    private fun loaded(browser: BrowserActivity) =
        shadowOf(browser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl

    private fun tap(notification: Notification): BrowserActivity {
        notification.contentIntent.send()
        // Sending the content intent records the activity it starts on the application; that
        // intent is then built into a real browser activity.
        return open(shadowOf(app).nextStartedActivity)
    }

    /**
     * The HTML in the body is shown as plain text, a redirect adds a "View Lesson" action before
     * "Later", and each content intent keeps its own notification id instead of sharing extras
     * with the other.
     */
    @Test
    fun twoPushesShowTwoNotificationsEachOpeningItsOwnData() {
        val first = push("Assigned_Lesson", "5", """{"RedirectUrl":{"Primary":"lesson/5"}}""")
        val second = push("assigned_lesson", "6", """{"RedirectUrl":{"Primary":"lesson/6"}}""")

        assertEquals(2, shadowOf(manager).allNotifications.size)
        assertEquals(app.getString(R.string.channel_id), second.channelId)
        assertEquals("Title 6", second.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body 6", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("View Lesson", "Later"), second.actions.map { it.title.toString() })
        // The expanded view is a RemoteViews, so it is inflated into a throwaway FrameLayout to
        // read which drawable resource its image came from.
        val image = second.bigContentView.apply(app, FrameLayout(app)).findViewById<ImageView>(R.id.image)
        assertEquals(R.drawable.notification_assigned_lesson, shadowOf(image.drawable).createdFromResId)
        assertEquals("5", shadowOf(first.contentIntent).savedIntent.getStringExtra("notificationRemoteId"))
        assertEquals("6", shadowOf(second.contentIntent).savedIntent.getStringExtra("notificationRemoteId"))
    }

    @Test
    fun laterOrCloseCancelsOnlyItsNotification() {
        val lesson = push("assigned_lesson", "5", "")
        val generic = push("marketplace_generic", "6", "")
        // With an empty parameter the lesson push has no "View Lesson" action, and the generic
        // push offers "Close" instead of "Later".
        assertEquals(listOf("Later"), lesson.actions.map { it.title.toString() })
        assertEquals(listOf("Close"), generic.actions.map { it.title.toString() })

        generic.actions[0].actionIntent.send()
        // The action's intent is handled only once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(lesson), shadowOf(manager).allNotifications)
    }

    @Test
    fun tappingAnAssignedLessonLoadsItAndMarksItRead() {
        val services = NotificationServices.of(server)
        val id = services.send(TOKEN, "assigned_lesson", "New lesson", "{}", null)
        // The notification id is the one the server issued, so the server's read flag can be
        // polled after the tap.
        val browser = tap(push("assigned_lesson", "$id", """{"RedirectUrl":{"Primary":"lesson/5"}}"""))

        assertEquals(start + "lesson/5", loaded(browser))
        assertTrue((browser.findViewById<ViewGroup>(android.R.id.content).getChildAt(1) as SpinnerView).isLoading)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        waitFor { services.notifications[TOKEN]!![0].getBoolean("IsRead") }
    }

    @Test
    fun tappingAMarketplacePushOpensItsUrlOutside() {
        tap(push("marketplace_price_updated", "8", """{"RedirectUrl":"https://market.example/asset/9"}"""))

        // tap() already took the browser; the next started activity is the external view the
        // browser started for the marketplace URL.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://market.example/asset/9", view.dataString)
    }

    @Test
    fun aPushForAnotherUserIsClearedNotFollowedAndAPushIsFollowedOnce() {
        val other = push("assigned_lesson", "5", """{"RedirectUrl":{"Primary":"lesson/5"}}""", "other-user")
        // The saved intent is opened directly: for another user's push the browser stays at the
        // start page and every notification is cleared.
        assertEquals(start, loaded(open(shadowOf(other.contentIntent).savedIntent)))
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        val mine = shadowOf(push("assigned_lesson", "6", """{"RedirectUrl":{"Primary":"lesson/6"}}""").contentIntent).savedIntent
        assertEquals(start + "lesson/6", loaded(open(mine)))
        // Opening the same intent a second time loads only the start page, so a redirect is
        // followed once.
        assertEquals(start, loaded(open(mine)))
    }

    @Test
    fun aNewTokenOfTheSignedInUserRegistersTheDevice() {
        service.onNewToken("fcm-1")

        waitFor { CommonHelper.isFcmTokenSet(app) }
        assertEquals(mapOf("device-7" to "fcm-1"), NotificationServices.of(server).devices[TOKEN])
    }
}
