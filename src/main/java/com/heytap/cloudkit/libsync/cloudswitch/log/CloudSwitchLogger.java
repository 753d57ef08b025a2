/*
 * Static logging helpers for the cloud switch module that forward each call to AldaTorLog at
 * debug, error, info or warn level, with "AldaTorSwitch." put in front of the caller's tag so
 * module logs share one tag namespace.
 */
package com.heytap.cloudkit.libsync.cloudswitch.log;

import aldator.log.AldaTorLog;

/**
 * 云开关模块的日志打印类
 */
public class CloudSwitchLogger {

    private static final String PRE_TAG = "AldaTorSwitch.";

    /**
     * The private constructor keeps the class static-only.
     */
    private CloudSwitchLogger() {}

    public static void d(String tag, String msg) {
        AldaTorLog.debug(PRE_TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        AldaTorLog.error(PRE_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        AldaTorLog.info(PRE_TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        AldaTorLog.warn(PRE_TAG + tag, msg);
    }

}
