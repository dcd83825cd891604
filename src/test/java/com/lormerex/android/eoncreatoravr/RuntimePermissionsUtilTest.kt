/*
 * Tests the permission requests RuntimePermissionsUtil makes from a Robolectric activity. device()
 * sets the storage state and camera feature for each test. asked() reads the permissions and
 * request code of the activity's last request. Each permission carries its own bit (read storage
 * 1, write storage 2, audio 8), and all missing ones go into one request whose code is the sum of
 * their bits.
 */
package com.lormerex.android.eoncreatoravr

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment
import com.lormerex.device.DeviceTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(DeviceTestRunner::class)
class RuntimePermissionsUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun device(storage: String, camera: Boolean) {
        ShadowEnvironment.setExternalStorageState(storage)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, camera)
        // The microphone is present in both tests, so RECORD_AUDIO is asked for each time.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
    }

    private fun asked() = shadowOf(activity).lastRequestedPermission.let { it.requestedPermissions.toList() to it.requestCode }

    @Test
    fun whatIsNotGrantedIsAskedInOnePromptUnderTheOredCodes() {
        device(Environment.MEDIA_MOUNTED, camera = true)
        shadowOf(app).grantPermissions(CAMERA)
        assertTrue(RuntimePermissionsUtil.requestNecessaryPermissions(activity))
        // Camera is granted beforehand, so only three permissions are asked, under 1 + 2 + 8 = 11.
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO) to 1 + 2 + 8, asked())

        val granted = PackageManager.PERMISSION_GRANTED
        assertTrue(RuntimePermissionsUtil.verifyPermissionsRequest(intArrayOf(granted, granted, granted)))
        // One denial among the results makes verification fail.
        assertFalse(RuntimePermissionsUtil.verifyPermissionsRequest(intArrayOf(granted, PackageManager.PERMISSION_DENIED, granted)))
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO)
        // With everything granted, nothing is asked and the call returns false.
        assertFalse(RuntimePermissionsUtil.requestNecessaryPermissions(activity))
    }

    @Test
    fun storageThatIsNotWritableAndAMissingCameraAreNotAskedFor() {
        device(Environment.MEDIA_MOUNTED_READ_ONLY, camera = false)
        assertTrue(RuntimePermissionsUtil.requestNecessaryPermissions(activity))
        // Read-only storage drops write (2), and the missing camera drops the camera request,
        // leaving 1 + 8 = 9.
        assertEquals(listOf(READ_EXTERNAL_STORAGE, RECORD_AUDIO) to 1 + 8, asked())
        // The single-permission calls return false where the permission does not apply. A request
        // that goes out asks for that permission alone, under its own bit.
        assertFalse(RuntimePermissionsUtil.requestCameraPermission(activity))
        assertFalse(RuntimePermissionsUtil.requestWriteExternalStorage(activity))
        assertTrue(RuntimePermissionsUtil.requestReadExternalStorage(activity))
        assertEquals(listOf(READ_EXTERNAL_STORAGE) to 1, asked())
    }
}
