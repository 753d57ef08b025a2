package com.oplus.wrapper.os;

/**
 * Stand-in for the vendor addon wrapper of SystemProperties: reads go to the platform's system
 * properties.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
