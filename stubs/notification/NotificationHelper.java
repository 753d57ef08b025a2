package notification;

import android.content.Context;

/**
 * Stand-in for the system settings' recommendation service, which shows other apps' cards in the
 * settings' "recommended" area. The settings app is not here: a card shown or deleted reaches
 * nothing.
 */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    public static void show(Context context, NotificationInfo info) {
    }

    public static void delete(Context context, String id, String packageName) {
    }
}
