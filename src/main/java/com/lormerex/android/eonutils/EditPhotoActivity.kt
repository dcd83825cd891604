/*
 * Shows a photo named by the intent's Uri and lets the user go back (result 200) or upload it as a
 * profile image. onCreate resolves the Uri to a file, then starts one coroutine that
 * Base64-encodes the file on the IO dispatcher and decodes and EXIF-rotates it on the Default
 * dispatcher before displaying it. A use-photo tap waits for that coroutine, builds a ProfileImage
 * from the encoded text and posts it through the view model. The view model's LiveData drives a
 * loading dialog and closes the screen with result 100. Every coroutine runs on Main plus a Job
 * that onDestroy cancels.
 */
package com.lormerex.android.eonutils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.lormerex.android.ApiResponseProfileImage
import com.lormerex.android.ProfileImageViewModel
import com.lormerex.android.Status
import com.lormerex.android.ViewModelFactory
import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication
import com.lormerex.android.eoncreatoravr.api.data.ProfileImage
import com.lormerex.creatoravr.R

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditPhotoActivity : AppCompatActivity(),
        View.OnClickListener, CoroutineScope {

    private var imageView: ImageView? = null
    private lateinit var imagePath: Uri
    private lateinit var mFile: File
    /**
     * Stays empty until the loading coroutine has encoded the file; uploadFile reads it only after
     * joining that coroutine.
     */
    private var based64String = ""
    private lateinit var loading: Job
    private var mDecorView: View? = null
    private lateinit var loadingDialog: MaterialDialog

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: ProfileImageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_photo)
        (this.application as CreatorAvrApplication).appComponent.doInjection(this)

        viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(ProfileImageViewModel::class.java)


        viewModel.profileImage.observe(this, Observer {
            consumeResponse(it)
        })

        // Must be set before the launch below, because coroutineContext reads job and would
        // otherwise throw on the uninitialized lateinit.
        job = Job()

        mDecorView = window.decorView
        // Re-applies the fullscreen flags whenever the system bars change visibility, so bars
        // revealed by a touch are hidden again.
        mDecorView?.setOnSystemUiVisibilityChangeListener {
            mDecorView?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
        actionBar?.hide()

        // The intent must carry a data Uri; without one, imagePath stays uninitialized and its
        // first read below throws.
        intent.data?.let {
            imagePath = it //Get Uri from the intent
        }

        val buttonRetake = findViewById<Button>(R.id.retake)
        val buttonUsePhoto = findViewById<Button>(R.id.usePhoto)

        buttonRetake.setOnClickListener(this)
        buttonUsePhoto.setOnClickListener(this)
        imageView = findViewById(R.id.imageViewProfilePic)

        // For a content: Uri only the button labels change to back and choose; the click handling
        // stays the same.
        if (imagePath.toString().contains("content:")) {
            buttonRetake.text = CommonHelper.getStringByResource(this, R.string.back)
            buttonUsePhoto.text = CommonHelper.getStringByResource(this, R.string.choose)
        }
        // mFile is the single source for encoding, decoding, rotation rewrite and the file name
        // sent with the upload.
        val realPath = Util.getRealPath(this, imagePath)
        mFile = File(realPath)
        mediaScan()
        loadingDialog = Util.getLoadingDialog(this, "Uploading")

        // Encoding runs before getBitMap, which may rewrite the file. The uploaded stream
        // therefore holds the file's bytes from before any rotation rewrite; a file that cannot be
        // read leaves it empty, and the upload then sends no image.
        loading = launch(Dispatchers.Main) {
            try {
                based64String = getEncodedString()
                // A null bitmap means the file could not be decoded, so the view falls back to
                // loading the Uri directly.
                getBitMap()?.let {bitmap ->
                    imageView?.setImageBitmap(bitmap) ?: kotlin.run {
                        imageView?.setImageURI(imagePath)
                    }
                } ?: kotlin.run {
                    imageView?.setImageURI(imagePath)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.retake -> {
                // The caller receives 200 for retake or back, and 100 once an upload attempt has
                // finished.
                setResult(200)
                finish()
            }
            R.id.usePhoto -> {
                uploadFile()
            }
        }
    }

    /**
     * Regaining focus, for example after the loading dialog closes, restores the fullscreen flags.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            mDecorView?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }


    /**
     * Runs on Main plus job, so destroying the activity cancels a pending upload, including one
     * still waiting on the join.
     */
    private fun uploadFile() = launch {
        // A tap while the photo is still being read uploads it once it is read.
        loading.join()
        val date = Date()
        val profileImage = ProfileImage().apply {
            id = BrowserActivity.getCameraUserGUID()
            stream = based64String
            // Milliseconds since the epoch at the moment of the tap.
            time = date.time
            fileName = mFile.name
        }

        viewModel.postProfileImage(profileImage)
    }

    private fun consumeResponse(apiResponse: ApiResponseProfileImage?) {

        // A null response or status falls to the empty branch and changes nothing.
        when (apiResponse?.status) {

            Status.LOADING -> {
                if (!loadingDialog.isShowing)
                    loadingDialog.show()
            }

            Status.SUCCESS -> {
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()

                // Success and error both end the screen with the same result, 100.
                setResult(100)
                finish()
            }

            Status.ERROR -> {
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()

                setResult(100)
                finish()
            }

            null -> {}
        }
    }

    /**
     * The buffer is sized from the file's length, and the file is read in a single call.
     * Base64.DEFAULT wraps its output at 76 characters per line.
     */
    private suspend fun getEncodedString(): String {
        return withContext(Dispatchers.IO) {
            val size = mFile.length().toInt()
            val bytes = ByteArray(size)
            val buf = BufferedInputStream(FileInputStream(mFile))
            buf.read(bytes, 0, bytes.size)
            buf.close()
            Base64.encodeToString(bytes, Base64.DEFAULT)
        }
    }

    private suspend fun getBitMap(): Bitmap? {
        return withContext(Dispatchers.Default) {

            // decodeFile returns null for a missing or undecodable file; the null is passed
            // through unchanged.
            val bitmap = BitmapFactory.decodeFile(mFile.absolutePath)

            bitmap?.let {
                // correct image rotation
                rotateImageIfRequired(it, mFile.absolutePath, true)
            } ?: kotlin.run {
                bitmap
            }
        }
    }


    private fun mediaScan() {
        MediaScannerConnection.scanFile(applicationContext,
                arrayOf(mFile.absolutePath),
                null) { _, _ -> }
    }

    /**
     * Reads the EXIF orientation and rotates only for the 90, 180 and 270 tags; every other value,
     * flips included, returns the input bitmap. With bResave set, a rotated image overwrites the
     * file as JPEG at quality 85. For example, a 4000x3000 bitmap tagged ROTATE_90 comes back
     * 3000x4000, and the file is rewritten.
     */
    private fun rotateImageIfRequired(img: Bitmap, imgPath: String, bResave: Boolean): Bitmap {

        val ei = ExifInterface(imgPath)
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        var bNeedsRotation = true
        val rotatedImg: Bitmap

        rotatedImg = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270f)
            else -> {
                bNeedsRotation = false
                img
            }
        }

        if (bNeedsRotation && bResave) {
            val file = File(imgPath)
            val fOut = FileOutputStream(file)
            rotatedImg.compress(Bitmap.CompressFormat.JPEG, 85, fOut)
            fOut.flush()
            fOut.close()
        }

        return rotatedImg
    }

    /**
     * createBitmap applies the matrix to the whole source and shifts the result to fit, so 90 and
     * 270 swap width and height. The true flag enables filtering during the transform.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                matrix, true)
    }


    private lateinit var job: Job
    /**
     * Every launch in this activity inherits Main and becomes a child of job, which ties the
     * loading and upload coroutines to the activity's life.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }
}
