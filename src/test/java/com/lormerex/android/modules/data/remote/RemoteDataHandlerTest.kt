/*
 * Tests of RemoteDataHandler's per-user, callback-based integer and boolean storage against the
 * PlatformServer set up by signedInOn. answer() turns each callback call into a return value by
 * running the main looper until the callback fires. The tests check round trips and which user the
 * values belong to. They also check device-scoped keys, that nothing is stored without a signed-in
 * user, and how AppActionsManager copies roles and the remote review count into SharedDataHandler
 * on sign-in and clears them on sign-out.
 */
package com.lormerex.android.modules.data.remote

import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.modules.TOKEN
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler
import com.lormerex.android.modules.signedInOn
import com.lormerex.android.modules.waitFor
import com.lormerex.android.utils.data.User
import com.lormerex.android.utils.managers.AppActionsManager
import com.lormerex.device.DeviceTestRunner
import com.lormerex.platform.NotificationServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ConcurrentHashMap

@RunWith(DeviceTestRunner::class)
class RemoteDataHandlerTest {
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication
    /**
     * JUnit creates a new test instance for each test, so every test gets its own server and
     * sign-in.
     */
    private val server = signedInOn(app)
    private val count = RDHAttributes.AppReviewRemoteCount
    private val constraint = RDHAttributes.AppReviewRemoteCountConstraint

    @After
    fun stop() = server.stop()

    /**
     * The callback sets both value and answered, so a callback that delivers null is still waited
     * for. If no answer comes, waitFor fails the test.
     */
    private fun <T> answer(ask: ((T) -> Unit) -> Unit): T? {
        var value: T? = null
        var answered = false
        ask { value = it; answered = true }
        waitFor { answered }
        return value
    }

    @Test
    fun valuesRoundTripThroughTheServerPerUser() {
        assertEquals(true, answer<Boolean> { RemoteDataHandler.setIntValue(app, count, 4, it) })
        assertEquals(true, answer<Boolean> { RemoteDataHandler.setBooleanValue(app, constraint, true, it) })

        assertEquals(4, answer<Int> { RemoteDataHandler.getIntValue(app, count, it) })
        assertEquals(true, answer<Boolean> { RemoteDataHandler.getBooleanValue(app, constraint, it) })
        // In the combined read, the boolean constraint stored as true comes back as 1.
        assertEquals(mapOf(count to 4, constraint to 1), answer<HashMap<RDHAttributes, Int>> {
            RemoteDataHandler.getIntValues(app, arrayListOf(count, constraint), it)
        })

        // After switching to user 8, the values stored for user 7 read as 0 and false, so values
        // are kept per user.
        CommonHelper.setUserInfo(app, "8", "3", "other-guid", "other-token")
        assertEquals(0, answer<Int> { RemoteDataHandler.getIntValue(app, count, it) })
        assertEquals(false, answer<Boolean> { RemoteDataHandler.getBooleanValue(app, constraint, it) })
    }

    @Test
    fun deviceScopedValuesAreReadBackUnderTheirAttributeAndMissingOnesAreZero() {
        answer<Boolean> { RemoteDataHandler.setIntValue(app, count, 2, it, true) }
        // With the device flag, the key gets "-Android-" plus the device id, which is the
        // "device-7" that signedInOn stored as ANDROID_ID.
        assertEquals(setOf("AppReviewRemoteCount-Android-device-7"), NotificationServices.of(server).values[TOKEN]!!.keys)

        assertEquals(mapOf(count to 2, constraint to 0), answer<HashMap<RDHAttributes, Int>> {
            // The constraint was never stored for this device, so it reads as 0.
            RemoteDataHandler.getIntValues(app, arrayListOf(count, constraint), it, true)
        })
    }

    @Test
    fun withoutASignedInUserNothingIsStoredOrAsked() {
        // User id "0" counts as not signed in. The set reports false, the get returns 0 and the
        // server stores nothing.
        CommonHelper.setUserInfo(app, "0", null, null, TOKEN)
        assertEquals(false, answer<Boolean> { RemoteDataHandler.setIntValue(app, count, 4, it) })
        assertEquals(0, answer<Int> { RemoteDataHandler.getIntValue(app, count, it) })
        assertTrue(NotificationServices.of(server).values.isEmpty())
    }

    @Test
    fun signInStoresRolesAndTheRemoteReviewCountAndSignOutClearsThem() {
        // The server is seeded with the remote review count for the signed-in token under the key
        // without a device suffix.
        NotificationServices.of(server).values[TOKEN] = ConcurrentHashMap(mapOf("AppReviewRemoteCount-Android" to "3"))
        SharedDataHandler.setBooleanValue(app, SDHAttributes.WasScreenRecorded, true)
        AppActionsManager.onLaunch(app)
        assertFalse(SharedDataHandler.getBooleanValue(app, SDHAttributes.WasScreenRecorded))

        // Roles arrive as the strings "True" and "False". The remote count reaches
        // SharedDataHandler asynchronously, hence the wait.
        AppActionsManager.signInData(app, User().apply { IsAdmin = "True"; IsTeacher = "False" })
        waitFor { SharedDataHandler.getIntValue(app, SDHAttributes.AppReviewRemoteCount) == 3 }
        assertTrue(SharedDataHandler.getBooleanValue(app, SDHAttributes.IsAdmin))
        assertFalse(SharedDataHandler.getBooleanValue(app, SDHAttributes.IsTeacher))

        AppActionsManager.signOutData(app) // still signed in: nothing changes
        assertTrue(SharedDataHandler.getBooleanValue(app, SDHAttributes.IsAdmin))
        // Only after the user id is reset to "0" does signOutData clear the roles and reset the
        // stored review count to 0.
        CommonHelper.setUserInfo(app, "0", null, null, null)
        AppActionsManager.signOutData(app)
        assertFalse(SharedDataHandler.getBooleanValue(app, SDHAttributes.IsAdmin))
        assertEquals(0, SharedDataHandler.getIntValue(app, SDHAttributes.AppReviewRemoteCount))
    }
}
