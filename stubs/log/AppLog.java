package log;

import android.util.Log;

/**
 * Stands in for the account SDK's (user center) log helper, which its codec utilities call: a
 * message or an exception goes to the platform log.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void logMessage(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logException(Exception e) {
        Log.w("AppLog", e);
    }
}
