package logging;

import android.util.Log;

/**
 * Stands in for the logger of the vendor IPC library (Epona): a printf-style message to the
 * platform log.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static void log(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}
