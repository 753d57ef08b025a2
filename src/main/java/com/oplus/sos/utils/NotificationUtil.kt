/*
 * Checks whether this app currently shows a notification with a given id.
 */
package com.oplus.sos.utils

import android.app.NotificationManager
import android.content.Context
import satellite.AppContextHolder

object NotificationUtil {

    @JvmStatic
    fun hasActiveNotification(notificationId: Int): Boolean {
        val context = AppContextHolder.getApplicationContext()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Matches on id alone, ignoring tags. A missing manager gives false.
        return notificationManager?.activeNotifications?.any { it.id == notificationId } ?: false
    }
}
