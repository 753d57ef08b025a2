/*
 * Gates debug output behind a log switch, while info, warning and error messages always go to
 * android.util.Log, mostly under tags prefixed with "SOS.". While logSwitchEnabled is true,
 * isLogOn reports on without reading anything. After disableLog, isLogOn reads a system property
 * once and caches it, and registerLogSwitchObserver re-reads that property whenever the watched
 * system setting changes.
 */
package com.oplus.sos.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import kotlin.jvm.functions.Function0;

public class LogUtil {
    /**
     * Null until the first read after disableLog. It is volatile so that the double-checked lazy
     * load in isLogOn publishes the value safely.
     */
    private static volatile Boolean cachedLogOn;
    /**
     * Starts true, so debug logging is on until disableLog is called. Nothing here sets it back.
     */
    private static boolean logSwitchEnabled = true;

    static void refreshLogSwitch() {
        refreshLogOn();
    }

    public static void disableLog() {
        logSwitchEnabled = false;
    }

    public static void logDebug(String msg) {
        if (isLogOn()) {
            Log.d("SOS.", msg);
        }
    }

    /**
     * The supplier runs only when logging is on, so a costly message is not built otherwise.
     * Unlike the other debug methods, the tag is used as given, without the "SOS." prefix.
     */
    public static void logDebugLazy(String tag, Function0<String> messageSupplier) {
        if (isLogOn()) {
            Log.d(tag, messageSupplier.invoke());
        }
    }

    public static void logDebugTagged(String tag, String msg) {
        if (isLogOn()) {
            Log.d("SOS." + tag, msg);
        }
    }

    public static void logError(String msg) {
        Log.e("SOS.", msg);
    }

    public static void logErrorTagged(String tag, String msg) {
        Log.e("SOS." + tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable th) {
        Log.e("SOS." + tag, msg, th);
    }

    public static void logInfo(String msg) {
        Log.i("SOS.", msg);
    }

    public static void logInfoTagged(String tag, String msg) {
        Log.i("SOS." + tag, msg);
    }

    /**
     * Any failure while reading the property counts as logging off.
     */
    private static boolean isAssertPanicEnabled() {
        try {
            boolean logOn = AddonSupportApiManager.getSystemPropertyBoolean("persist.sys.assert.panic");
            Log.i("SOS.LogUtil", "isAssertPanicLog isLogOn:" + logOn);
            return logOn;
        } catch (Exception e) {
            Log.e("SOS.LogUtil", "isAssertPanic(): ", e);
            return false;
        }
    }

    public static boolean isLogOn() {
        if (logSwitchEnabled) {
            return true;
        }
        // Double-checked locking: the property is read at most once, until refreshLogOn overwrites
        // the cache.
        if (cachedLogOn == null) {
            synchronized (LogUtil.class) {
                if (cachedLogOn == null) {
                    cachedLogOn = isAssertPanicEnabled();
                }
            }
        }
        return cachedLogOn;
    }

    private static void refreshLogOn() {
        cachedLogOn = isAssertPanicEnabled();
    }

    public static void registerLogSwitchObserver(Context context) {
        // Also observes descendant URIs (true). onChange runs on the main looper, ignores which
        // value changed, and simply re-reads the property.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("log_switch_type"), true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override // android.database.ContentObserver
                    public void onChange(boolean selfChange) {
                        LogUtil.refreshLogSwitch();
                    }
                });
    }

    public static void logVerbose(String tag, String msg) {
        // Level 2 is Log.VERBOSE. The loggability check uses the unprefixed tag, while the message
        // goes out under "SOS." + tag.
        if (isLogOn() && Log.isLoggable(tag, 2)) {
            Log.v("SOS." + tag, msg);
        }
    }

    public static void logWarn(String msg) {
        Log.w("SOS.", msg);
    }

    public static void logWarnTagged(String tag, String msg) {
        Log.w("SOS." + tag, msg);
    }
}
