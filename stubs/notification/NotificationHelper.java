package notification;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the system settings' recommendation service: the cards shown are kept in memory,
 * keyed by owner package and id; showing a card again replaces it, deleting removes it.
 */
public final class NotificationHelper {
    private static final Map<String, NotificationInfo> CARDS = new LinkedHashMap<>();

    private NotificationHelper() {
    }

    public static void show(Context context, NotificationInfo info) {
        synchronized (CARDS) {
            CARDS.put(key(info.getPackageName(), info.getId()), info);
        }
    }

    public static void delete(Context context, String id, String packageName) {
        synchronized (CARDS) {
            CARDS.remove(key(packageName, id));
        }
    }

    /** The cards shown now, in the order they were first shown. */
    public static List<NotificationInfo> getShown() {
        synchronized (CARDS) {
            return new ArrayList<>(CARDS.values());
        }
    }

    private static String key(String packageName, String id) {
        return packageName + "/" + id;
    }
}
