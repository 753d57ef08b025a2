package com.heytap.cloudkit.libsync.metadata.track;

import java.util.Arrays;

import aldator.log.AldaTorLog;

/**
 * Stand-in for the sync SDK's metadata telemetry: each event the SDK records is written to the
 * SDK log (there is no telemetry server here).
 */
public final class CloudMetaDataTrack {
    private static final String TAG = "CloudMetaDataTrack";

    private CloudMetaDataTrack() {
    }

    private static void log(String event, Object... args) {
        AldaTorLog.debug(TAG, event + " " + Arrays.deepToString(args));
    }

    public static void clearSysVersion(Object... args) { log("clearSysVersion", args); }
    public static void clearSysVersionImpl(Object... args) { log("clearSysVersionImpl", args); }
    public static void clearSysVersionStubService(Object... args) { log("clearSysVersionStubService", args); }
    public static void completeRecoveryMetaData(Object... args) { log("completeRecoveryMetaData", args); }
    public static void completeRecoveryMetaDataImpl(Object... args) { log("completeRecoveryMetaDataImpl", args); }
    public static void completeRecoveryMetaDataStubService(Object... args) { log("completeRecoveryMetaDataStubService", args); }
    public static void onBackupCallbackServiceError(Object... args) { log("onBackupCallbackServiceError", args); }
    public static void onBackupError(Object... args) { log("onBackupError", args); }
    public static void onBackupImplError(Object... args) { log("onBackupImplError", args); }
    public static void onBindServiceFailed(Object... args) { log("onBindServiceFailed", args); }
    public static void onRecoveryCallbackServiceError(Object... args) { log("onRecoveryCallbackServiceError", args); }
    public static void onRecoveryError(Object... args) { log("onRecoveryError", args); }
    public static void onRecoveryImplError(Object... args) { log("onRecoveryImplError", args); }
    public static void startBackupMetaData(Object... args) { log("startBackupMetaData", args); }
    public static void startBackupMetaDataCallbackService(Object... args) { log("startBackupMetaDataCallbackService", args); }
    public static void startBackupMetaDataErrorData(Object... args) { log("startBackupMetaDataErrorData", args); }
    public static void startBackupMetaDataStubService(Object... args) { log("startBackupMetaDataStubService", args); }
    public static void startBackupMetaDataSuccessData(Object... args) { log("startBackupMetaDataSuccessData", args); }
    public static void startRecoveryMetaData(Object... args) { log("startRecoveryMetaData", args); }
    public static void startRecoveryMetaDataCallbackService(Object... args) { log("startRecoveryMetaDataCallbackService", args); }
    public static void startRecoveryMetaDataResponseData(Object... args) { log("startRecoveryMetaDataResponseData", args); }
    public static void startRecoveryMetaDataStubService(Object... args) { log("startRecoveryMetaDataStubService", args); }
    public static void stopBackup(Object... args) { log("stopBackup", args); }
    public static void stopRecovery(Object... args) { log("stopRecovery", args); }
}
