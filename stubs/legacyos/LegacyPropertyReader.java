package legacyos;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor's legacy compat SDK property reader: the platform's system properties.
 */
public final class LegacyPropertyReader {
    private LegacyPropertyReader() {
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
