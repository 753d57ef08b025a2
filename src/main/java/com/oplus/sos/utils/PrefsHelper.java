/*
 * Gives static access to one process-wide SharedPreferences instance, created lazily on first use.
 * getPrefs builds a PrefsHelper through PrefsBuilder when needed, and the constructor stores the
 * preferences in a static field with double-checked locking. The first file name and mode used
 * therefore win, and later builders do not change them. Writes use apply, which updates memory at
 * once and persists asynchronously.
 */
package com.oplus.sos.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import satellite.AppContextHolder;

public class PrefsHelper {

    public static final class PrefsBuilder {

        private Context context;
        private String packageName;
        private int mode = 0;

        /**
         * Fills unset fields from the application context and its package name; mode stays 0, the
         * private mode.
         */
        public PrefsHelper build() {
            if (context == null) {
                context = AppContextHolder.getContext();
            }
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
            return new PrefsHelper(context, packageName, mode);
        }
    }

    /**
     * volatile makes the assignment in the constructor visible to other threads, so reads need not
     * take the lock.
     */
    private static volatile SharedPreferences prefs;

    private PrefsHelper(Context context, String name, int mode) {
        if (prefs == null) {
            synchronized (PrefsHelper.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences(name, mode);
                }
            }
        }

    }

    public static boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    public static boolean getBooleanDefault(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            new PrefsBuilder().build();
        }
        return prefs;
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        // Only existing keys are removed, so a missing key causes no edit.
        if (hasKey(key)) {
            getPrefs().edit().remove(key).apply();
        }
    }

}
