/*
 * Tests Util's device checks, storage and media helpers, URL builders and language lookup under
 * Robolectric with native graphics. Each test sets up the platform state it needs through shadows:
 * the Play Store install service for ARCore, memory info, StatFs figures and the external storage
 * state. A media store content provider is registered where needed, either MediaStoreProvider or
 * NoThumbnails. Results are read back through the content resolver, BitmapFactory, logs, toasts
 * and dialogs.
 */
package com.lormerex.android.eonutils

import android.app.Activity
import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.google.ar.core.InstallActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.modules.auth.data.AuthType
import com.lormerex.creatoravr.R
import com.lormerex.device.DeviceTestRunner
import com.lormerex.device.MediaStoreProvider
import com.lormerex.device.PlayStoreInstallService
import com.lormerex.flavor.ConstantCommons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(DeviceTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UtilTest {
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The media store of a newer platform, which takes no thumbnails. */
    class NoThumbnails : MediaStoreProvider() {
        // Only inserts into the thumbnails table throw; image rows still go to the parent
        // provider.
        override fun insert(table: Uri, values: ContentValues?): Uri? =
            if (table == MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI) throw UnsupportedOperationException() else super.insert(table, values)
    }

    @Test
    fun arIsCheckedAgainWhileTheAnswerIsTransientAndThisDeviceHasNone() {
        PlayStoreInstallService.install(app)
        Util.checkARCoreAvailabilityAndVersion(activity, "AR")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val said = ShadowLog.getLogsForTag("AR").map { it.msg }
        // Within one second of main-looper time the check is logged more than once before it ends
        // on "Device does not support ARCore", and no activity is started.
        assertTrue(said.count { it == "checkARCoreAvailabilityAndVersion..." } > 1)
        assertEquals("Device does not support ARCore", said.last())
        assertNull(shadowOf(activity).nextStartedActivity)

        // Asked anyway, ARCore's install screen finds the device not compatible and closes; as the
        // code asks with userRequestedInstall, ARCore drops that failure and opens its screen again
        // instead of throwing it, so no toast is shown.
        Util.checkARCoreVersionUpdate(activity, "AR")
        val install = shadowOf(activity).nextStartedActivity
        assertTrue(Robolectric.buildActivity(InstallActivity::class.java, install).setup().get().isFinishing)
        Util.checkARCoreVersionUpdate(activity, "AR")
        assertEquals(install.component, shadowOf(activity).nextStartedActivity.component)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSmallMemoryIsWarnedOfAndSizesFollowTheStorage() {
        val memory = shadowOf(activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // 2L shl 30 is 2147483648 bytes and raises no dialog. 1800L shl 20 is 1887436800 bytes and
        // brings up the not-enough-RAM alert, so the limit lies between them.
        memory.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 2L shl 30 })
        Util.checkMinRamSize(activity)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        memory.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 1800L shl 20 })
        Util.checkMinRamSize(activity)
        assertEquals(app.getString(R.string.message_not_enough_ram), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The arguments are total, free and available blocks. The helpers return available blocks
        // times ShadowStatFs.BLOCK_SIZE: 1,000,000 blocks for external storage and 25 for
        // internal.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3_000_000, 2_000_000, 1_000_000)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 25)
        assertEquals(1_000_000L * ShadowStatFs.BLOCK_SIZE, Util.getAvailableExternalMemorySize())
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, Util.getAvailableInternalMemorySize())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertFalse(Util.externalMemoryAvailable())
        // With the storage removed, the external size is 0 rather than a StatFs reading.
        assertEquals(0L, Util.getAvailableExternalMemorySize())
        // 512 stays a bare number. 1,048,575 bytes is 1023.999 KB and shows as "1,023 KB", cut
        // down rather than rounded, with a grouping comma. 5 shl 30 is exactly 5 GB.
        assertEquals(listOf("512", "1,023 KB", "5 GB"), listOf(512L, 1048575L, 5L shl 30).map { Util.formatRamSize(it) })
    }

    @Test
    fun mediaFilesAreMadeInTheAppsFoldersAndTheirUrisReadBackAsPaths() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // With storage mounted, each kind of file goes into its own subfolder under Creator
        // AVR/Media on external storage.
        val media = File(Environment.getExternalStorageDirectory(), "Creator AVR/Media")
        val photo = Util.createImageFile("photo.jpg", app)
        assertEquals(File(media, "Creator AVR Images/photo.jpg"), photo)
        assertEquals(File(media, "Creator AVR Videos"), Util.createVideoDir("v.mp4", app).parentFile)
        // The documents folder is created on disk, not only named.
        assertTrue(Util.createDocumentFile("a.pdf", app).parentFile!!.isDirectory)
        FileOutputStream(photo).use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        assertEquals(photo.path, Util.getRealPath(app, Uri.fromFile(photo)))
        // getRealPath turns both a file URI and this app's FileProvider URI back into the same
        // path.
        assertEquals(photo.path, Util.getRealPath(app, FileProvider.getUriForFile(app, "com.lormerex.eoncreatoravr.fileprovider", photo)))

        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // insertImage returns the new row's URI as a string. The row's DATE_ADDED is in seconds
        // and must lie within a minute of now.
        val image = Uri.parse(photo.inputStream().use { Util.insertImage(app.contentResolver, it, "Photo", "A photo") })
        app.contentResolver.query(image, arrayOf(MediaStore.Images.Media.DATE_ADDED), null, null, null)!!.use {
            assertTrue(it.moveToFirst() && Math.abs(it.getLong(0) - System.currentTimeMillis() / 1000) < 60)
        }
        assertEquals(640, BitmapFactory.decodeFile(Util.getRealPath(app, image)).width)
        // A thumbnail row is added too, linked by IMAGE_ID, holding a JPEG 50 pixels wide made
        // from the 640-pixel image.
        app.contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(image.lastPathSegment, it.getString(it.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID)))
            assertEquals(50, BitmapFactory.decodeFile(it.getString(it.getColumnIndex(MediaStore.MediaColumns.DATA))).width)
        }
    }

    @Test
    fun withoutMountedStorageMediaGoToTheAppsOwnFolderAndUnreadableInputAddsNothing() {
        // No storage state is set in this test, and files fall back to the app's own external
        // files folder under the same subfolder names.
        val own = app.getExternalFilesDir(null)
        val photo = Util.createImageFile("photo.jpg", app)
        assertEquals(File(own, "Creator AVR Images/photo.jpg"), photo)
        assertEquals(File(own, "Creator AVR Documents"), Util.createDocumentFile("a.pdf", app).parentFile)
        assertEquals(photo.path, Util.getRealPath(app, FileProvider.getUriForFile(app, "com.lormerex.eoncreatoravr.fileprovider", photo)))
        // A Google Photos content URI yields its last segment, 1234, rather than a path, and an
        // https URI yields null.
        assertEquals("1234", Util.getRealPath(app, Uri.parse("content://com.google.android.apps.photos.content/p/1234")))
        assertNull(Util.getRealPath(app, Uri.parse("https://127.0.0.1/photo.jpg")))

        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // Input that does not decode as an image returns null and adds no row to the images table.
        assertNull(Util.insertImage(app.contentResolver, ByteArrayInputStream("not an image".toByteArray()), "Photo", ""))
        assertEquals(0, app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun anImageIsKeptWhereThePlatformTakesNoThumbnails() {
        Robolectric.setupContentProvider(NoThumbnails::class.java, MediaStore.AUTHORITY)
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val image = Util.insertImage(app.contentResolver, ByteArrayInputStream(jpeg.toByteArray()), "Photo", "")
        // The image is kept and reads 64 pixels wide, even though the thumbnail insert threw.
        assertEquals(64, BitmapFactory.decodeFile(Util.getRealPath(app, Uri.parse(image))).width)
    }

    @Test
    fun urlsAreUnderTheServerAndStringsComeInTheStoredLanguage() {
        ConstantCommons.setServerUrl("http://127.0.0.1:8080/")
        // Each URL uses https and the server's host without the given port 8080. Query values are
        // URL-encoded, so "/" becomes %2F and "+" becomes %2B.
        assertEquals("https://127.0.0.1/CAVRNUI/HOME/ShareContent?contentType=Lesson&instituteId=3&contentId=4%2F2",
                Util.buildShareRedirectUrl("3", "4/2", "Lesson"))
        assertEquals("https://127.0.0.1/CAVRNUI/Account/GoogleSignIn?idToken=a%2Bb", Util.buildAuthSignInUrl("a+b", false, AuthType.Google))
        // The register flag and the auth type together pick the path: GoogleSignIn here,
        // FacebookRegister on the next line.
        assertEquals("https://127.0.0.1/CAVRNUI/Account/FacebookRegister?idToken=t", Util.buildAuthSignInUrl("t", true, AuthType.Facebook))

        val languages = listOf("en-rGB", "zh-rTW", "zh-rHK", "zh-rCN", "fr-rCA", "de").map {
            RuntimeEnvironment.setQualifiers(it)
            Util.getLanguage()
        }
        // TW and HK both give zh-tw and CN gives plain zh. Regional English and French give their
        // bare codes, and de falls back to en.
        assertEquals(listOf("en", "zh-tw", "zh-tw", "zh", "fr", "en"), languages)

        RuntimeEnvironment.setQualifiers("en-rUS")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(CreatorAvrApplication.SHAREDPREFERENCES_LOCALE_KEY, "fr").commit()
        // getStringByResource follows the locale stored in preferences, fr, while the
        // application's own getString keeps the en-US qualifiers.
        assertEquals("Cet appareil n'est pas compatible avec la RA.", CommonHelper.getStringByResource(app, R.string.label_version_message_1))
        assertEquals("This device is not compatible with AR.", app.getString(R.string.label_version_message_1))
    }
}
