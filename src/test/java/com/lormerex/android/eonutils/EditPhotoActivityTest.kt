/*
 * Drives EditPhotoActivity through Robolectric with native graphics, against a test server from
 * signedInOn whose bucket holds the uploaded bytes. photo() writes a small two-coloured JPEG with
 * a chosen EXIF orientation, and open() starts the activity on a URI. shown() waits for the
 * decoded bitmap in the profile image view, and use() taps Use and returns the result code the
 * activity finishes with. The tests cover uploading a taken or picked photo, tapping before the
 * photo is read, retake, EXIF rotation and unreadable files. They also check that HttpLog records
 * nothing.
 */
package com.lormerex.android.eonutils

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.modules.GUID
import com.lormerex.android.modules.HttpLog
import com.lormerex.android.modules.signedInOn
import com.lormerex.android.modules.waitFor
import com.lormerex.creatoravr.R
import com.lormerex.device.DeviceTestRunner
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(DeviceTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditPhotoActivityTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication() as CreatorAvrApplication
    /**
     * Created with each test instance and stopped after each test by stop().
     */
    private val server = signedInOn(app)
    @get:Rule
    val httpLog = HttpLog()

    @After
    fun stop() = server.stop()

    /** The gallery as Android's media provider answers: a picked image's file in the _data column. */
    class Gallery : ContentProvider() {
        // Set right after the provider is built. A query made before that throws, as the property
        // is lateinit.
        lateinit var folder: File
        override fun onCreate() = true
        // Any query returns one row whose _data is the file in folder named by the URI's last
        // segment, so .../media/beach.jpg resolves to folder/beach.jpg.
        override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(File(folder, uri.lastPathSegment!!).path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
    }

    /** A 60x30 JPEG, red on its left half, blue on its right, with this EXIF orientation. */
    private fun photo(name: String, orientation: Int = ExifInterface.ORIENTATION_NORMAL): File {
        val file = folder.newFile(name)
        val image = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888)
        image.eraseColor(Color.BLUE)
        // Blue fills the bitmap, then red covers x 0 to 30, the left half. The rotation test uses
        // this to tell the sides apart.
        Canvas(image).drawRect(0f, 0f, 30f, 30f, Paint().apply { color = Color.RED })
        file.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The orientation is written into EXIF only; the pixels stay landscape, 60 by 30.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation"); saveAttributes() }
        return file
    }

    private fun open(uri: Uri) = Robolectric.buildActivity(EditPhotoActivity::class.java,
        Intent(app, EditPhotoActivity::class.java).setData(uri)).setup().get()

    private fun shown(activity: EditPhotoActivity): Bitmap? {
        // The drawable is set some time after setup(), so the test waits until it is present.
        waitFor { activity.findViewById<ImageView>(R.id.imageViewProfilePic).drawable != null }
        return (activity.findViewById<ImageView>(R.id.imageViewProfilePic).drawable as BitmapDrawable).bitmap
    }

    /** Taps Use and returns the result the activity finishes with. */
    private fun use(activity: EditPhotoActivity): Int {
        activity.findViewById<Button>(R.id.usePhoto).performClick()
        waitFor { activity.isFinishing }
        // By the time the activity is finishing, the latest dialog must be the Uploading one,
        // already dismissed.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Uploading", dialog.titleView.text)
        assertFalse(dialog.isShowing)
        return shadowOf(activity).resultCode
    }

    @Test
    fun usingAPhotoUploadsItAsTheUsersProfilePhoto() {
        val file = photo("selfie.jpg")
        val activity = open(Uri.fromFile(file))
        assertEquals(60, shown(activity)!!.width)

        assertEquals(100, use(activity))
        assertArrayEquals(file.readBytes(), server.bucket["ProfileImage/$GUID/selfie.jpg"])
        assertEquals(listOf<String>(), httpLog.lines) // the request, the user's id and the photo stay out of the log
    }

    @Test
    fun useTappedBeforeThePhotoIsReadUploadsItOnceRead() {
        val file = photo("early.jpg")
        val screen = Robolectric.buildActivity(EditPhotoActivity::class.java,
            Intent(app, EditPhotoActivity::class.java).setData(Uri.fromFile(file))).create()
        // The tap is not dropped. The same result, 100, and the same bytes arrive once the
        // activity has resumed and read the photo.
        screen.get().findViewById<Button>(R.id.usePhoto).performClick() // the photo's reading has not run yet
        screen.start().resume().visible()

        waitFor { screen.get().isFinishing }
        assertEquals(100, shadowOf(screen.get()).resultCode)
        assertArrayEquals(file.readBytes(), server.bucket["ProfileImage/$GUID/early.jpg"])
    }

    @Test
    fun retakeFinishesWithoutUploading() {
        val activity = open(Uri.fromFile(photo("selfie.jpg")))
        activity.findViewById<Button>(R.id.retake).performClick()

        assertTrue(activity.isFinishing)
        // Retake finishes at once with 200 and sends nothing.
        assertEquals(200, shadowOf(activity).resultCode)
        assertTrue(server.bucket.isEmpty())
    }

    @Test
    fun aPickedImageIsChosenAndUploaded() {
        val file = photo("beach.jpg")
        // Registered under the media authority, so Gallery answers the content URI below from the
        // test folder.
        Robolectric.buildContentProvider(Gallery::class.java).create("media").get().folder = folder.root
        val activity = open(Uri.parse("content://media/external/images/media/beach.jpg"))
        // A content URI changes the button labels to Back and Choose.
        assertEquals("Back", activity.findViewById<Button>(R.id.retake).text)
        assertEquals("Choose", activity.findViewById<Button>(R.id.usePhoto).text)
        shown(activity)

        assertEquals(100, use(activity))
        assertArrayEquals(file.readBytes(), server.bucket["ProfileImage/$GUID/beach.jpg"])
    }

    @Test
    fun aPhotoTurnedByItsExifShowsUpright() {
        val file = photo("turned.jpg", ExifInterface.ORIENTATION_ROTATE_90)
        val upright = shown(open(Uri.fromFile(file)))!!

        // EXIF ROTATE_90 turns the 60x30 image into a 30x60 bitmap with the red half on top. So
        // (15, 10) is red and (15, 50) is blue.
        assertEquals(30, upright.width)
        assertEquals(60, upright.height)
        assertTrue(Color.red(upright.getPixel(15, 10)) > 200 && Color.blue(upright.getPixel(15, 50)) > 200)
        // After the photo is shown, a plain BitmapFactory decode of the file, which does not apply
        // EXIF, also reads 30 wide.
        assertEquals(30, BitmapFactory.decodeFile(file.path).width)
    }

    @Test
    fun aRefusedUploadClosesTheDialogAndStillFinishes() {
        val file = folder.newFile("notes.jpg").apply { writeText("not an image") }
        val activity = open(Uri.fromFile(file))
        waitFor { ShadowLog.getLogsForTag("ImageView").isNotEmpty() } // the image view tried the file itself

        // A file that is not an image still ends in result 100, with the Uploading dialog closed.
        assertEquals(100, use(activity))
        assertEquals(100, use(open(Uri.fromFile(File(folder.root, "gone.jpg"))))) // a file that cannot be read
        assertTrue(server.bucket.isEmpty())
    }
}
