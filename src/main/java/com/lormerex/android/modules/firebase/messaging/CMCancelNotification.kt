package com.lormerex.android.modules.firebase.messaging

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives a notification's "later" or "close" action and removes that notification, named by the
 * int extra "notificationId" that CMService puts on the action.
 */
class CMCancelNotification : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(intent.getIntExtra("notificationId", 0))
    }
}
