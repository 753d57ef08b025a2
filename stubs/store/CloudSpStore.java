package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.Map;

import appcontext.ContextProvider;

/** Stand-in for the sync SDK's key-value store, one preferences file per data type (private, public). */
public final class CloudSpStore {
    private CloudSpStore() {
    }

    private static SharedPreferences prefs(CloudDataType type) {
        return ContextProvider.getContext().getSharedPreferences("cloud_kv_" + type.getType(), Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long def, CloudDataType type) {
        return prefs(type).getLong(key, def);
    }

    public static void putLong(String key, long value, CloudDataType type) {
        prefs(type).edit().putLong(key, value).commit();
    }

    public static int getInt(String key, int def, CloudDataType type) {
        return prefs(type).getInt(key, def);
    }

    public static void putInt(String key, int value, CloudDataType type) {
        prefs(type).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def, CloudDataType type) {
        return prefs(type).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value, CloudDataType type) {
        prefs(type).edit().putBoolean(key, value).commit();
    }

    /** Removes every key that starts with the prefix; returns how many were removed. */
    public static int deleteByPrefix(String prefix, CloudDataType type) {
        SharedPreferences prefs = prefs(type);
        SharedPreferences.Editor editor = prefs.edit();
        int count = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                editor.remove(entry.getKey());
                count++;
            }
        }
        editor.commit();
        return count;
    }
}
