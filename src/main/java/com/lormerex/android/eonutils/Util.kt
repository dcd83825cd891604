/*
 * Gathers device and app helpers for an Android AR app: ARCore availability and install checks,
 * network, RAM and storage queries, file copying and storage paths, web URLs for sharing and
 * sign-in, language codes, content Uri to path lookup, MaterialDialog builders and saving JPEG
 * images into MediaStore. All members sit in one stateless object and are exposed to Java as
 * statics. The two ARCore checks chain: the availability check polls until its answer is final and
 * then calls the install check. Image and video helpers share one rule for picking shared external
 * storage or the app's external files directory, and getRealPath rebuilds provider paths under
 * that same image directory.
 */
package com.lormerex.android.eonutils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.modules.auth.data.AuthType
import com.lormerex.android.modules.auth.data.AuthTypeText
import com.lormerex.creatoravr.R
import com.lormerex.flavor.ConstantCommons
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Session
import com.google.ar.core.exceptions.UnavailableApkTooOldException
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Util {

    @JvmStatic
    fun checkARCoreAvailabilityAndVersion(activity: Activity, tag: String) {
        // Once availability is no longer transient, the chain moves on to the install check or
        // just logs.
        Log.d(tag, "checkARCoreAvailabilityAndVersion...")
        val availability = ArCoreApk.getInstance().checkAvailability(activity)
        // A transient result means the check is still running, so it is re-posted every 200 ms
        // until a final answer comes back.
        if (availability.isTransient) {
            // Re-query at 5Hz while compatibility is checked in the background.
            Handler().postDelayed({
                checkARCoreAvailabilityAndVersion(activity, tag)
            }, 200)
        } else if (availability.isSupported) {
            Log.i(tag, "Device supports ARCore")
            // Only a supported device goes on to the install or update request.
            checkARCoreVersionUpdate(activity, tag)
        } else if (availability.isUnsupported) {
            Log.i(tag, "Device does not support ARCore")
        } else if (availability.isUnknown){
            Log.i(tag, "Device ARCore support is UNKNOWN")
        } else {
            Log.i(
                    tag,
                    "ARCoreApk checkAvailability returns !isSupported && !isUnsupported && !isUnknown")
        }
    }

    @JvmStatic
    fun checkARCoreVersionUpdate(activity: Activity, tag: String) {
        // message holds a string resource id, and 0 means nothing to report. It starts at
        // message_2, which is the text shown for a declined install or a missing ARCore because
        // those catches leave it unchanged.
        var exception: Exception? = null
        var message = R.string.label_version_message_2
        try {
            // Passing true for the user-requested flag lets ARCore show its install prompt on this
            // call.
            when (ArCoreApk.getInstance().requestInstall(activity, true,
                    ArCoreApk.InstallBehavior.REQUIRED, ArCoreApk.UserMessageType.APPLICATION)) {
                // The early return skips the toast, since ARCore is now showing its own install or
                // update flow.
                ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                    Log.i(tag, "Requesting ARCore install/update...")
                    return
                }
                ArCoreApk.InstallStatus.INSTALLED -> {
                    Log.i(tag, "ARCore up-to-date")
                    // Opening and closing a Session confirms that ARCore really runs. Any
                    // exception it throws lands in the matching catch below.
                    Session(activity).close()
                }
                else -> {}
            }
            // Reached only when no exception was thrown, so the toast is suppressed.
            message = 0
        } catch (exc: UnavailableDeviceNotCompatibleException) {
            exception = exc
            // This device is not supported for AR.
            message = R.string.label_version_message_1
        } catch (exc: UnavailableUserDeclinedInstallationException) {
            exception = exc
            // Display an appropriate message to the user.
        } catch (exc: UnavailableArcoreNotInstalledException) {
            exception = exc
            // Display an appropriate message to the user.
        } catch (exc: UnavailableApkTooOldException) {
            exception = exc
            // ARCore needs to be updated
            message = R.string.label_version_message_3
        } catch (exc: UnavailableSdkTooOldException) {
            exception = exc
            // App needs to be updated
            message = R.string.label_version_message_4
        } catch (exc: Exception) {
            exception = exc
            // Display an appropriate message to the user.
            message = R.string.label_version_message_5
        }
        // Resource ids are positive, so a value above 0 means one of the catches chose a message.
        if (message > 0) {
            CommonHelper.makeToast(activity, message)
            Log.e(tag, "ARCore support error", exception)
        }
    }

    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        // This is null when there is no default network, which counts as offline.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    @JvmStatic
    fun checkMinRamSize(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // totalMem is in bytes and is turned into GiB. For example, 1,879,048,192 bytes is 1.75
        // GiB, which is at or below 1.8, so the warning dialog is shown.
        if (memoryInfo.totalMem / (1024.0f * 1024.0f * 1024.0f) <= 1.8f) {
            AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage(R.string.message_not_enough_ram)
                    .setPositiveButton(R.string.label_dismiss) { dialog, _ -> dialog.dismiss() }
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
        }
    }

    @JvmStatic
    fun externalMemoryAvailable(): Boolean {
        // Only the fully mounted read-write state counts. A read-only mount returns false.
        return android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED
    }

    @JvmStatic
    fun getAvailableExternalMemorySize(): Long {
        return if (externalMemoryAvailable()) {
            val path = android.os.Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            // Both factors become Long before they are multiplied, so large volumes do not
            // overflow Int.
            val blockSize = stat.blockSize.toLong()
            val availableBlocks = stat.availableBlocks.toLong()
            availableBlocks * blockSize
        } else {
            // Reports 0 bytes when shared storage is not mounted, rather than throwing.
            0
        }
    }

    @JvmStatic
    fun getAvailableInternalMemorySize(): Long {
        val path = android.os.Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        // Free bytes on the internal data partition, found as available blocks times block size.
        return availableBlocks * blockSize
    }

    /**
     * Divides by 1024 up to three times with integer division, then groups digits with commas. For
     * example, 1,048,575 becomes 1023 with " KB" and then "1,023 KB", while 5,000,000 becomes 4882
     * KB and then "4 MB".
     */
    @JvmStatic
    fun formatRamSize(size: Long): String {
        var ramSize = size
        var suffix: String? = null
        val ONE_KB = 1024L

        if (ramSize >= ONE_KB) {
            suffix = " KB"
            // Each division drops the remainder, so 1536 bytes shows as "1 KB".
            ramSize /= ONE_KB
            if (ramSize >= ONE_KB) {
                suffix = " MB"
                ramSize /= ONE_KB
            }
            // This runs only after the MB step. Anything that stayed below 1024 after the KB step
            // also fails this test, and anything at or above a TiB stays in GB, such as "2,048
            // GB".
            if (ramSize >= ONE_KB) {
                suffix = " GB"
                ramSize /= ONE_KB
            }
        }

        val resultBuffer = StringBuilder(ramSize.toString())

        // A comma is placed every three digits counted from the right. A number with three or
        // fewer digits gets none.
        var commaOffset = resultBuffer.length - 3
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',')
            commaOffset -= 3
        }

        // Values under 1024 get no unit, so 500 is returned as just "500".
        if (suffix != null) resultBuffer.append(suffix)
        return resultBuffer.toString()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(inputPath: String?, outputPath: String?) {
        // Nested use blocks close both streams even when a read or write throws. A null path makes
        // the File constructor throw before anything is opened.
        val inputStream = FileInputStream(File(inputPath))
        inputStream.use { input ->
            val outputStream = FileOutputStream(File(outputPath))
            outputStream.use { output ->
                val buffer = ByteArray(1024)
                var read = input.read(buffer)
                // read returns -1 at end of stream, which ends the loop.
                while ((read) > 0) {
                    output.write(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
        }
    }

    @JvmStatic
    fun getSandboxDirectory(context: Context): String {
        // Gives the path of filesDir/sandbox as a string. The directory itself is not created
        // here.
        return TextUtils.join(File.separator, arrayOf(context.filesDir.absolutePath, "sandbox"))
    }

    @JvmStatic
    fun getSandboxLessonPath(context: Context): String {
        // Joined with a literal "/", which matches File.separator on Android.
        return TextUtils.join("/", arrayOf(Util.getSandboxDirectory(context), "lesson.json"))
    }

    @JvmStatic
    fun buildShareRedirectUrl(instituteId: String, contentId: String, contentType: String): String {
        // Uri.Builder percent-encodes each path segment and query value, so the ids and type may
        // contain reserved characters.
        val builder = Uri.Builder()
        builder.scheme("https")
        // ConstantCommons.BASE_URL_KEY is used as the host part of the URL.
        builder.authority(ConstantCommons.BASE_URL_KEY)
        builder.appendPath("CAVRNUI")
        builder.appendPath("HOME")
        builder.appendPath("ShareContent")
        builder.appendQueryParameter("contentType", contentType)
        builder.appendQueryParameter("instituteId", instituteId)
        builder.appendQueryParameter("contentId", contentId)
        return builder.build().toString()
    }

    @JvmStatic
    fun buildAuthSignInUrl(token : String , isRegister : Boolean , type : AuthType) : String {
        val builder = Uri.Builder()
        builder.scheme("https")
        builder.authority(ConstantCommons.BASE_URL_KEY)
        builder.appendPath("CAVRNUI")
        builder.appendPath("Account")

        // The action segment depends on both flags. An AuthType other than Google or Facebook adds
        // no segment, so that URL ends at /Account.
        if(isRegister) {
            if(type == AuthType.Google) {
                builder.appendPath(AuthTypeText.GoogleRegister.toString())
            } else if(type == AuthType.Facebook) {
                builder.appendPath(AuthTypeText.FacebookRegister.toString())
            }
        } else {
            if(type == AuthType.Google) {
                builder.appendPath(AuthTypeText.GoogleSignIn.toString())
            } else if(type == AuthType.Facebook) {
                builder.appendPath(AuthTypeText.FacebookSignIn.toString())
            }
        }

        // The token is sent as the idToken query parameter.
        builder.appendQueryParameter("idToken",token)

        return builder.build().toString()

    }

    @JvmStatic
    fun getLanguage(): String {
        // Reads the first device locale from the system resources, not the app's own
        // configuration, so a locale set only inside the app does not change the result.
        val locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
        val primary = locale.language
        if (primary == Locale("en").language) return "en"
        // Taiwan and Hong Kong map to "zh-tw". Every other Chinese region, including none at all,
        // maps to "zh".
        if (primary == Locale("zh").language) {
            val country = locale.country
            if (country == Locale("zh", "TW").country) return "zh-tw"
            if (country == Locale("zh", "HK").country) return "zh-tw"
            if (country == Locale("zh", "CN").country) return "zh"
            return "zh"
        }


        if(primary == Locale("ko").language) return "ko"
        if(primary == Locale("ja").language) return "ja"
        if(primary == Locale("vi").language) return "vi"
        if(primary == Locale("ar").language) return "ar"
        if(primary == Locale("th").language) return "th"
        if(primary == Locale("fr").language) return "fr"
        if(primary == Locale("es").language) return "es"
        if(primary == Locale("it").language) return "it"
        if(primary == Locale("in").language) return "in"
        if(primary == Locale("hu").language) return "hu"
        if(primary == Locale("ro").language) return "ro"
        if(primary == Locale("ru").language) return "ru"

        // Any language not listed, such as Portuguese, falls back to English.
        return "en"
    }

    /**
     * Get a file path from a Uri: the last path segment for Google Photos, the image
     * directory path for the app's own file provider, the _data field for other
     * content Uris, and the path for file Uris.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    @JvmStatic
    fun getRealPath(context: Context, uri: Uri): String? {
        if ("content".equals(uri.scheme, ignoreCase = true))
        {
            // Return the remote address
            if (isGooglePhotosUri(uri))
            {
                // Google Photos content Uris carry their address in the last path segment.
                return uri.lastPathSegment
            }
            // For the app's own provider, no query is made. The path is rebuilt from the same
            // image directory that createImageFile picks.
            return if(isEonDocument(uri)) {
                val image_dir = if(android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {
                    File(Environment.getExternalStorageDirectory().toString()+"/Creator AVR/Media", "Creator AVR Images")
                } else {
                    File(context.getExternalFilesDir(null), "Creator AVR Images")
                }
                // substring keeps the slash before the last segment. For example, a Uri ending in
                // /photo.jpg gives the image directory followed by /photo.jpg.
                image_dir.toString() + uri.toString().substring(uri.toString().lastIndexOf('/'))
            } else {
                // Other content Uris are resolved by querying the provider's _data column.
                getDataColumns(uri,context)
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true))
        {
            return uri.path
        }
        // Any other scheme, such as http, yields null.
        return null
    }

    /**
     * App file provider URI.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri is served by the app's own file provider.
     */
    @JvmStatic
    private fun isEonDocument(uri: Uri) : Boolean { return "com.lormerex.eoncreatoravr.fileprovider" == uri.authority }
    /**
     * Google Photos URI.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri is created by Google photos.
     */
    @JvmStatic
    private fun isGooglePhotosUri(uri: Uri) : Boolean { return "com.google.android.apps.photos.content" == uri.authority }

    /**
     * Returns the _data value of the first row, or null when the provider returns no cursor or no
     * rows. The cursor is closed on both paths.
     */
    @JvmStatic
    private fun getDataColumns(uri: Uri, context: Context): String?
    {
        val column = "_data"
        val projection = arrayOf(column)

        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        if (cursor != null && cursor.moveToFirst())
        {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no _data
            // column. This is not caught here.
            val columnIndex = cursor.getColumnIndexOrThrow(column)
            val path = cursor.getString(columnIndex)
            cursor.close()
            return path
        }
        cursor?.close()
        return null
    }

    /**
     * Builds a dialog the user cannot cancel, with a determinate bar. The caller must update and
     * dismiss it.
     */
    @JvmStatic
        fun getProgressDialog(context: Context, message: String): MaterialDialog {
            val builder = MaterialDialog.Builder(context)
            builder.cancelable(false)
            builder.typeface(
                    Typeface.create("sans-serif-light", Typeface.BOLD),
                    Typeface.create("sans-serif-light", Typeface.NORMAL)
                )
            builder.title(message)
                .content("Please wait...")
            builder.backgroundColor(
                ContextCompat.getColor(
                    context,
                    com.google.vr.cardboard.R.color.white_transparent
                )
            )
            builder.widgetColor(ContextCompat.getColor(context, R.color.galaxy_blue))
                .progress(false, 100, true)
            return builder.build()
        }
    /**
     * Same style as getProgressDialog, but with an indeterminate spinner for waits of unknown
     * length.
     */
    @JvmStatic
        fun getLoadingDialog(context: Context, message: String): MaterialDialog {
            val builder = MaterialDialog.Builder(context)
            builder.cancelable(false)
            builder.typeface(
                    Typeface.create("sans-serif-light", Typeface.BOLD),
                    Typeface.create("sans-serif-light", Typeface.NORMAL)
                )
            builder.title(message)
                .content("Please wait...")
            builder.backgroundColor(
                ContextCompat.getColor(
                    context, com.google.vr.cardboard.R.color.white_transparent
                )
            )
            builder.widgetColor(ContextCompat.getColor(context, R.color.galaxy_blue))
                .progress(true, 0)
            return builder.build()
        }
     /**
      * Only builds the File path. The image file itself is not created, although its directory is
      * made when missing.
      */
     @JvmStatic
        fun createImageFile(
            fileName: String ,context: Context
        ): File {
            val storageDirectory =
                if (android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {
                    File(
                    android.os.Environment.getExternalStorageDirectory()
                    .toString() + "/Creator AVR/Media",
                        "Creator AVR Images"
                    )
                } else {
                    File(context.getExternalFilesDir(null), "Creator AVR Images")
                }
            if (!storageDirectory.exists()) {
                // The boolean result of mkdirs is ignored, so a directory that cannot be made
                // shows up only when the file is written.
                storageDirectory.mkdirs()
            }
            return File(storageDirectory, fileName)
        }
     /**
      * Mirrors createImageFile, but for documents. The mounted case uses a Document folder and the
      * fallback uses a different folder name.
      */
     @JvmStatic
        fun createDocumentFile(fileName: String, context: Context): File {
            val storageDirectory = if (android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {
                File(
                    android.os.Environment.getExternalStorageDirectory().toString() + "/Creator AVR",
                    "Document"
                )
            } else {
                File(context.getExternalFilesDir(null), "Creator AVR Documents")
            }
            if (!storageDirectory.exists()) {
                storageDirectory.mkdirs()
            }
            return File(storageDirectory, fileName)
        }
        /**
         * Gives the video File under the mounted public Media folder or the app's external files
         * directory. Its parent directory is made when missing.
         */
        @JvmStatic
        fun createVideoDir(fileName: String, context: Context): File {
            val storageVideo = if (android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {
                File(
                    android.os.Environment.getExternalStorageDirectory().toString()
                            + "/Creator AVR/Media", "Creator AVR Videos"
                )
            } else {
                File(context.getExternalFilesDir(null), "Creator AVR Videos")
            }

            if (!storageVideo.exists()) {
                storageVideo.mkdirs()
            }
            return File(storageVideo, fileName)
        }
        @SuppressLint("SimpleDateFormat")
        @JvmStatic
        fun getSimpleDateFormat(): String {
            val date = Date()
            val dateFormatter = SimpleDateFormat("-mm-ss")
            return dateFormatter.format(date)
        }

        /**
         * Saves the stream as a JPEG in external MediaStore and returns the new content Uri as a
         * string, or null when decoding, writing or inserting fails.
         */
        @JvmStatic
        fun insertImage(
            cr: ContentResolver,
            inputStream: InputStream,
            title: String,
            description: String
        ): String? {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.TITLE, title)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title)
            values.put(MediaStore.Images.Media.DESCRIPTION, description)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // DATE_ADDED is stored in seconds while DATE_TAKEN is in milliseconds, following the
            // MediaStore column units.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            // The stream is decoded before the row is inserted. A stream that does not decode
            // gives null, and that row is then deleted.
            val source: Bitmap? = BitmapFactory.decodeStream(inputStream)
            var url: Uri? = null
            try {
                // The MediaStore row is inserted before any bytes exist, so every failure path
                // below but the thumbnail's deletes it and returns null.
                url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                if (source != null) {
                    val imageOut: OutputStream? = cr.openOutputStream(url!!)

                    imageOut.use {
                        // Recompressed as JPEG at quality 50 whatever the original format was, so
                        // the stored image can differ from the input bytes.
                        source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut)
                    }
                    val id: Long = ContentUris.parseId(url)
                    // The MINI thumbnail is read back and then reduced to a 50 x 50 MICRO
                    // thumbnail. A platform that gives or stores no thumbnail keeps the saved image.
                    runCatching {
                        val thumb: Bitmap =
                            MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null)
                        storeThumbnail(cr, thumb, id, 50f, 50f, MediaStore.Images.Thumbnails.MICRO_KIND)
                    }
                } else {
                    cr.delete(url!!, null, null)
                    url = null
                }
            } catch (e: Exception) {
                if (url != null) {
                    cr.delete(url, null, null)
                    url = null
                }
            }
            return if (null != url) url.toString() else null
        }

        /**
         * Scales source to width by height and stores it as a thumbnail row of the given kind for
         * image id, then returns the scaled bitmap or null on IOException.
         */
        @JvmStatic
        private fun storeThumbnail(cr: ContentResolver, source: Bitmap, id: Long, width: Float, height: Float, kind: Int): Bitmap? {
            // Create the matrix to scale it
            val matrix = Matrix()
            // The axes are scaled independently, so aspect ratio is not kept. For example, a 512
            // by 384 MINI thumbnail gets factors 50/512 and 50/384 and becomes exactly 50 by 50.
            val scaleX: Float = width / source.width
            val scaleY: Float = height / source.height
            matrix.setScale(scaleX, scaleY)
            val thumb =
                Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
            val values = ContentValues(4)
            values.put(MediaStore.Images.Thumbnails.KIND, kind)
            // The image id is narrowed to Int for the IMAGE_ID column.
            values.put(MediaStore.Images.Thumbnails.IMAGE_ID, id.toInt())
            values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.height)
            values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.width)
            val url: Uri? = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values)
            try {
                // A null insert result makes the !! throw. That exception leaves this method and
                // is absorbed by the runCatching in insertImage.
                val thumbOut: OutputStream? = cr.openOutputStream(url!!)
                // The thumbnail is written at full quality 100, unlike the main image at 50.
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut)
                thumbOut!!.close()
                return thumb
            } catch (ex: IOException) {
                return null
            }
        }
}
