/*
 * Runs as an Android bound service whose binder stub forwards each remote call to static managers:
 * file transfers to CalraDexManager, metadata backup and recovery to CloudMetaDataSyncMgr, speed
 * limits to CloudSpeedLimitController, header state to CloudHeaderInterceptor, and space queries
 * to CloudInfoQueryUtil. On bind and rebind, two boolean intent extras are read. The clear flag is
 * kept in isNeedClear until the next initCloud acts on it and resets it. The request flag goes
 * straight to EnableRequestStore. Transfer callbacks are wrapped so each progress and finish event
 * reaches the remote listener tagged with the caller's requestId. The lifecycle overrides only log
 * and defer to Service.
 */
package com.heytap.cloudkit.libsync.service;

import aldator.log.AldaTorLog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;
import com.heytap.cloudkit.libsync.helper.CloudClearDataHelper;
import com.heytap.cloudkit.libsync.init.CloudInitManager;
import com.heytap.cloudkit.libsync.io.CalraDexConfig;
import com.heytap.cloudkit.libsync.io.CalraDexFileListener;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.CalraDexManager;
import com.heytap.cloudkit.libsync.io.limit.CloudSpeedLimitController;
import com.heytap.aldator.libsync.io.scheduler.CloudRepeatTransferInterceptor;
import com.heytap.cloudkit.libsync.metadata.CloudMetaDataSyncMgr;
import com.heytap.cloudkit.libsync.metadata.track.CloudMetaDataTrack;
import com.heytap.cloudkit.libsync.space.CloudInfoQueryUtil;

import crypto.HeaderCrypto;

import cloud.telmelor.ClientInitInterceptor;

import request.EnableRequestStore;

import appcontext.ContextProvider;

public class CloudSyncService extends Service {
    // 数据清除标记
    public static final String BUNDLE_KEY_CLEAR_USERDATA = "key_clear_userdata";
    // 请求开关标记
    public static final String BUNDLE_KEY_ENABLE_NET_REQUEST = "key_enable_request";
    private static final String TAG = "SyncServ";
    /**
     * Label fragments for log lines, each glued in front of the value it names, e.g. LOG_TAG_ZONE
     * + "z1" gives ", zone:z1".
     */
    private static final String LOG_TAG_ZONE = ", zone:";
    private static final String LOG_TAG_CLOUD_DATA_TYPE = ", cloudDataType:";
    private static final String LOG_TAG_METADATA_TOTAL_COUNT = ", metaDataTotalCount:";
    private static final String LOG_LIMIT_ERROR_CODE = " limitErrorCode:";
    /**
     * A String.format fragment with two %s slots, filled in order by stopType and then
     * bizSubErrorCode; callers prepend their own text and any extra %s slots before it.
     */
    private static final String LOG_TAG_STOP_TYPE = "stopType = %s, bizSubErrorCode = %s";
    /**
     * Set on each bind or rebind from the intent. Reset to false by initCloud once it has cleared
     * user data, so one flagged bind triggers at most one clear.
     */
    private boolean isNeedClear = false;

    /**
     * Returns false when the key is absent, since Bundle.getBoolean defaults to false. A null
     * intent or null extras throws inside the try, is logged with the key, and also yields false,
     * so callers cannot tell a missing flag from an explicit false.
     */
    private boolean getBooleanFromIntent(Intent intent, String key) {
        try {
            return intent.getExtras().getBoolean(key);
        } catch (Exception e) {
            AldaTorLog.info(TAG, "getDataFromIntent exception:" + key + ", " + e.getMessage());
        }
        return false;
    }

    /**
     * Both values are overwritten on every bind and rebind. An intent without the request flag
     * turns network requests off through EnableRequestStore.setEnableRequest(false).
     */
    private void updateData(Intent intent) {
        // A later bind that lacks the clear flag resets a pending clear request that initCloud has
        // not yet consumed.
        isNeedClear = getBooleanFromIntent(intent, BUNDLE_KEY_CLEAR_USERDATA);
        EnableRequestStore.setEnableRequest(getBooleanFromIntent(intent, BUNDLE_KEY_ENABLE_NET_REQUEST));
    }

    @Override
    public IBinder onBind(Intent intent) {
        AldaTorLog.info(TAG, "onBind");
        updateData(intent);
        return mStub;
    }

    /**
     * Built by the field initializer when the service object is constructed, so it already exists
     * when the framework first calls onBind.
     */
    private ICloudSyncInterface.Stub mStub = new ICloudSyncInterface.Stub() {
        @Override
        public int getProcessId() throws RemoteException {
            return Process.myPid();
        }

        @Override
        public void initCloud(String appId, String pushToken) throws RemoteException {
            AldaTorLog.info(TAG, "initCloud " + " + pid:" + Process.myPid() + ", isClearUserData: " + isNeedClear);
            // Expired transfer data is removed on every initCloud call, whether or not a clear was
            // requested.
            CalraDexManager.deleteExpireData();
            // 此数据清理由客户端下发
            if (isNeedClear) {
                // Runs before the push token and app id from this call are stored, so those two
                // values are written after the clear has finished.
                CloudClearDataHelper.clearUserDataBySdk();
                isNeedClear = false;
            }

            // The push token and app id are written on every call. With isNeedClear false, e.g. a
            // bind without the clear extra, only these steps and deleteExpireData run.
            ContextProvider.setPushToken(pushToken);
            ClientInitInterceptor.setInitKey(appId);
        }

        @Override
        public void registerPush(String pushToken) throws RemoteException {
            AldaTorLog.info(TAG, "registerPush: " + pushToken);
            // The token is stored before requestInitOnPush runs, so the new value is already in
            // ContextProvider when the init request is made.
            ContextProvider.setPushToken(pushToken);
            CloudInitManager.requestInitOnPush();
        }

        @Override
        public void setAppLifeCycleState(int lifeCycleState) throws RemoteException {
            // Passed through a static setter, so the value holds for the whole process and is not
            // tied to the client that sent it.
            CloudHeaderInterceptor.setProcState(lifeCycleState);
        }

        @Override
        public void setForceSyncMark(boolean forceSync) throws RemoteException {
            CloudHeaderInterceptor.setForceAllow(forceSync);
        }

        @Override
        public void clearUserStatus() throws RemoteException {
            // The header value is set to an empty string and HeaderCrypto state is cleared before
            // logout is requested.
            CloudHeaderInterceptor.setSchrHeader("");
            HeaderCrypto.clear();
            // 清理业务线状态
            CloudInitManager.requestLogout();
        }

        @Override
        public void setParallelFileCount(int parallelFileCount) throws RemoteException {
            CalraDexLogger.i(TAG, "setParallelFileCount parallelFileCount:" + parallelFileCount);
            // No range check is made here; zero or negative counts reach the shared config as
            // given.
            ContextProvider.getConfig().setParallelFileCount(parallelFileCount);
        }

        @Override
        public void setParallelSliceCount(int parallelSliceCount) throws RemoteException {
            CalraDexLogger.i(TAG, "setParallelSliceCount parallelSliceCount:" + parallelSliceCount);
            ContextProvider.getConfig().setParallelSliceCount(parallelSliceCount);
        }

        @Override
        public void setIOSpeedLimiter(double limitPercent, double minDownSpeed,
                double minUpSpeed) throws RemoteException {
            CalraDexLogger.i(TAG, "setIOSpeedLimiter limitPercent:" + limitPercent
                    + ", minDownSpeed:" + minDownSpeed + ", minUpSpeed:" + minUpSpeed);
            // Both minimum speeds are stored before the app limiter is applied, so the limiter is
            // set only after its floor values are in place.
            CalraDexConfig.setSelfMinDownSpeed(minDownSpeed);
            CalraDexConfig.setSelfMinUpSpeed(minUpSpeed);
            CloudSpeedLimitController.getInstance().setAppSpeedLimiter(limitPercent);
        }

        @Override
        public void cancelIOSpeedLimiter() throws RemoteException {
            CalraDexLogger.i(TAG, "setIOSpeedLimiter cancelIOSpeedLimiter");
            // Cancelling writes 0 to both minimum speeds before the app limiter is removed,
            // undoing each step of setIOSpeedLimiter.
            CalraDexConfig.setSelfMinUpSpeed(0);
            CalraDexConfig.setSelfMinDownSpeed(0);
            CloudSpeedLimitController.getInstance().cancelAppSpeedLimiter();
        }

        @Override
        public void setEnableRequest(boolean enableRequest) throws RemoteException {
            // Writes to the same store that updateData writes on bind and rebind, so the next bind
            // or rebind overwrites this value with the intent flag.
            EnableRequestStore.setEnableRequest(enableRequest);
        }

        @Override
        public void transferFile(final String requestId,
                final CalraDexFile calraDexFile,
                final CloudDataType cloudDataType,
                final ICalraDexFileInterface calraDexFileInterface) throws RemoteException {
            // A null calraDexFileInterface throws NullPointerException in the log line below,
            // before any transfer is handed to CalraDexManager.
            AldaTorLog.readSystemLogOpen(ContextProvider.getContext());
            AldaTorLog.info(TAG, "transferFile requestId:" + requestId
                    + " calraDexFileInterface:" + calraDexFileInterface
                    + ", remoteBinder:" + calraDexFileInterface.asBinder()
                    + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
            // The listener keeps requestId, the outer cloudDataType and the remote interface, and
            // forwards every event to that interface. Its parameters shadow the outer
            // calraDexFile, so callbacks report the file object the manager passes in.
            CalraDexManager.transferFile(calraDexFile, cloudDataType, new CalraDexFileListener() {
                @Override
                public void onFinish(CalraDexFile calraDexFile, CloudDataType dataType,
                        AldaTorError error) {
                    // The log line uses the outer cloudDataType, while the remote call below
                    // receives the dataType handed to this callback.
                    AldaTorLog.info(TAG, "onFinish requestId:" + requestId + " "
                            + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
                    // A RemoteException, such as one raised when the client process has died, is
                    // logged and swallowed, so the failure does not propagate into
                    // CalraDexManager's caller.
                    try {
                        calraDexFileInterface.onFinish(requestId, calraDexFile, dataType,
                                error);
                    } catch (RemoteException e) {
                        AldaTorLog.error(TAG, "onFinish exception " + e.getMessage()
                                + ", " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
                    }
                }

                @Override
                public void onProgress(CalraDexFile calraDexFile, CloudDataType dataType,
                        double progress) {
                    // Progress is logged at debug level, unlike the info-level finish log.
                    AldaTorLog.debug(TAG, "onProgress requestId:" + requestId + " progress:"
                            + progress + ", " + CalraDexLogger.getPrintLog(cloudDataType,
                            calraDexFile));
                    // Same handling as onFinish: a failed remote call is logged, not rethrown, and
                    // later events still attempt delivery.
                    try {
                        calraDexFileInterface.onProgress(requestId, calraDexFile, dataType,
                                progress);
                    } catch (RemoteException e) {
                        AldaTorLog.error(TAG, "onProgress exception " + e.getMessage()
                                + ", " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
                    }
                }
            });
        }

        @Override
        public void deleteTransferFile(CalraDexFile calraDexFile,
                CloudDataType cloudDataType) throws RemoteException {
            CalraDexLogger.i(TAG, "deleteTransferFile " + CalraDexLogger.getPrintLog(cloudDataType,
                    calraDexFile));
            // Delegates directly; the stub keeps no per-file state of its own, so all bookkeeping
            // for the transfer lives in CalraDexManager.
            CalraDexManager.deleteTransferFile(calraDexFile, cloudDataType);
        }

        @Override
        public void stopTransferFile(CalraDexFile calraDexFile, CloudDataType cloudDataType,
                int stopType, int limitErrorCode)
                throws RemoteException {
            CalraDexLogger.i(TAG, "stop stopType:" + stopType + " " + cloudDataType
                    + " limitErrorCode:" + limitErrorCode + ", " + CalraDexLogger.getPrintLog(
                    cloudDataType, calraDexFile));
            // stopType and limitErrorCode are passed through unchanged; their meaning is decided
            // by CalraDexManager.
            CalraDexManager.stopTransferFile(calraDexFile, cloudDataType, stopType, limitErrorCode);
        }

        @Override
        public void deleteTransferFilesByModuleZone(String module, String zone)
                throws RemoteException {
            CalraDexLogger.i(TAG, "deleteTransferFilesByModule module:" + module + ", zone:" + zone);
            // Calls the two-argument overload, scoping the delete to one module and zone.
            CalraDexManager.deleteTransferFileByModuleZone(module, zone);
        }

        @Override
        public void deleteTransferFilesByDataType(CloudDataType cloudDataType)
                throws RemoteException {
            CalraDexLogger.i(TAG, "deleteTransferFilesByDataType " + cloudDataType);
            CalraDexManager.deleteByDataType(cloudDataType);
        }

        @Override
        public void deleteTransferFilesByModule(String module) throws RemoteException {
            CalraDexLogger.i(TAG, "deleteTransferFilesByModule module:" + module);
            // Calls the one-argument overload of the same manager method, so the delete covers the
            // module without a zone filter.
            CalraDexManager.deleteTransferFileByModuleZone(module);
        }

        @Override
        public void stopAllTransferFiles(final int stopType, final int limitErrorCode)
                throws RemoteException {
            CalraDexLogger.i(TAG, "stopAll stopType:" + stopType + ", limitErrorCode:"
                    + limitErrorCode);
            // Applies the same stopType and limitErrorCode to every transfer the manager holds.
            CalraDexManager.stopAllTransferFiles(stopType, limitErrorCode);
        }

        @Override
        public void deleteAllTransferFiles() throws RemoteException {
            CalraDexLogger.i(TAG, "deleteAllTransferFiles");
            CalraDexManager.deleteAllTransferFiles();
        }

        @Override
        public void stopTransferFilesByModuleZone(String module, String zone, final int stopType,
                final int limitErrorCode) throws RemoteException {
            CalraDexLogger.i(TAG, "stopTransferFilesByModuleZone stopType:" + stopType
                    + LOG_LIMIT_ERROR_CODE + limitErrorCode + ", module:" + module);
            // module, zone and both codes are forwarded in the same order the manager method takes
            // them.
            CalraDexManager.stopTransferFilesByModuleZone(module, zone, stopType, limitErrorCode);
        }

        @Override
        public void stopTransferFilesByDataType(CloudDataType cloudDataType, final int stopType,
                final int limitErrorCode)
                throws RemoteException {
            CalraDexLogger.i(TAG, "stopTransferFilesByDataType stopType:" + stopType + ", " +
                    "limitErrorCode:" + limitErrorCode + ", cloudDataType:" + cloudDataType);
            CalraDexManager.stopTransferFilesByDataType(cloudDataType, stopType, limitErrorCode);
        }

        @Override
        public void stopTransferFilesByModule(String module, final int stopType,
                final int limitErrorCode)
                throws RemoteException {
            CalraDexLogger.i(TAG, "stopByModule stopType:" + stopType + " limitErrorCode:"
                    + limitErrorCode + ", module:" + module);
            CalraDexManager.stopTransferFilesByModule(module, stopType, limitErrorCode);
        }

        @Override
        public void deleteRepeatRecords(CloudDataType cloudDataType) throws RemoteException {
            CalraDexLogger.i(TAG, "deleteRepeatRecords cloudDataType:" + cloudDataType);
            // Removes the records CloudRepeatTransferInterceptor keeps for this data type only;
            // other types are left as they are.
            CloudRepeatTransferInterceptor.removeRecords(cloudDataType);
        }

        // 元数据同步
        @Override
        public void startBackupMetaData(String module, String zone,
                String serviceToken, CloudDataType cloudDataType, int recordTypeVersion,
                String secret,
                ICloudBackupMetaDataInterface backupMetaDataInterface)
                throws RemoteException {
            AldaTorLog.readSystemLogOpen(ContextProvider.getContext());
            AldaTorLog.info(TAG, "startBackupMetaData");
            // The manager call comes first and the tracking call second, so tracking is recorded
            // only if startBackup returns normally.
            CloudMetaDataSyncMgr.startBackup(module, zone, serviceToken, cloudDataType,
                    recordTypeVersion,
                    secret, backupMetaDataInterface);
            String category = "CloudSyncService.startBackupMetaData";
            // cloudDataType.getType() is read here, so if startBackup returns normally with a null
            // cloudDataType, this line throws NullPointerException.
            CloudMetaDataTrack
                    .startBackupMetaDataStubService(module, category, serviceToken,
                            cloudDataType.getType(), secret);
        }

        @Override
        public void completeRecoveryMetaData(String module, String zone, boolean isCloudDataReset,
                CloudDataType cloudDataType, long metaDataTotalCount)
                throws RemoteException {
            AldaTorLog.info(TAG, "completeRecoveryMetaData module:" + module + LOG_TAG_ZONE + zone
                    + ", isSuccess:" + isCloudDataReset + LOG_TAG_CLOUD_DATA_TYPE
                    + cloudDataType + LOG_TAG_METADATA_TOTAL_COUNT + metaDataTotalCount);
            // The recovery completion is handed to the manager before the tracking event is
            // recorded, matching the order in startBackupMetaData.
            CloudMetaDataSyncMgr
                    .completeRecovery(module, zone, isCloudDataReset, cloudDataType,
                            metaDataTotalCount);
            String category = "CloudSyncService.completeRecoveryMetaData";
            CloudMetaDataTrack.completeRecoveryMetaDataStubService(category, isCloudDataReset,
                    cloudDataType.getType());
        }

        @Override
        public void startRecoveryMetaData(String module, String zone,
                String serviceToken, CloudDataType cloudDataType, int recordTypeVersion,
                ICloudRecoveryMetaDataInterface recoveryMetaDataInterface)
                throws RemoteException {
            // Same shape as startBackupMetaData except that no secret is passed to the manager or
            // to tracking.
            AldaTorLog.readSystemLogOpen(ContextProvider.getContext());
            AldaTorLog.info(TAG, "startRecoveryMetaData");
            CloudMetaDataSyncMgr
                    .startRecovery(module, zone, serviceToken, cloudDataType, recordTypeVersion,
                            recoveryMetaDataInterface);
            String category = "CloudSyncService.startRecoveryMetaData";
            CloudMetaDataTrack
                    .startRecoveryMetaDataStubService(module, category, serviceToken,
                            cloudDataType.getType());
        }

        @Override
        public void stopAllBackupAndRecoveryMetaData(int stopType, int bizSubErrorCode)
                throws RemoteException {
            // The format string ends with LOG_TAG_STOP_TYPE, e.g. stopType 1 and bizSubErrorCode 0
            // give "stopAllBackupAndRecoveryMetaData, stopType = 1, bizSubErrorCode = 0".
            AldaTorLog.info(TAG, String.format("stopAllBackupAndRecoveryMetaData, " + LOG_TAG_STOP_TYPE,
                    stopType, bizSubErrorCode));
            // Covers both directions in one call, where stopAllBackupMetaData and
            // stopAllRecoveryMetaData below each cover one.
            CloudMetaDataSyncMgr.stopAllBackupAndRecovery(stopType, bizSubErrorCode);
        }

        @Override
        public void stopAllBackupMetaData(int stopType, int bizSubErrorCode)
                throws RemoteException {
            AldaTorLog.info(TAG, String.format("stopAllBackupMetaData, " + LOG_TAG_STOP_TYPE,
                    stopType, bizSubErrorCode));
            CloudMetaDataSyncMgr.stopAllBackup(stopType, bizSubErrorCode);
        }

        @Override
        public void stopAllRecoveryMetaData(int stopType, int bizSubErrorCode)
                throws RemoteException {
            AldaTorLog.info(TAG, String.format("stopAllRecoveryMetaData, " + LOG_TAG_STOP_TYPE,
                    stopType, bizSubErrorCode));
            CloudMetaDataSyncMgr.stopAllRecovery(stopType, bizSubErrorCode);
        }

        @Override
        public void stopBackupMetaData(CloudDataType cloudDataType, String module, String zone,
                int stopType,
                int bizSubErrorCode) throws RemoteException {
            // Five arguments fill five %s slots in order: cloudDataType, module and zone from this
            // string, then stopType and bizSubErrorCode from LOG_TAG_STOP_TYPE.
            AldaTorLog.info(TAG, String.format("stopBackupMetaData, cloudDataType = %s, "
                            + "module = %s, zone = %s, " + LOG_TAG_STOP_TYPE, cloudDataType, module,
                    zone, stopType, bizSubErrorCode));
            CloudMetaDataSyncMgr.stopBackup(cloudDataType, module, zone, stopType, bizSubErrorCode);
        }

        @Override
        public void stopBackupMetaDataByDataType(CloudDataType cloudDataType, int stopType,
                int bizSubErrorCode)
                throws RemoteException {
            // The string is split across two literals; joined, it reads "cloudDataType = %s, "
            // before the stop-type fragment, giving three slots for three arguments.
            AldaTorLog.info(TAG, String.format("stopBackupMetaDataByDataType, cloudDataType "
                    + "= %s, " + LOG_TAG_STOP_TYPE, cloudDataType, stopType, bizSubErrorCode));
            CloudMetaDataSyncMgr.stopBackupByDataType(cloudDataType, stopType, bizSubErrorCode);
        }

        @Override
        public void stopBackupMetaDataByModule(CloudDataType cloudDataType, String module,
                int stopType,
                int bizSubErrorCode) throws RemoteException {
            // Four slots: cloudDataType, module, then the two codes from LOG_TAG_STOP_TYPE.
            AldaTorLog.info(TAG,
                    String.format("stopBackupMetaDataByModule, cloudDataType = %s, module = %s, " + LOG_TAG_STOP_TYPE,
                            cloudDataType, module, stopType, bizSubErrorCode));
            CloudMetaDataSyncMgr.stopBackupByModule(cloudDataType, module, stopType, bizSubErrorCode);
        }

        @Override
        public void stopRecoveryMetaData(CloudDataType cloudDataType, String module, String zone,
                int stopType,
                int bizSubErrorCode) throws RemoteException {
            // Same five-slot layout as stopBackupMetaData, with the recovery manager call below.
            AldaTorLog.info(TAG,
                    String.format("stopRecoveryMetaData, cloudDataType = %s, module = %s, zone = %s, " + LOG_TAG_STOP_TYPE,
                            cloudDataType, module, zone, stopType, bizSubErrorCode));
            CloudMetaDataSyncMgr
                    .stopRecovery(cloudDataType, module, zone, stopType, bizSubErrorCode);
        }

        @Override
        public void stopRecoveryMetaDataByDataType(CloudDataType cloudDataType, int stopType,
                int bizSubErrorCode) throws RemoteException {
            // Joined, the two literals give "cloudDataType = %s, " so three arguments fill three
            // slots, as in stopBackupMetaDataByDataType.
            AldaTorLog.info(TAG, String.format("stopRecoveryMetaDataByDataType, cloudDataType"
                    + " = %s, " + LOG_TAG_STOP_TYPE, cloudDataType, stopType, bizSubErrorCode));
            CloudMetaDataSyncMgr.stopRecoveryByDataType(cloudDataType, stopType, bizSubErrorCode);
        }

        @Override
        public void stopRecoveryMetaDataByModule(CloudDataType cloudDataType, String module,
                int stopType,
                int bizSubErrorCode) throws RemoteException {
            // Mirrors stopBackupMetaDataByModule for the recovery side, with the same four-slot
            // format.
            AldaTorLog.info(TAG,
                    String.format("stopRecoveryMetaDataByModule, cloudDataType = %s, module = %s, " + LOG_TAG_STOP_TYPE,
                            cloudDataType, module, stopType, bizSubErrorCode));
            CloudMetaDataSyncMgr.stopRecoveryByModule(cloudDataType, module, stopType, bizSubErrorCode);
        }

        @Override
        public void clearSysVersion(String module, String zone, CloudDataType cloudDataType)
                throws RemoteException {
            AldaTorLog.info(TAG,
                    "clearSysVersion module:" + module + LOG_TAG_ZONE + zone +
                            LOG_TAG_CLOUD_DATA_TYPE + cloudDataType);
            // Clears for one module and zone, then records a tracking event that carries only the
            // category and the type value.
            CloudMetaDataSyncMgr.clearSysVersion(module, zone, cloudDataType);
            String category = "CloudSyncService.clearSysVersion";
            CloudMetaDataTrack
                    .clearSysVersionStubService(category, cloudDataType.getType());
        }

        @Override
        public void clearSysVersionByModule(String module, CloudDataType cloudDataType)
                throws RemoteException {
            AldaTorLog.info(TAG,
                    "clearSysVersionByModule module:" + module + LOG_TAG_CLOUD_DATA_TYPE
                            + cloudDataType);
            // The same tracking call as clearSysVersion, told apart only by its category string.
            CloudMetaDataSyncMgr.clearSysVersionByModule(module, cloudDataType);
            String category = "CloudSyncService.clearSysVersionByModule";
            CloudMetaDataTrack
                    .clearSysVersionStubService(category, cloudDataType.getType());
        }

        @Override
        public void clearSysVersionByDataType(CloudDataType cloudDataType) throws RemoteException {
            AldaTorLog.info(TAG,
                    "clearSysVersionByDataType cloudDataType:"
                            + cloudDataType);
            // Scoped by data type alone; like the other two clear methods, a null cloudDataType
            // throws at getType() below once the manager returns.
            CloudMetaDataSyncMgr.clearSysVersionByDataType(cloudDataType);
            String category = "CloudSyncService.clearSysVersionByDataType";
            CloudMetaDataTrack
                    .clearSysVersionStubService(category, cloudDataType.getType());
        }

        @Override
        public void deleteMetaDataRecoveryResponseFile(CloudDataType cloudDataType, String appId,
                String zone)
                throws RemoteException {
            AldaTorLog.info(TAG,
                    "deleteMetaDataRecoveryResponseFile");
            // appId and zone are passed with the data type to select which stored recovery
            // response file is removed.
            CloudMetaDataSyncMgr.deleteRecoveryResponseFile(cloudDataType, appId, zone);
        }

        @Override
        public void deleteMetaDataBackupResponseFile(CloudDataType cloudDataType, String appId,
                String zone)
                throws RemoteException {
            AldaTorLog.info(TAG,
                    "deleteMetaDataBackupResponseFile");
            // Backup counterpart of the method above, with the same argument order.
            CloudMetaDataSyncMgr.deleteBackupResponseFile(cloudDataType, appId, zone);
        }

        @Override
        public CloudMetaDataServerCount getMetaDataServerCount(String module, String zone,
                String serviceToken, CloudDataType cloudDataType, int recordTypeVersion)
                throws RemoteException {
            AldaTorLog.info(TAG, String.format("getMetaDataServerCount, module = %s, zone = %s"
                            + ", requestSource = %s, cloudDataType = %s, recordTypeVersion = %s",
                    module, zone, serviceToken, cloudDataType, recordTypeVersion));
            // The result is returned through the binder, and AIDL allows oneway only for void
            // methods, so the remote caller blocks until getServerCount returns.
            return CloudMetaDataSyncMgr
                    .getServerCount(module, zone, serviceToken, cloudDataType, recordTypeVersion);
        }

        @Override
        public void getCloudSpaceInfo(ICloudSpaceInfoInterface iCloudSpaceInfoInterface)
                throws RemoteException {
            // No value is returned; the space info reaches the caller through the supplied
            // callback interface.
            CloudInfoQueryUtil.requestCloudSpaceInfo(iCloudSpaceInfoInterface);
        }
    };

    @Override
    public void onCreate() {
        AldaTorLog.info(TAG, "onCreate");
        // Logs, then defers to Service; no setup is done here, since mStub is built at
        // construction.
        super.onCreate();
    }

    @Override
    public void onRebind(Intent intent) {
        // Applies the same intent flags as onBind. The framework calls onRebind only when onUnbind
        // returned true.
        AldaTorLog.info(TAG, "onRebind");
        updateData(intent);
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        AldaTorLog.info(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service's default onStartCommand calls onStart, so one start request logs
        // "onStartCommand" and then "onStart".
        AldaTorLog.info(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Logs and defers to Service; the start intent's extras are not read here, unlike on bind.
        AldaTorLog.info(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returns whatever the base Service returns, which decides whether a later bind goes to
        // onRebind.
        AldaTorLog.info(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
}
