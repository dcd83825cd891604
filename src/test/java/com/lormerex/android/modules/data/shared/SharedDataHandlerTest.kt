/*
 * Checks the shared-data helper end to end: keys never written read as 0, false and an empty
 * string, and int, long, boolean and string values read back as written. The string is also read
 * straight from the "SharedData" preferences file under the key "CustomServerUrl", which ties the
 * test to both the file name and the key naming.
 */
package com.lormerex.android.modules.data.shared

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.lormerex.device.DeviceTestRunner

@RunWith(DeviceTestRunner::class)
class SharedDataHandlerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesRoundTripInTheSharedDataFileAndMissingOnesReadAsDefaults() {
        assertEquals(0, SharedDataHandler.getIntValue(context, SDHAttributes.AppReviewRemoteCount))
        assertFalse(SharedDataHandler.getBooleanValue(context, SDHAttributes.IsAdmin))
        assertEquals("", SharedDataHandler.getStringValue(context, SDHAttributes.CustomServerUrl))

        SharedDataHandler.setIntValue(context, SDHAttributes.AppReviewRemoteCount, 3)
        // 1L shl 40 is 1,099,511,627,776, above Int.MAX_VALUE, so reading back the same number
        // shows the long is not cut down to 32 bits.
        SharedDataHandler.setLongValue(context, SDHAttributes.AppReviewDateConstraint, 1L shl 40)
        SharedDataHandler.setBooleanValue(context, SDHAttributes.IsAdmin, true)
        SharedDataHandler.setStringValue(context, SDHAttributes.CustomServerUrl, "http://127.0.0.1:8080/")

        assertEquals(3, SharedDataHandler.getIntValue(context, SDHAttributes.AppReviewRemoteCount))
        assertEquals(1L shl 40, SharedDataHandler.getLongValue(context, SDHAttributes.AppReviewDateConstraint))
        assertTrue(SharedDataHandler.getBooleanValue(context, SDHAttributes.IsAdmin))
        val prefs = context.getSharedPreferences("SharedData", Context.MODE_PRIVATE)
        assertEquals("http://127.0.0.1:8080/", prefs.getString("CustomServerUrl", null))
    }
}
