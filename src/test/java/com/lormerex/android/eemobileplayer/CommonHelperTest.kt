/*
 * Checks CommonHelper's stored user fields and its cookie lookup, using the Robolectric
 * application as context. The first test saves a user and reads all four fields back, then
 * overwrites them with a logged-out user. The second test sets a cookie through the platform
 * CookieManager and reads it back by name.
 */
package com.lormerex.android.eemobileplayer

import com.lormerex.device.DeviceTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(DeviceTestRunner::class)
class CommonHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reads the fields in the order setUserInfo takes them, so a single list comparison checks all
     * four.
     */
    private fun user() = listOf(CommonHelper.getUserId(app), CommonHelper.getInstituteId(app), CommonHelper.getUserGuid(app), CommonHelper.getNTFToken(app))

    @Test
    fun theUserRoundTripsAndAUserIdOfZeroOrEmptyIsLoggedOut() {
        assertTrue(CommonHelper.setUserInfo(app, "7", "3", "guid-7", "token-7"))
        assertEquals(listOf("7", "3", "guid-7", "token-7"), user())
        assertTrue(CommonHelper.isLoggedIn(app))
        CommonHelper.fcmTokenSet(app, true)

        // A user id of "0" makes setUserInfo return false. The null institute id reads back as "1"
        // and the null token as "". The flag set by fcmTokenSet survives the overwrite.
        assertFalse(CommonHelper.setUserInfo(app, "0", null, "0", null))
        assertEquals(listOf("0", "1", "0", ""), user())
        assertFalse(CommonHelper.isLoggedIn(app))
        assertTrue(CommonHelper.isFcmTokenSet(app))
        // An empty user id counts as logged out, even when every other field is filled.
        CommonHelper.setUserInfo(app, "", "3", "guid-7", "token-7")
        assertFalse(CommonHelper.isLoggedIn(app))
    }

    @Test
    fun aCookieValueKeepsItsEqualsSigns() {
        android.webkit.CookieManager.getInstance().setCookie("http://127.0.0.1/", "token=YWJjZA==")
        // The whole value comes back, including its trailing '=' characters.
        assertEquals("YWJjZA==", CommonHelper.getCookie("http://127.0.0.1/", "token"))
    }
}
