/*
 * Checks UploadManager.uploadLessonComposition against a signed-in platform server, which is
 * stopped after each test. The upload helper turns the asynchronous callback into a return value.
 * Counts of dispatcher threads show whether the upload's request queue was stopped afterwards.
 */
package com.lormerex.android.utils.managers

import com.android.volley.NetworkDispatcher
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.modules.signedInOn
import com.lormerex.android.modules.waitFor
import com.lormerex.device.DeviceTestRunner
import com.lormerex.platform.HelperServices
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(DeviceTestRunner::class)
class UploadManagerTest {
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication
    private val server = signedInOn(app)

    @After
    fun stop() = server.stop()

    /**
     * Blocks until the callback has set the flag and returns it; true means the upload failed.
     */
    private fun upload(composition: JSONObject): Boolean? {
        var error: Boolean? = null
        UploadManager.uploadLessonComposition(app, composition) { error = it }
        waitFor { error != null }
        return error
    }

    /**
     * Counts the live Volley NetworkDispatcher threads. A request queue runs these threads, so the
     * count drops back once the queue is stopped.
     */
    private fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

    @Test
    fun theCompositionIsStoredOnThePlatformUnderItsNewIdAndTheRequestQueueStopped() {
        val running = dispatchers()
        val composition = JSONObject().put("LessonID", 9).put("Composition", JSONArray().put("scene-1"))
        assertEquals(false, upload(composition))
        // The server must hold exactly the JSON that was sent, at index 1 of its stored
        // compositions.
        assertEquals(composition.toString(), HelperServices.of(server).compositions[1].toString())
        waitFor { dispatchers() == running }
    }

    @Test
    fun anAnswerWithoutAPositiveIdIsAnError() {
        // An ID of 0 and a missing ID must both count as errors.
        for (answer in listOf(JSONObject().put("ID", 0), JSONObject())) {
            server.service("Common2/AdminMaintainLessonComposition") { JSONArray().put(answer) }
            assertEquals(true, upload(JSONObject().put("LessonID", 9)))
        }
    }
}
