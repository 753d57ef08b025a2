package notification

import android.content.Context
import sos.notification.SosNotificationHelper

/**
 * Tells the notification area about the end of emergency mode: once the app leaves it, the
 * ongoing SOS notification (the location-sharing one) is taken down.
 */
object EmergencyModeNotifier {
    @JvmStatic
    fun notifyExit(context: Context) {
        SosNotificationHelper.cancelSosNotification(context)
    }
}
