package stdid;

import android.content.Context;

/**
 * Stand-in for the vendor's standard-id SDK (OUID and DUID from the system's identity service),
 * like the open-ID stand-in: this host has no identity service, so it initialises but reports
 * itself unsupported and gives no ids.
 */
public final class OuidHelper {
    private OuidHelper() {
    }

    public static void initialize(Context context) {
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getDuid(Context context) {
        return null;
    }

    public static boolean getOuidStatus(Context context) {
        return false;
    }

    public static String getOuid(Context context) {
        return null;
    }

    public static void release(Context context) {
    }
}
