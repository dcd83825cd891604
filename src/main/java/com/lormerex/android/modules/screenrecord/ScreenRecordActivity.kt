/*
 * Shows a finished screen recording and lets the user share it or upload it to YouTube, switching
 * between three panels of one layout: cView holds the main actions, yView the title and
 * description form, and pView the upload progress. onCreate reads the recording path from
 * SharedDataHandler, builds the share chooser once through setupShareIntent, and wires the
 * buttons. An upload goes from the form through youTubeUpload to the progress panel, whose OK
 * button either retries or returns to cView depending on youTubeError. youTubeId and youTubeError
 * are set by the upload's completion callback and read by the click handlers.
 */
package com.lormerex.android.modules.screenrecord

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler
import com.lormerex.android.modules.navbar.NavBar
import com.lormerex.android.utils.Fonts
import com.lormerex.android.utils.Functions
import com.lormerex.creatoravr.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.io.File

/**
 * Panel visibility is the activity's only navigation state: goBack and the click handlers decide
 * what to do by which of cView, yView and pView is visible.
 */
class ScreenRecordActivity : AppCompatActivity() {

    private lateinit var btnLeft: ImageButton
    private lateinit var btnRight: ImageButton

    private lateinit var navBar: NavBar

    private lateinit var cView: RelativeLayout
    private lateinit var yView: RelativeLayout
    private lateinit var pView: RelativeLayout

    private lateinit var btnUploadToYouTube: Button
    private lateinit var btnShare: Button
    private lateinit var btnUpload: Button
    /**
     * Hidden until an upload finishes; its label and action follow youTubeError, where RETRY
     * reruns youTubeUpload and OK returns to the main panel.
     */
    internal lateinit var btnOK: Button

    private lateinit var lblMsg: TextView
    private lateinit var lblTitle: TextView
    private lateinit var lblDesc: TextView
    internal lateinit var lblProgress: TextView

    private lateinit var txtTitle: EditText
    private lateinit var txtDesc: EditText

    private lateinit var errorColorStateList: ColorStateList
    private lateinit var successColorStateList: ColorStateList

    private lateinit var fileName: String
    private lateinit var file: File

    private lateinit var shareIntent: Intent

    /**
     * Id from a successful upload; a non-empty value makes btnUploadToYouTube show a dialog
     * instead of opening the form again.
     */
    internal var youTubeId = ""
    /**
     * True after a failed upload or an empty id; makes btnOK retry instead of closing the progress
     * panel.
     */
    internal var youTubeError = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_screen_record)

        // A touch outside the window does not finish the activity; leaving goes through the left
        // nav button and goBack.
        setFinishOnTouchOutside(false)

        // Tints for the form fields: the error tint marks an empty title or description when
        // Upload is pressed, the success tint a filled one.
        errorColorStateList =
            ColorStateList.valueOf(getColor(R.color.screen_record_err_text_field))
        successColorStateList = ColorStateList.valueOf(getColor(R.color.screen_record_text_field))

        fileName =
            SharedDataHandler.getStringValue(this@ScreenRecordActivity, SDHAttributes.ScreenRecordedFile)

        file = File(fileName)

        // Must run after file and fileName are set, since setupShareIntent reads both; shareIntent
        // is assigned only if the file exists at this point.
        this.setupShareIntent()

        navBar = findViewById(R.id.navBar)

        btnRight = navBar.findViewById(R.id.btnRight)
        btnRight.visibility = View.GONE

        btnLeft = navBar.findViewById(R.id.btnLeft)

        btnLeft.setOnClickListener { goBack() }

        navBar.setTitleText(
            CommonHelper.getStringByResource(
                this@ScreenRecordActivity,
                R.string.screen_record_title
            )
        )

        cView = findViewById(R.id.cView)
        yView = findViewById(R.id.yView)
        pView = findViewById(R.id.pView)

        btnUploadToYouTube = findViewById(R.id.btnUploadToYouTube)
        btnShare = findViewById(R.id.btnShare)
        btnUpload = findViewById(R.id.btnUpload)
        btnOK = findViewById(R.id.btnOK)

        lblMsg = findViewById(R.id.lblMsg)
        lblMsg.text = CommonHelper.getStringByResource(this@ScreenRecordActivity, R.string.screen_record_msg_text)

        btnShare.text =
            CommonHelper.getStringByResource(this@ScreenRecordActivity, R.string.screen_record_share_button)


        lblTitle = findViewById(R.id.lblTitle)
        lblDesc = findViewById(R.id.lblDesc)
        lblProgress = findViewById(R.id.lblProgress)

        txtTitle = findViewById(R.id.txtTitle)
        txtDesc = findViewById(R.id.txtDesc)

        btnUploadToYouTube.typeface = Functions.Base.font(
            this@ScreenRecordActivity,
            Fonts.Regular
        )
        btnShare.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Regular)
        btnUpload.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Regular)
        btnOK.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Regular)

        lblMsg.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Bold)
        lblTitle.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Bold)
        lblDesc.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Bold)
        lblProgress.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Bold)

        txtTitle.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Regular)
        txtDesc.typeface = Functions.Base.font(this@ScreenRecordActivity, Fonts.Regular)

        txtTitle.backgroundTintList = successColorStateList
        txtDesc.backgroundTintList = successColorStateList

        btnUploadToYouTube.visibility = View.GONE

        btnUploadToYouTube.setOnClickListener {

            if (youTubeId.isEmpty()) {
                cView.visibility = View.GONE
                yView.visibility = View.VISIBLE
                pView.visibility = View.GONE
            } else {

                Functions.Base.showConfirm(
                    this@ScreenRecordActivity,
                    R.string.app_label,
                    "Video file is already uploaded to the YouTube.",
                    null
                )

            }
        }

        btnShare.setOnClickListener {

            // The file is checked again on each tap rather than relying on its state when onCreate
            // ran.
            if (file.exists()) {
                startActivity(shareIntent)

            } else {

                Functions.Base.showConfirm(
                    this@ScreenRecordActivity,
                    R.string.app_label,
                    CommonHelper.getStringByResource(
                        this@ScreenRecordActivity,
                        R.string.screen_record_no_video
                    ),
                    null
                )

            }

        }

        btnUpload.setOnClickListener {

            // Both fields are checked before deciding, so every empty one is tinted at once; e.g.
            // an empty title with a filled description tints only the title and skips the upload.
            var filled = true

            if (txtTitle.text.isEmpty()) {
                txtTitle.backgroundTintList = errorColorStateList
                filled = false
            } else {
                txtTitle.backgroundTintList = successColorStateList
            }

            if (txtDesc.text.isEmpty()) {
                txtDesc.backgroundTintList = errorColorStateList
                filled = false
            } else {
                txtDesc.backgroundTintList = successColorStateList
            }

            if( filled ){

                this@ScreenRecordActivity.youTubeUpload()

            }

        }

        btnOK.setOnClickListener {

            // A retry reuses the title and description still in the form fields.
            if (youTubeError) {

                this@ScreenRecordActivity.youTubeUpload()

            } else {

                // After success the progress text is reset and the main panel shown with Back
                // enabled again, so a later upload starts from 0%.
                lblProgress.text = "0%"

                btnOK.text = "OK"

                cView.visibility = View.VISIBLE
                yView.visibility = View.GONE
                pView.visibility = View.GONE

                btnOK.visibility = View.GONE
                btnLeft.visibility = View.VISIBLE

            }

        }

    }

    /**
     * Registers the recording in the MediaStore video collection and builds a chooser Intent that
     * sends the returned content URI. Each call inserts a new MediaStore row. If the file is
     * missing, nothing is built and shareIntent stays unset.
     */
    fun setupShareIntent() {

        if (file.exists()) {

            val videoUri: Uri?

            val values = ContentValues(4)

            // DATE_ADDED is stored in seconds, hence the division: 12345678 ms becomes 12345.
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // Since Android 10 the media store names the file itself and refuses a path: the
            // recording is copied into the new row.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put(MediaStore.Video.Media.DATA, fileName)
            else values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)

            // insert can return null; then no bytes are copied and the share intent carries a null
            // stream.
            videoUri =
                baseContext.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && videoUri != null)
                // On Android 10 and later the new row is empty until the recording's bytes are
                // streamed into it; use closes both streams even if the copy throws.
                contentResolver.openOutputStream(videoUri)?.use { out -> file.inputStream().use { it.copyTo(out) } }

            val share = Intent(Intent.ACTION_SEND)

            // Lets the receiving app read the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            share.type = "video/mp4"

            share.putExtra(
                Intent.EXTRA_TEXT,
                CommonHelper.getStringByResource(this@ScreenRecordActivity, R.string.screen_record_msg_text)
            )
            share.putExtra(Intent.EXTRA_STREAM, videoUri)

            share.putExtra(
                Intent.EXTRA_SUBJECT,
                CommonHelper.getStringByResource(this@ScreenRecordActivity, R.string.screen_record_title)
            )

            shareIntent = Intent.createChooser(share, "Share with: ")

        }

    }

    /**
     * Steps back one panel: from cView it deletes the recording, clears the stored path and
     * finishes; from pView it resets the progress text and returns to the form; otherwise, from
     * the form, it returns to cView. The checks run in that order, so cView wins if more than one
     * panel is visible.
     */
    fun goBack() {

        // Leaving from the main view discards the recording
        if (cView.visibility == View.VISIBLE) {

            if (file.exists()) {

                file.delete()

            }

            // Clearing the stored path keeps it from pointing at the deleted file.
            SharedDataHandler.setStringValue(
                this@ScreenRecordActivity,
                SDHAttributes.ScreenRecordedFile,
                ""
            )

            finish()

        } else if (pView.visibility == View.VISIBLE) {

            // Reached e.g. when youTubeUpload found no signed-in account: pView is showing but
            // Back was re-enabled, so the user returns to the form.
            lblProgress.text = "0%"

            yView.visibility = View.VISIBLE
            pView.visibility = View.GONE

        } else {

            cView.visibility = View.VISIBLE
            yView.visibility = View.GONE
            btnLeft.visibility = View.VISIBLE

        }

    }

    /**
     * Shows the progress panel and hides Back and OK while an upload runs, then uploads file with
     * the form's title and description under the last Google sign-in account. The progress and
     * completion callbacks post their UI changes through runOnUiThread. Without a file it only
     * shows the no-video dialog and leaves the panels unchanged.
     */
    fun youTubeUpload() {

        if (file.exists()) {

            cView.visibility = View.GONE
            yView.visibility = View.GONE
            pView.visibility = View.VISIBLE

            btnLeft.visibility = View.GONE
            btnOK.visibility = View.GONE

            val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(this@ScreenRecordActivity)

            // Both the sign-in and its underlying Account are needed; the account.account!! below
            // relies on this check.
            if (account != null && account.account != null) {

                val uploadTitle = txtTitle.text.toString()
                val uploadDescription = txtDesc.text.toString()

                YouTubeUpload(
                    this@ScreenRecordActivity,
                    uploadTitle,
                    uploadDescription,
                    account.account!!,
                    file,
                    { completion ->

                        Log.e("Youtube", "Uploading completion $completion")

                        this@ScreenRecordActivity.runOnUiThread {

                            // completion is formatted with two decimals in the default locale,
                            // e.g. 42.5 shows as 42.50%.
                            lblProgress.text = String.format("%.2f", completion) + "%"

                        }

                    }
                ) { error, id ->

                    Log.e("Youtube", "Uploading completed id $id")

                    this@ScreenRecordActivity.runOnUiThread {

                        btnOK.visibility = View.VISIBLE

                        // An empty id counts as a failure even without the error flag, so
                        // youTubeId is set only from a real upload id.
                        if (error || id.isEmpty()) {

                            youTubeError = true
                            youTubeId = ""
                            lblProgress.text = "Failed to Upload."
                            btnOK.text = "RETRY"

                        } else {

                            youTubeError = false
                            youTubeId = id
                            lblProgress.text = "Completed"
                            btnOK.text = "OK"

                        }

                    }

                }.execute()

            } else {

                // No upload runs, so Back is offered again to return to the upload form.
                btnLeft.visibility = View.VISIBLE

                Functions.Base.showConfirm(
                    this@ScreenRecordActivity,
                    R.string.app_label,
                    "You don't have access to upload the video.",
                    null
                )

            }

        } else {

            Functions.Base.showConfirm(
                this@ScreenRecordActivity,
                R.string.app_label,
                CommonHelper.getStringByResource(this@ScreenRecordActivity, R.string.screen_record_no_video),
                null
            )

        }

    }

}
