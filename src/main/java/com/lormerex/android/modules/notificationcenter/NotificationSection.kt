/*
 * Two groups, Today and Earlier, for sorting notifications.
 */
package com.lormerex.android.modules.notificationcenter

enum class NotificationSection {

    Today,
    Earlier
}
