/*
 * Holds one notification's fields; each lateinit string must be assigned before it is read.
 */
package com.lormerex.android.modules.notificationcenter

class NotificationDataModel {

    lateinit var id: String;
    lateinit var link: String;
    var read: Boolean = false;
    lateinit var time: String;
    lateinit var message: String;
    lateinit var category: String;
    lateinit var thumbnail: String;
}
