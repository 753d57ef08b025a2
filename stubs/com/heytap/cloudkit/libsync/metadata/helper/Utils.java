package com.heytap.cloudkit.libsync.metadata.helper;

import com.heytap.cloudkit.libsync.service.CloudDataType;

/**
 * Stand-in for the sync SDK's metadata key helper. A full key is "type#module#zone", so the key
 * of a type and module is a prefix of every full key of that module.
 */
public final class Utils {
    private static final String SEP = "#";

    private Utils() {
    }

    public static String getKey(CloudDataType type, String module, String zone) {
        return type.getType() + SEP + module + SEP + zone;
    }

    public static String getKey(CloudDataType type, String module) {
        return type.getType() + SEP + module + SEP;
    }

    public static String getKey(String module, String zone) {
        return module + SEP + zone;
    }

    public static String getContainerFromFullKey(String fullKey) {
        String[] parts = fullKey.split(SEP, -1);
        return parts.length > 1 ? parts[1] : "";
    }

    public static String getZoneFromFullKey(String fullKey) {
        String[] parts = fullKey.split(SEP, -1);
        return parts.length > 2 ? parts[2] : "";
    }

    public static boolean checkNotNull(Object... values) {
        for (Object value : values) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }
}
