package com.lormerex.android.modules

import android.os.Looper
import android.provider.Settings
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler
import com.lormerex.platform.PlatformServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

const val TOKEN = "ntf-token-7"
const val GUID = "6F1C2B4A-USER-7"

/** Points the app at a new platform stand-in and stores user 7 as the web app does after login. */
fun signedInOn(app: CreatorAvrApplication): PlatformServer {
    val server = PlatformServer(File("target"))
    SharedDataHandler.setStringValue(app, SDHAttributes.CustomServerUrl, server.url())
    app.resetServer()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
    CommonHelper.setUserInfo(app, "7", "3", GUID, TOKEN)
    return server
}

/** Runs the main looper (the app's requests answer on it; animations advance) until done. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** What the app's HTTP clients write to the JVM's log (OkHttp's logger) during a test. */
class HttpLog : org.junit.rules.ExternalResource() {
    val lines = mutableListOf<String>()
    private val logger = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient")
    private val handler = object : java.util.logging.Handler() {
        override fun publish(record: java.util.logging.LogRecord) { synchronized(lines) { lines.add(record.message) } }
        override fun flush() {}
        override fun close() {}
    }
    override fun before() = logger.addHandler(handler)
    override fun after() = logger.removeHandler(handler)
}
