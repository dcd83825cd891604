/*
 * Uploads a local video file to YouTube for a given Google account, reporting progress as a
 * percentage and finishing with an error flag and the new video id. The AsyncTask's doInBackground
 * runs uploadToYouTube, which builds an authorized YouTube client and describes the video as
 * public with the given title and description. It then streams the file in a resumable upload and
 * blocks until the upload ends. Both callbacks are invoked on that background thread.
 */
package com.lormerex.android.modules.screenrecord

import android.accounts.Account
import android.content.Context
import android.os.AsyncTask
import android.util.Log

import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import com.google.api.client.http.InputStreamContent
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.youtube.YouTube
import com.google.api.services.youtube.model.Video
import com.google.api.services.youtube.model.VideoSnippet
import com.google.api.services.youtube.model.VideoStatus

import io.agora.rtc.R

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class YouTubeUpload(
    val mContext: Context,
    val title: String,
    val description: String,
    val mAccount: Account,
    val mFile: File,
    val progress: (Float) -> Unit,
    val completed: (Boolean ,String) -> Unit,
) : AsyncTask<Void, Void, String>() {

    fun uploadToYouTube() {
        val jsonFactory = JacksonFactory.getDefaultInstance()
        val transport = AndroidHttp.newCompatibleTransport()
        val scopes = listOf(
            "https://www.googleapis.com/auth/youtube",
            "https://www.googleapis.com/auth/youtube.upload"
        )
        val credential = GoogleAccountCredential.usingOAuth2(mContext, scopes)
        // OAuth tokens for this account and the two YouTube scopes are fetched when the request
        // runs.
        credential.selectedAccount = mAccount
        val youTube = YouTube.Builder(transport, jsonFactory, credential)
            .setApplicationName(mContext.getString(R.string.app_name))
            .build()

        //Create a new yt video
        val video = Video()
        video.status = VideoStatus().apply { privacyStatus = "public" }

        val snippet = VideoSnippet().apply {
            title = this@YouTubeUpload.title
            description = this@YouTubeUpload.description
        }

        video.snippet = snippet
        val mediaContent = InputStreamContent("video/*", BufferedInputStream(FileInputStream(mFile)))
        // Giving the length lets the uploader express progress as a fraction of the file's bytes.
        mediaContent.setLength(mFile.length())
        val request: YouTube.Videos.Insert = youTube.videos().insert("snippet,status", video, mediaContent)

        val uploader = request.mediaHttpUploader
        // Turning direct upload off makes it a resumable upload sent in chunks, so the listener
        // gets updates as chunks go out.
        uploader.setDirectUploadEnabled(false)
        //This listener will notify you about progress updates.
        val progressListener =
            MediaHttpUploaderProgressListener { mediaUploader ->
                Log.e("Youtube", "Uploading ${mediaUploader.uploadState.name}")
                Log.e("Youtube", "Uploading ${mediaUploader.progress}")
                // Progress is a fraction from 0 to 1, so 0.25 becomes 25.0.
                progress(mediaUploader.progress.times(100).toFloat())
            }
        uploader.progressListener = progressListener

        //Blocks until the upload has finished
        val returnedVideo = try {
            request.execute()
        } catch (e: IOException) {
            completed(true, "")
            return
        } finally {
            // This runs after success and after the IOException return alike, so the file stream
            // is closed either way.
            mediaContent.inputStream.close()
        }
        // The first argument is false when the upload succeeds. A network or authorization failure
        // (an IOException from execute) reports true with an empty id.
        completed(false, returnedVideo.id)
    }

    override fun doInBackground(vararg params: Void): String {
        uploadToYouTube()
        // The returned string carries no upload result; outcomes go only through completed.
        return "0"
    }
}
