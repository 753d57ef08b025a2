/*
 * Static logging front end: debug, info, warn and error go to logcat when isLoggable allows, and
 * info, warn and error also always go to the CloudNearLogger file log, which applies its own write
 * checks. init must run first. It sets the logcat threshold and reads the system property flag.
 * When a log file is wanted, it starts CloudNearLogger on the background executor, with a callback
 * that logs device and version details before each upload. checkUpload later asks that logger, off
 * the calling thread, whether an upload is due.
 */
package aldator.log;

import android.content.Context;
import android.util.Log;

import com.heytap.aldator.libcommon.config.CloudLogLevel;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;

import executor.BackgroundExecutor;

public class AldaTorLog {
    /**
     * Threshold used by isLoggable while the system property flag is off; a null level passed to
     * init makes every logcat write skipped.
     */
    private static CloudLogLevel configLevel = CloudLogLevel.LEVEL_NONE;
    /**
     * Written only by readSystemLogOpen; while true it replaces configLevel with an INFO
     * threshold.
     */
    private static boolean isSystemLogOpen = false;

    public static void checkUpload() {
        // The check runs on the background executor so the caller never waits on it; if init
        // skipped the file log, CloudNearLogger has no logger and only logs an error.
        BackgroundExecutor.execute(() -> {
            checkUploadTask();
        });
    }

    /**
     * Debug messages only ever reach logcat, never the file log.
     */
    public static void debug(String tag, String msg) {
        if (isLoggable(CloudLogLevel.LEVEL_DEBUG)) {
            Log.d(tag(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        if (isLoggable(CloudLogLevel.LEVEL_ERROR)) {
            Log.e(tag(tag), msg);
        }

        // The file write does not depend on isLoggable, so a message filtered out of logcat can
        // still land in the log file.
        CloudNearLogger.getInstance().error(tag(tag), msg);
    }

    private static String tag(String tag) {
        return "AldaTorLog." + tag;
    }

    public static void info(String tag, String msg) {
        if (isLoggable(CloudLogLevel.LEVEL_INFO)) {
            Log.i(tag(tag), msg);
        }

        CloudNearLogger.getInstance().info(tag(tag), msg);
    }

    public static void init(Context context, String processName, CloudLogLevel configLevel, boolean isWriteLogFile, LogConfig logConfig) {
        // Both filter inputs are set before the isWriteLogFile check, so logcat filtering works
        // even when no file log is created.
        AldaTorLog.configLevel = configLevel;
        readSystemLogOpen(context);
        // Without CloudNearLogger.init, its simpleLog stays null and every file write from info,
        // warn and error is dropped.
        if (!isWriteLogFile) {
            Log.i(tag("AldaTorLogUtil"), "xlog init not need, isWriteLogFile false processName:" + processName
                    + ", " + configLevel + ", isSystemLogOpen:" + isSystemLogOpen + ", " + logConfig);
            return;
        }
        Log.i(tag("AldaTorLogUtil"), "xlog init processName:" + processName
                + ", " + configLevel + ", isSystemLogOpen:" + isSystemLogOpen + ", " + logConfig);
        BackgroundExecutor.execute(() -> {
            initXLog(context, processName);
        });
    }

    private static boolean isLoggable(CloudLogLevel logLevel) {
        if (isSystemLogOpen) {
            // Example: with the flag on, INFO, WARNING and ERROR pass whatever configLevel says,
            // while DEBUG is compared against INFO's logLevel value.
            return logLevel.logLevel >= CloudLogLevel.LEVEL_INFO.logLevel;
        } else {
            if (configLevel == null) {
                return false;
            }

            return logLevel.logLevel >= configLevel.logLevel;
        }
    }


    private static void checkUploadTask() {
        CloudNearLogger.getInstance().checkUpload();
    }

    private static void printVersionInfoTask(Context context) {
        printVersionInfo(context);
    }

    private static void initXLog(Context context, String processName) {
        // The lambda is the UploadCallback; CloudNearLogger.upload calls it before flush(true), so
        // the version details are logged ahead of every upload.
        CloudNearLogger.getInstance().init(context, processName, () -> {
            printVersionInfoTask(context);
        });
    }

    private static void printVersionInfo(Context context) {
        long startTime = System.currentTimeMillis();
        String aldaTorVersionName = CloudDeviceInfoUtil.getAldaTorVersionName();
        String appVersionCode = CloudDeviceInfoUtil.getIntegrationAppVersionCode(context);
        String osRomVersion = CloudDeviceInfoUtil.getOsRomVersion();
        String osOtaVersion = CloudDeviceInfoUtil.getOsOtaVersion();
        String deviceName = CloudDeviceInfoUtil.getDeviceName();
        String deviceModel = CloudDeviceInfoUtil.getDeviceModel();
        String regionMark = CloudDeviceInfoUtil.getDeviceRegionMark(context);
        String deviceBrand = CloudDeviceInfoUtil.getDeviceBrand();
        // Measures only the property reads, not the logging that follows.
        long cost = System.currentTimeMillis() - startTime;

        AldaTorLog.info("AldaTorLogUtil", " aldaTorVersionName:" + aldaTorVersionName +
                " appVersionCode:" + appVersionCode + " osRomVersion:" + osRomVersion
                + " osOtaVersion:" + osOtaVersion + " deviceName:" + deviceName + " deviceModel:" + deviceModel +
                " regionMark:" + regionMark + " deviceBrand:" + deviceBrand);

        AldaTorLog.info("AldaTorLogUtil", "printVersionInfo end cost:" + cost);
    }

    public static void readSystemLogOpen(Context context) {
        // Falls back to false when the property is unset or the reflective read fails.
        isSystemLogOpen = SystemPropertiesReader.getBoolean(context, "persist.sys.assert.panic", false);
    }

    public static void warn(String tag, String msg) {
        if (isLoggable(CloudLogLevel.LEVEL_WARNING)) {
            Log.w(tag(tag), msg);
        }

        CloudNearLogger.getInstance().warn(tag(tag), msg);
    }
}
