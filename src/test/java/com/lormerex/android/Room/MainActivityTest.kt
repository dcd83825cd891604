/*
 * Robolectric tests of how the app starts and of the web view's keyboard reporting. The first two
 * tests build MainActivity and read the intent it started from the application shadow. With a
 * server URL set, MainActivity must open BrowserActivity, which loads the web app under that URL;
 * with no active network, it must open OfflineActivity. In both cases MainActivity finishes. The
 * third test swaps in an input method shadow that reports a keyboard taking text, then checks that
 * re-layouts of the web view report no keyboard change.
 */
package com.lormerex.android.Room

import android.content.Context
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eemobileplayer.KeyboardDetectorWebView
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.lormerex.device.DeviceTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

@RunWith(DeviceTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication

    @Test
    fun onlineStartOpensTheWebAppOfTheSetServer() {
        SharedDataHandler.setStringValue(app, SDHAttributes.CustomServerUrl, "http://127.0.0.1:8124/")
        app.resetServer()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity returns the next intent the app started, and that intent then builds
        // the browser.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        assertTrue(main.isFinishing)

        val browser = Robolectric.buildActivity(BrowserActivity::class.java, next).setup().get()
        val webView = browser.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The web app's path cavrnui/ follows the URL set above.
        assertEquals("http://127.0.0.1:8124/cavrnui/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun offlineStartOpensTheOfflineLessons() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The network is turned off before setup(), so MainActivity's creation already sees no
        // default network.
        shadowOf(controller.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        val main = controller.setup().get()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OfflineActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("FromMainActivity", false))
        assertTrue(main.isFinishing)
    }

    /** The phone's keyboard, up and taking text. */
    @Implements(InputMethodManager::class)
    class TypingKeyboard : ShadowInputMethodManager() {
        @Implementation protected fun isAcceptingText() = true
    }

    @Test
    @Config(shadows = [TypingKeyboard::class])
    fun theShownKeyboardIsNotReportedHiddenWhileTextIsTyped() {
        val browser = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        val webView = browser.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as KeyboardDetectorWebView
        val seen = mutableListOf<String>()
        webView.addKeyboardStateChangedListener(object : KeyboardDetectorWebView.IKeyboardChanged {
            override fun onKeyboardShown() { seen.add("shown") }
            override fun onKeyboardHidden() { seen.add("hidden") }
        })
        CommonHelper.IsKeyboardShownStatus = true // the keyboard came up
        // Two measure passes after forceLayout run the view's layout code twice while the keyboard
        // is flagged as shown.
        repeat(2) { webView.forceLayout(); webView.measure(0, 0) }

        // No callback at all: neither hidden nor a repeated shown.
        assertEquals(listOf<String>(), seen)
        assertTrue(CommonHelper.IsKeyboardShownStatus)
    }
}
