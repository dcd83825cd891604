package com.lormerex.android.Room

import android.content.Context
import android.net.ConnectivityManager
import android.webkit.WebView
import com.lormerex.android.eemobileplayer.BrowserActivity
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

@RunWith(DeviceTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication

    @Test
    fun onlineStartOpensTheWebAppOfTheSetServer() {
        SharedDataHandler.setStringValue(app, SDHAttributes.CustomServerUrl, "http://127.0.0.1:8124/")
        app.resetServer()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        assertTrue(main.isFinishing)

        val browser = Robolectric.buildActivity(BrowserActivity::class.java, next).setup().get()
        val webView = browser.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1:8124/cavrnui/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun offlineStartOpensTheOfflineLessons() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        shadowOf(controller.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        val main = controller.setup().get()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OfflineActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("FromMainActivity", false))
        assertTrue(main.isFinishing)
    }
}
