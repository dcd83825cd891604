/*
 * Connects Firebase Cloud Messaging to the app's server and screens. setToken fetches the device's
 * FCM token asynchronously and passes it to sendTokenToServer. handleRedirects acts on a tapped
 * notification's Bundle by loading a page in the WebView or opening a URL. It records each handled
 * notification id under NotificationIsJustOpened so that id is acted on only once. Before loading
 * the WebView, it calls updateReadStatus. Both server requests go through ApiManager, carry the
 * NTF token, and are sent only when that token is non-empty and CommonHelper reports a logged-in
 * user.
 */
package com.lormerex.android.modules.firebase.messaging

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.webkit.WebView

import com.android.volley.Request
import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler
import com.lormerex.android.modules.spinner.SpinnerType
import com.lormerex.android.modules.spinner.SpinnerView
import com.lormerex.android.utils.managers.ApiManager
import com.lormerex.creatoravr.R
import com.google.firebase.iid.FirebaseInstanceId

import org.json.JSONObject

class CMManager {

    companion object {
        fun setToken(context: Context) {
            // The listener runs later on completion. A failed task returns silently and nothing
            // retries it.
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }

                // Get new Instance ID token
                val token: String? = task.result?.token
                // The token is sent to the server only when Firebase returned one.
                if (token != null)
                    sendTokenToServer(context, token)
            }
        }

        fun handleRedirects(context: Context, bundle: Bundle, webview: WebView, spinner: SpinnerView) {
            // All four extras must be present. Otherwise nothing happens, not even cancelling the
            // notification.
            if (bundle.containsKey("notificationId") && bundle.containsKey("userGuid")
                && bundle.containsKey("notificationRemoteId") && bundle.containsKey("category")) {

                val id = bundle.getInt("notificationId")

                val category = bundle.getString("category")

                // Skips ids that were already handled. For example, if 42 is stored and the bundle
                // carries 42, nothing runs; if it carries 43, processing continues.
                if (SharedDataHandler.getIntValue(context, SDHAttributes.NotificationIsJustOpened) != id) {
                    if (bundle.containsKey("data")) {
                        // The id is recorded only when "data" is present and before parsing, so a
                        // later failure in this block does not let the same notification run
                        // again.
                        SharedDataHandler.setIntValue(context, SDHAttributes.NotificationIsJustOpened, id)

                        val parameter = bundle.getString("data")
                        val notificationUserGuid = bundle.getString("userGuid")
                        val notificationRemoteId = bundle.getString("notificationRemoteId")
                        val localUserGuid = CommonHelper.getUserGuid(context)

                        if (parameter != null && notificationUserGuid != null) {
                            if (parameter.isNotEmpty() && notificationUserGuid.isNotEmpty()) {
                                // The comparison ignores case. A notification addressed to another
                                // account is not acted on, but it is still cancelled below.
                                if (notificationUserGuid.lowercase() == localUserGuid.lowercase()) {
                                    // JSONObject throws JSONException on malformed text, and
                                    // nothing here catches it.
                                    val jsonData = JSONObject(parameter)

                                    if (jsonData.has(CMParameter.RedirectUrl.toString())) {
                                        if (category == CMCategory.AssignedLesson.toString() || category == CMCategory.RequestPublish.toString()) {
                                            val jsonRedirectUrl = jsonData.getJSONObject(CMParameter.RedirectUrl.toString())

                                            if (jsonRedirectUrl.has(CMParameter.Primary.toString())) {
                                                val primary = jsonRedirectUrl.getString(CMParameter.Primary.toString())

                                                if (primary.isNotEmpty()) {
                                                    // The path is joined by plain concatenation, with no
                                                    // separator added or checked.
                                                    val curl = BrowserActivity.START_URL + primary
                                                    spinner.show(SpinnerType.TWithText, CommonHelper.getStringByResource(context, R.string.label_loading))

                                                    // The read status is reported only on this WebView
                                                    // path, not for the marketplace branch.
                                                    if (notificationRemoteId != null)
                                                        updateReadStatus(context, notificationRemoteId)

                                                    webview.loadUrl(curl)
                                                }
                                            }
                                        } else if (category == CMCategory.MarketplacePriceUpdated.toString() || category == CMCategory.MarketplaceAlternativeAsset.toString()) {
                                            // For the marketplace categories, RedirectUrl is read
                                            // as a plain string URL rather than an object.
                                            val url = jsonData.getString(CMParameter.RedirectUrl.toString())

                                            // The URL opens in whichever app the system resolves
                                            // for ACTION_VIEW.
                                            context.startActivity(Intent(Intent.ACTION_VIEW,
                                                Uri.parse(url)))
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs for every id not yet handled, even when there is no data or the user
                    // does not match, so the notification is removed from the tray.
                    val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(id)
                }
            }
        }

        /**
         * Posts IsRead = 1 for the notification's server-side id, authenticated with the stored
         * NTF token.
         */
        fun updateReadStatus(context: Context, id: String) {
            val token: String? = CommonHelper.getNTFToken(context)
            if (!token.isNullOrEmpty() && CommonHelper.isLoggedIn(context)) {
                val apiManager = ApiManager()
                val postData = JSONObject()
                postData.put("Token", token)
                postData.put("Id", id)
                postData.put("IsRead", 1)
                apiManager.setup(context, "/Notification/NTFSetNotificationReadStatus", postData, Request.Method.POST)
                // Both the response and the error are ignored, so a failed update is neither
                // retried nor reported.
                apiManager.call {
                    _, error ->

                }
            }
        }

        /**
         * token is the FCM token, while ntfToken is the app's own server token used to
         * authenticate the request.
         */
        fun sendTokenToServer(context: Context, token: String) {
            val ntfToken = CommonHelper.getNTFToken(context)
            if (!ntfToken.isNullOrEmpty() && CommonHelper.isLoggedIn(context)) {
                // ANDROID_ID identifies this device to the server alongside the FCM token.
                val deviceId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

                val apiManager = ApiManager()
                val postData = JSONObject()
                postData.put("Token", ntfToken)
                postData.put("FCMToken", token)
                postData.put("DeviceId", deviceId)
                postData.put("DeviceType", "2")
                apiManager.setup(context, "/Notification/NTFSetUserDevice", postData, Request.Method.POST)
                apiManager.call {
                    response, error ->
                    if (!error && response != null) {
                        // Expects the response to be a JSON array and reads only its first
                        // element.
                        val data = response.getJSONObject(0)
                        if (data.has("Status")) {
                            val status = data.getInt("Status")
                            // Only a Status of 1 marks the FCM token as registered. Any other
                            // value, or a missing Status, leaves the flag unchanged.
                            if (status == 1) {
                                CommonHelper.fcmTokenSet(context, true)
                            }
                        }
                    }
                }
            }
        }
    }
}
