/*
 * Turns Firebase data messages into notifications with custom layouts that open BrowserActivity.
 * onMessageReceived passes each non-empty data payload to showNotification. showNotification reads
 * optional keys with defaults, builds a collapsed and an expanded RemoteViews, and picks action
 * buttons by category. One time-based id posts the notification and seeds the request codes of its
 * tap, view and dismiss PendingIntents, so the cancel receiver can find it by that id. On Android
 * O and later, the channel is set up again before each post.
 */
package com.lormerex.android.modules.firebase.messaging

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.Html
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.creatoravr.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONObject

class CMService : FirebaseMessagingService() {
    /**
     * Firebase calls this when a registration token is issued or replaced; the token is handed on
     * with this service as the Context.
     */
    override fun onNewToken(token: String) {
        CMManager.sendTokenToServer(this, token)
    }

    /**
     * Messages that carry only a notification payload have empty data and are ignored here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Check if message contains a data payload.
        try {
            // Any exception while building is caught below and dropped, so no notification is
            // posted. Such exceptions include a non-numeric badge, a parameter string that is not
            // a JSON object, or a failing image load.
            if (remoteMessage.data.isNotEmpty()) {
                showNotification(remoteMessage.data)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    private fun showNotification(data: Map<String, String>) {
        var title = getString(R.string.app_label)
        if (data.containsKey(CMParameter.Title.toString())) {
            title = data.getValue(CMParameter.Title.toString())
        }
        var body = ""
        if (data.containsKey(CMParameter.Body.toString())) {
            // Tags are stripped to plain text: a body of "<b>Hi</b>" becomes "Hi".
            body = Html.fromHtml(
                data.getValue(CMParameter.Body.toString()),
                Html.FROM_HTML_MODE_COMPACT
            ).toString()
        }
        // This is captured before the MessageMobile text is appended, so the collapsed view and
        // the content text show only the plain body.
        val bodyShort = body
        var imageUrl = ""
        if (data.containsKey(CMParameter.ImageUrl.toString())) {
            imageUrl = data.getValue(CMParameter.ImageUrl.toString())
        }
        var category = CMCategory.Normal.toString()
        if (data.containsKey(CMParameter.Category.toString())) {
            // The category is lowercased before the comparisons below, which are case-sensitive.
            // When the key is absent, the Normal value is used as given.
            category = data.getValue(CMParameter.Category.toString()).lowercase()
        }
        var badge = 1
        if (data.containsKey(CMParameter.Badge.toString())) {
            // toInt throws on text such as "3a" or an empty string; that exception ends the whole
            // method through the catch in onMessageReceived.
            badge = data.getValue(CMParameter.Badge.toString()).toInt()
        }
        var userGuid = ""
        if (data.containsKey(CMParameter.UserGuid.toString())) {
            userGuid = data.getValue(CMParameter.UserGuid.toString())
        }
        var notificationRemoteId = ""
        if (data.containsKey(CMParameter.NotificationId.toString())) {
            notificationRemoteId = data.getValue(CMParameter.NotificationId.toString())
        }
        // The id is the low 32 bits of the current time in milliseconds, so it can be negative.
        // Two messages in the same millisecond share an id, and the later one replaces the
        // earlier.
        val notificationId = System.currentTimeMillis().toInt()
        val resultIntentView = Intent(this, BrowserActivity::class.java)
        // With CLEAR_TOP, an existing BrowserActivity instance has the activities above it removed
        // before it receives the intent.
        resultIntentView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        resultIntentView.putExtra("notificationId", notificationId)
        resultIntentView.putExtra("notificationRemoteId", notificationRemoteId)
        resultIntentView.putExtra("category", category)
        var parameter = ""
        if (data.containsKey(CMParameter.Parameter.toString())) {
            // The key is checked above, so the non-null assertion holds. An empty value skips both
            // the data extra and the JSON parsing.
            parameter = data[CMParameter.Parameter.toString()]!!
            if (parameter.isNotEmpty()) {
                resultIntentView.putExtra("data", parameter)
                val jsonParams = JSONObject(parameter)
                if (jsonParams.has((CMParameter.MessageMobile.toString()))) {
                    // Only the expanded view gets this text. For example, Body "Hi" with
                    // MessageMobile "<i>Go</i>" shows "Hi\n\nGo" expanded and "Hi" collapsed.
                    body += "\n\n" + Html.fromHtml(
                        jsonParams.getString(CMParameter.MessageMobile.toString()),
                        Html.FROM_HTML_MODE_COMPACT
                    ).toString()
                }
            }
        }
        resultIntentView.putExtra("userGuid", userGuid)
        // Each tap intent has its notification's id as request code, so every notification opens its
        // own data; it can be sent only once because of FLAG_ONE_SHOT.
        val resultPendingIntent = PendingIntent.getActivity(
            this, notificationId, resultIntentView, PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = getString(R.string.channel_id)
        val channelName = getString(R.string.channel_name)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26, and the builder's channelId is ignored below that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannels(channelId, channelName, notificationManager)
        }
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationSmallView = RemoteViews(packageName, R.layout.notification_small)
        notificationSmallView.setTextViewText(R.id.title, title)
        notificationSmallView.setTextViewText(R.id.body, bodyShort)
        val notificationLargeView = RemoteViews(packageName, R.layout.notification_large)
        notificationLargeView.setTextViewText(R.id.title, title)
        notificationLargeView.setTextViewText(R.id.body, body)
        var imageDefault = true
        var imageDefaultResource = R.drawable.notification_logo
        if (imageUrl.isNotEmpty()) {
            val img = CommonHelper.getBitmapFromURL(imageUrl)
            if (img != null) {
                notificationSmallView.setImageViewBitmap(R.id.image, img)
                notificationLargeView.setImageViewBitmap(R.id.image, img)
                imageDefault = false
            } else {
                notificationLargeView.setImageViewResource(R.id.image, imageDefaultResource)
            }
        } else {
            notificationLargeView.setImageViewResource(R.id.image, imageDefaultResource)
        }
        // Categories not listed here keep the generic logo.
        if (category.equals(CMCategory.AssignedLesson.toString())) {
            imageDefaultResource = R.drawable.notification_assigned_lesson
        } else if (category.equals(CMCategory.MarketplacePriceUpdated.toString())) {
            imageDefaultResource = R.drawable.notification_marketplace_price_updated
        } else if (category.equals(CMCategory.MarketplaceAlternativeAsset.toString())) {
            imageDefaultResource = R.drawable.notification_marketplace_alternative_asset
        } else if (category.equals(CMCategory.MarketplaceFreeAsset.toString())) {
            imageDefaultResource = R.drawable.notification_marketplace_free_asset
        } else if (category.equals(CMCategory.MarketplaceAssetUploaded.toString())) {
            imageDefaultResource = R.drawable.notification_marketplace_asset_uploaded
        } else if (category.equals(CMCategory.MarketplaceGeneric.toString())) {
            imageDefaultResource = R.drawable.notification_marketplace_generic
        } else if (category.equals(CMCategory.RequestPublish.toString())) {
            imageDefaultResource = R.drawable.notification_request_publish
        }

        if (imageDefault) {
            notificationLargeView.setImageViewResource(R.id.image, imageDefaultResource)
        }
        // Custom views with DecoratedCustomViewStyle keep the system header and actions around the
        // layouts. The content title and text still feed accessibility and places that do not show
        // the custom views. Auto-cancel is off, so a tap leaves the notification in place.
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId).setCustomContentView(notificationSmallView)
                .setCustomBigContentView(notificationLargeView).setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
                .setContentText(bodyShort).setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setAutoCancel(false).setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent).setNumber(badge)
                .setPriority(Notification.PRIORITY_MAX)
        // Request codes notificationId, +1 and +2 keep the tap, view and cancel PendingIntents of
        // one notification from matching each other. The extra tells the receiver which
        // notification to remove.
        val cancelIntent = Intent(this, CMCancelNotification::class.java)
        cancelIntent.putExtra("notificationId", notificationId)
        val cancelPendingIntent = PendingIntent.getBroadcast(
            this, notificationId + 2, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val dismissAction = CommonHelper.getStringByResource(this, R.string.notification_later)
        var viewPendingIntent: PendingIntent? = null
        // The view button exists only when a non-empty parameter string was sent, because it
        // forwards that string as "data".
        if (parameter.isNotEmpty()) {
            val viewIntent = Intent(this, BrowserActivity::class.java)
            viewIntent.putExtra("notificationId", notificationId)
            viewIntent.putExtra("notificationRemoteId", notificationRemoteId)
            viewIntent.putExtra("category", category)
            viewIntent.putExtra("data", parameter)
            viewIntent.putExtra("userGuid", userGuid)
            viewPendingIntent = PendingIntent.getActivity(
                this, notificationId + 1, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        // The ImageOnly, CloudConversionDone and MultiUserInvitation categories get no buttons.
        // Normal and any unrecognised category also fall through with no buttons.
        if (CMCategory.ImageOnly.toString() == category) {
        } else if (CMCategory.AssignedLesson.toString() == category || CMCategory.RequestPublish.toString() == category) {

            if (viewPendingIntent != null) {
                notificationBuilder.addAction(
                    R.drawable.ic_launcher,
                    CommonHelper.getStringByResource(this, R.string.notification_view_lesson),
                    viewPendingIntent
                )
            }
            notificationBuilder.addAction(R.mipmap.ic_launcher, dismissAction, cancelPendingIntent)
        } else if (CMCategory.CloudConversionDone.toString() == category || CMCategory.MultiUserInvitation.toString() == category) {
        } else if (CMCategory.MarketplacePriceUpdated.toString() == category || CMCategory.MarketplaceAlternativeAsset.toString() == category) {

            // Both marketplace categories share this branch. Only the button label differs: the
            // AlternativeAsset category uses notification_view_aa and the PriceUpdated category
            // uses notification_view_cf.
            if (viewPendingIntent != null) {
                notificationBuilder.addAction(
                    R.drawable.ic_launcher,
                    if (CMCategory.MarketplaceAlternativeAsset.toString().equals(category)) CommonHelper.getStringByResource(
                        this, R.string.notification_view_aa
                    ) else CommonHelper.getStringByResource(this, R.string.notification_view_cf), viewPendingIntent
                )
            }
            notificationBuilder.addAction(R.mipmap.ic_launcher, dismissAction, cancelPendingIntent)
        } else if (CMCategory.MarketplaceAssetUploaded.toString() == category || CMCategory.MarketplaceFreeAsset.toString() == category || CMCategory.MarketplaceGeneric.toString() == category) {
            // These categories get only a close button, which sends the same cancel broadcast as
            // the "later" button.
            notificationBuilder.addAction(
                R.mipmap.ic_launcher,
                CommonHelper.getStringByResource(this, R.string.notification_close),
                cancelPendingIntent
            )
        }
        // Posting with the same id that the cancel intent carries lets CMCancelNotification remove
        // this exact notification.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    /**
     * This runs before every post. Creating a channel whose id already exists does not reset the
     * importance, lights or vibration the user has changed; it can only update the name.
     */
    private fun setupNotificationChannels(
        channelId: String, channelName: String, notificationManager: NotificationManager
    ) {
        // With HIGH importance, the system may show the notification as a heads-up on Android O
        // and later. There, the channel settings replace the builder's priority, sound and
        // defaults.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, channelName, importance)
        mChannel.enableLights(true)
        mChannel.lightColor = getColor(R.color.colorSpinner)
        mChannel.enableVibration(true)
        notificationManager.createNotificationChannel(mChannel)
    }
}
