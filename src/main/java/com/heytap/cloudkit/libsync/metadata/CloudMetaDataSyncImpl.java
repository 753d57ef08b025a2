/*
 * Runs metadata backup and recovery for a key built from data type, module and zone, and lets
 * other threads stop them. A start method checks and marks the key in the running maps under
 * mLock, so neither a second backup nor a recovery can start for that key while one is running.
 * Stop methods put an error into a stopped map and ask the repository to stop the transfer. The
 * running method reads that map between steps and reports the stop error instead of its own
 * result. The sync version is stored per key through CloudSpStore. Recovery keeps the server's
 * version only in memory, and completeRecovery must be called after a successful startRecovery to
 * store it, report it and clear the running flag.
 */
package com.heytap.cloudkit.libsync.metadata;

import aldator.log.AldaTorLog;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.metadata.adapter.ICloudMetaDataBackupAction;
import com.heytap.cloudkit.libsync.metadata.adapter.ICloudMetaDataRecoveryAction;
import com.heytap.cloudkit.libsync.metadata.bean.CloudMetaDataStopParam;
import com.heytap.cloudkit.libsync.metadata.check.CloudMetaDataChecker;
import com.heytap.cloudkit.libsync.metadata.check.ICloudChecker;
import com.heytap.cloudkit.libsync.metadata.helper.Utils;
import com.heytap.cloudkit.libsync.metadata.repository.CloudMetaDataRepository;
import com.heytap.cloudkit.libsync.metadata.track.CloudMetaDataTrack;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseData;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudRecoveryResponseData;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CloudMetaDataServerCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import store.CloudSpStore;
import appcontext.ContextProvider;

/**
 * 元数据同步实现
 * 备份流程：
 * 1. 校验参数，加锁标记备份中
 * 2. adapter.init，adapter.checkInputDataSource，adapter.prepareNextBackup
 * 3. 循环：Checker.check，adapter.obtainBatchUploadList，上传到服务器，adapter.saveBatchResponseData，adapter.prepareNextBackup
 * 4. 清除备份中标记，回调 onError / onSuccess
 *
 * 恢复流程：
 * 1. 校验参数，加锁标记恢复中
 * 2. adapter.init，sysVersion为0时设置全量恢复标记
 * 3. Checker.check，从服务器下载一批数据，adapter.saveBatchResponseData，记录hasMoreData与sysVersion
 * 4. 失败时清除恢复中标记并回调 onError；成功时回调 onSuccess，由 completeRecovery 保存并上报 sysVersion
 */
public class CloudMetaDataSyncImpl implements ICloudMetaDataSync {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to an
     * instance that is not fully built.
     */
    private static volatile CloudMetaDataSyncImpl sInstance;
    private static final String TAG = "CloudMetaDataSyncImpl";
    /**
     * Default batch size, used unless the server config gives a positive batchUploadCount.
     */
    private static final int BATCH_UPLOAD_COUNT = 50;
    private static final long INIT_SYS_VERSION = 0;  // 初始化系统版本号
    /**
     * completeRecovery treats this value as "nothing to save", so it neither stores nor reports a
     * version.
     */
    private static final long DEFAULT_SYS_VERSION = -1;  // 默认系统版本号，用于失败分支：标识上次同步请求失败
    private static final long DEFAULT_BIZ_METADATA_TOTAL_COUNT = -1;  // 默认业务总数
    /**
     * Passed to adapter.init at each backup start. For example, a server config of 100 gives 100,
     * while a config of 0, a negative value or no config keeps 50.
     */
    private int mBatchUploadCount = BATCH_UPLOAD_COUNT;
    private static final String METHOD_NAME_START_BACKUP = "CloudMetaDataSyncImpl.startBackup";
    private static final String METHOD_NAME_START_RECOVERY = "CloudMetaDataSyncImpl.startRecovery";

    private static final String LOG_TAG_MODULE = ", module = ";
    private static final String LOG_TAG_ZONE = ", zone = ";
    private static final String LOG_TAG_REQUEST_SOURCE = ", requestSource = ";
    private static final String LOG_TAG_DATA_TYPE = ", cloudDataType = ";
    private static final String LOG_TAG_RECORD_TYPE_VERSION = ", recordTypeVersion = ";
    private static final String LOG_TAG_BACKUP_STOPPED = "backup stopped reset status, result = ";
    private static final String LOG_TAG_AFTER_TRANSFER_STOP = "after transfer to stop, result = ";

    /**
     * Holds a stop request per running key. While an entry is present, the backup loop stops at
     * its next check and reports the entry's error. The entry is removed when that backup
     * finishes.
     */
    private final Map<String, CloudMetaDataStopParam> mBackupStoppedMap = new ConcurrentHashMap<>();
    /**
     * Same for recovery. An entry is cleared by the failure path of startRecovery or by
     * completeRecovery, never by a successful startRecovery.
     */
    private final Map<String, CloudMetaDataStopParam> mRecoveryStoppedMap = new ConcurrentHashMap<>();
    /**
     * Makes the check and mark of the two running maps one step, so two concurrent starts for the
     * same key cannot both pass the check.
     */
    private final ReentrantLock mLock = new ReentrantLock();  // 用于防并发
    /**
     * Serializes the clear and complete methods that write the stored sync version.
     */
    private final ReentrantLock mDBLock = new ReentrantLock();  // 用于防并发
    /**
     * Taken both when a stop request is recorded and when a run reads and clears its stop entry
     * and running flag. A stop either sees the key still running and is picked up, or sees it
     * gone, so no stop entry outlives its run.
     */
    private final ReentrantLock mStopLock = new ReentrantLock();  // 用于防并发
    private final Map<String, Boolean> mBackupRunningMap = new ConcurrentHashMap<>();  // 是否在备份中
    private final Map<String, Boolean> mRecoveryRunningMap = new ConcurrentHashMap<>();  // 是否在恢复中
    /**
     * Set to DEFAULT_SYS_VERSION when a recovery fails, so a later completeRecovery skips saving a
     * stale version.
     */
    private final Map<String, Long> mSysVersionMap = new ConcurrentHashMap<>();  // 保存服务器返回系统版本号，key值在完成时保存
    /**
     * hasMore flag of the last successful recovery batch per key. It is absent until a batch with
     * response data has been saved and is not reset on failure.
     */
    private final Map<String, Boolean> mHasMoreDataMap = new ConcurrentHashMap<>();

    /**
     * Store key is this prefix plus Utils.getKey(module, zone), kept per data type. The prefix
     * deletes in clearSysVersionByDataType and clearSysVersionByModule depend on it.
     */
    private static final String KEY_SYS_VERSION_PREFIX = "sys_version_";
    /**
     * Full-recovery flag, stored under the same key scheme as the sync version.
     */
    private static final String KEY_FULL_RECOVERY_TAG_PREFIX = "full_recovery_tag_";

    /**
     * Chooses which error family getError builds from a failed response.
     */
    enum TYPE {BACKUP, RECOVERY, GET_SERVER_COUNT}

    /**
     * Reads the server config once, when the singleton is created. Later config changes do not
     * alter the batch size.
     */
    private CloudMetaDataSyncImpl() {
        CloudServerConfig serverConfig = ContextProvider.getServerConfig();
        if (null != serverConfig && serverConfig.batchUploadCount > 0) {
            this.mBatchUploadCount = serverConfig.batchUploadCount;
        }
    }

    public static CloudMetaDataSyncImpl getInstance() {
        if (null == sInstance) {
            synchronized (CloudMetaDataSyncImpl.class) {
                if (null == sInstance) {
                    sInstance = new CloudMetaDataSyncImpl();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void clearSysVersion(final String module, final String zone, final CloudDataType cloudDataType) {
        // Writes 0 instead of deleting. The next startRecovery reads 0 and sets the full recovery
        // tag, just as it would for a key that was never synced.
        mDBLock.lock();
        try {
            AldaTorLog.info(TAG, "clearSysVersion module = " + module + ", "
                    + "zone = " + zone + ", cloudDataType = " + cloudDataType);
            // A null data type logs the call but writes and tracks nothing.
            if (null != cloudDataType) {
                this.setSysVersion(module, zone, INIT_SYS_VERSION, cloudDataType);

                // Track the sys version reset.
                CloudMetaDataTrack.clearSysVersionImpl(TAG + ".clearSysVersion", cloudDataType.getType());
            }
        } finally {
            mDBLock.unlock();
        }
    }

    @Override
    public void clearSysVersionByDataType(final CloudDataType cloudDataType) {
        mDBLock.lock();
        try {
            AldaTorLog.info(TAG, "clearSysVersionByDataType cloudDataType:" + cloudDataType);
            if (null != cloudDataType) {
                // Removes every stored sync version of this data type. After that, getSysVersion
                // falls back to 0 for each key, which has the same effect as clearSysVersion.
                int count = CloudSpStore.deleteByPrefix(KEY_SYS_VERSION_PREFIX, cloudDataType);
                AldaTorLog.info(TAG, "clearSysVersionByDataType delete count:" + count);

                // Track the sys version reset.
                CloudMetaDataTrack.clearSysVersionImpl(TAG + ".clearSysVersionByDataType",
                        cloudDataType.getType());
            }
        } finally {
            mDBLock.unlock();
        }
    }

    @Override
    public void clearSysVersionByModule(String module, final CloudDataType cloudDataType) {
        mDBLock.lock();
        try {
            AldaTorLog.info(TAG, "clearSysVersionByModule module = " + module + ", cloudDataType = "
                    + cloudDataType);
            if (null != cloudDataType) {
                // The prefix is the version prefix with the module text appended, so it matches
                // only stored keys that begin with that text.
                int count =
                        CloudSpStore.deleteByPrefix(KEY_SYS_VERSION_PREFIX + module, cloudDataType);
                AldaTorLog.info(TAG, "clearSysVersionByModule delete count:" + count);

                // Track the sys version reset.
                CloudMetaDataTrack.clearSysVersionImpl(TAG + ".clearSysVersionByModule",
                        cloudDataType.getType());
            }
        } finally {
            mDBLock.unlock();
        }
    }

    @Override
    public void completeRecovery(final String module, final String zone, boolean isSuccess,
                                 final CloudDataType cloudDataType, final long metaDataTotalCount) {
        // completeRecovery finishes a recovery started by startRecovery. It stores and reports the
        // sync version from the last downloaded batch, then clears the stop entry and running
        // flag, whether isSuccess is true or false.
        mDBLock.lock();
        try {
            AldaTorLog.info(TAG, "completeRecovery module = " + module + ", "
                    + "zone = " + zone + ", isSuccess = " + isSuccess
                    + ", cloudDataType = " + cloudDataType + ", metaDataTotalCount = " + metaDataTotalCount);
            // Stays -1 when no batch was recorded, which makes the branch below a no-op.
            long sysVersion = DEFAULT_SYS_VERSION;
            if (mSysVersionMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
                sysVersion = mSysVersionMap.get(Utils.getKey(cloudDataType, module, zone));
            }
            CloudMetaDataTrack.completeRecoveryMetaDataImpl(TAG + ".completeRecovery",
                    isSuccess, cloudDataType.getType(), sysVersion);
            // Saves only on success, when a real version was received, and when no stop is
            // pending. A stop recorded after startRecovery returned also discards that batch's
            // version.
            if (isSuccess && sysVersion != DEFAULT_SYS_VERSION
                    && mRecoveryStoppedMap.get(Utils.getKey(cloudDataType, module, zone)) == null) {  // 如果是sysVersion初始值（即下载失败未赋真值），或recovery被暂停，不做以下处理

                Boolean hasMoreData = mHasMoreDataMap.get(Utils.getKey(cloudDataType, module, zone));
                // 如果是第一次恢复，hasMoreData会为null
                if (null != hasMoreData) {
                    AldaTorLog.info(TAG, "completeRecovery, before removeFullRecoveryIfNeeded"
                            + ", hasMoreData = " + hasMoreData);
                    // Clears the full recovery tag only when the server said no more data remains,
                    // so later downloads are no longer full.
                    this.removeFullRecoveryIfNeeded(cloudDataType, module, zone, hasMoreData);
                }
                AldaTorLog.info(TAG, "completeRecovery, mSysVersion = " + sysVersion);
                this.setSysVersion(module, zone, sysVersion, cloudDataType);
                // The business total is only meaningful once everything has been downloaded. With
                // hasMoreData true or unknown, -1 is reported. With false, the caller's total, for
                // example 120, is reported with the version.
                if (hasMoreData == null || hasMoreData) {
                    AldaTorLog.info(TAG, "completeRecovery, bizTotalCount = " + DEFAULT_BIZ_METADATA_TOTAL_COUNT);
                    reportSysVersion(module, zone, cloudDataType, sysVersion, DEFAULT_BIZ_METADATA_TOTAL_COUNT);
                } else {
                    reportSysVersion(module, zone, cloudDataType, sysVersion, metaDataTotalCount);
                }
                AldaTorLog.info(TAG, "completeRecovery, setSysVersion done");
            }
            // Runs even when isSuccess is false, because a successful startRecovery leaves the
            // running flag set. Until this point, any new start for the key fails as already
            // running.
            mStopLock.lock();
            if (mRecoveryStoppedMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
                mRecoveryStoppedMap.remove(Utils.getKey(cloudDataType, module, zone));
                AldaTorLog.info(TAG, "completeRecovery, recovery stopped reset status");
            }
            mRecoveryRunningMap.remove(Utils.getKey(cloudDataType, module, zone));
            mStopLock.unlock();
        } finally {
            mDBLock.unlock();
        }
    }

    /**
     * getServerCount reads the server's total for the key by asking for a full download from
     * version 0. It does not check or set the running maps, so it can run alongside a backup or
     * recovery.
     */
    @Override
    public CloudMetaDataServerCount getServerCount(String module, String zone, String requestSource, CloudDataType cloudDataType, int recordTypeVersion) {
        CloudMetaDataServerCount metaDataServerCount;
        AldaTorError aldaTorError = AldaTorError.NO_ERROR;
        AldaTorLog.info(TAG, "getServerCount module = " + module + LOG_TAG_ZONE + zone
                + LOG_TAG_REQUEST_SOURCE + requestSource + LOG_TAG_DATA_TYPE + cloudDataType
                + LOG_TAG_RECORD_TYPE_VERSION + recordTypeVersion);
        // Stays 0 on failure or when the response carries no data. The error in the result tells
        // these cases apart.
        long totalCount = 0;
        CloudBaseResponse<CloudRecoveryResponseData> response =
                CloudMetaDataRepository.getInstance().downloadBatchMetaDataSync(
                        module, zone, requestSource, cloudDataType, INIT_SYS_VERSION,
                        true, recordTypeVersion);
        CloudRecoveryResponseData recoveryResponseData;
        boolean isSuccess = this.isResponseSuccess(response);
        if (isSuccess) {
            recoveryResponseData = response.data;
        } else {
            recoveryResponseData = null;
            aldaTorError = this.getError(TYPE.GET_SERVER_COUNT, response);
        }
        if (null != recoveryResponseData) {
            totalCount = recoveryResponseData.getTotalCount();
        }
        AldaTorLog.info(TAG, "getServerCount totalCount = " + totalCount + ", aldaTorError = " + aldaTorError);
        metaDataServerCount = new CloudMetaDataServerCount(totalCount, aldaTorError);
        return metaDataServerCount;
    }

    @Override
    public void startBackup(final String module, final String zone, final String requestSource,
                            final CloudDataType cloudDataType, final int recordTypeVersion,
                            final ICloudMetaDataBackupAction adapter) {
        // Invalid input returns without calling any adapter callback.
        if (!Utils.checkNotNull(module, zone, requestSource, cloudDataType, adapter)) {
            AldaTorLog.info(TAG, "invalid input params");
            return;
        }
        mLock.lock();
        // The backup flag is checked first. Because both flags are set only under mLock, at most
        // one of them can be present for a key.
        if (mBackupRunningMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
            mLock.unlock();
            AldaTorLog.info(TAG, "startBackup, metadata backup is already running");
            AldaTorError aldaTorError = AldaTorError.ERROR_BACKUP_IMPL_ALREADY_RUNNING;
            CloudMetaDataTrack.onBackupImplError(module, METHOD_NAME_START_BACKUP,
                    aldaTorError.getInnerErrorCode(), aldaTorError.getErrorMsg());
            adapter.onError(aldaTorError);
            return;
        }
        if (mRecoveryRunningMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
            mLock.unlock();
            AldaTorLog.info(TAG, "startBackup, metadata recovery is already running");
            AldaTorError aldaTorError = AldaTorError.ERROR_RECOVERY_IMPL_ALREADY_RUNNING;
            CloudMetaDataTrack.onBackupImplError(module, METHOD_NAME_START_BACKUP,
                    aldaTorError.getInnerErrorCode(), aldaTorError.getErrorMsg());
            adapter.onError(aldaTorError);
            return;
        }
        // Marked before mLock is released so that a concurrent start sees it. Every return after
        // this point must remove the flag under mStopLock.
        mBackupRunningMap.put(Utils.getKey(cloudDataType, module, zone), true);
        mLock.unlock();
        adapter.init(this.mBatchUploadCount);
        AldaTorError result;
        // adapter.init must come first, as it receives the batch size the adapter uses when
        // building lists.
        result = adapter.checkInputDataSource();
        if (result != AldaTorError.NO_ERROR) {
            AldaTorLog.info(TAG, "checkInputDataSource failed, result = " + result);
            // A stop that arrived during init or the check replaces the check's own error, and the
            // stop entry is cleared with the running flag.
            mStopLock.lock();
            CloudMetaDataStopParam cloudMetaDataStopParam =
                    mBackupStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
            if (cloudMetaDataStopParam != null) {
                // 清除停止标记，并以停止原因作为结果
                mBackupStoppedMap.remove(Utils.getKey(cloudDataType, module, zone));
                AldaTorLog.info(TAG, LOG_TAG_BACKUP_STOPPED + result);
                result = cloudMetaDataStopParam.getAldaTorError();
                AldaTorLog.info(TAG, LOG_TAG_AFTER_TRANSFER_STOP + result);
            }
            mBackupRunningMap.remove(Utils.getKey(cloudDataType, module, zone));
            mStopLock.unlock();
            adapter.onError(result);
            CloudMetaDataTrack.onBackupImplError(module, METHOD_NAME_START_BACKUP,
                    result.getInnerErrorCode(), result.getErrorMsg());
            return;
        }
        // prepare first upload data
        adapter.prepareNextBackup();
        // A failing check ends the loop with the checker's error as the result.
        ICloudChecker checker = new CloudMetaDataChecker();
        // The same list instance is passed to obtainBatchUploadList on every pass.
        List<CloudMetaDataRecord> batchList = new ArrayList<>();
        while (true) {
            result = checker.check();
            if (result != AldaTorError.NO_ERROR) {
                break;
            }
            result = adapter.obtainBatchUploadList(batchList);
            if (result != AldaTorError.NO_ERROR) {
                AldaTorLog.info(TAG, "obtainBatchUploadList failed, result = " + result);
                break;
            }
            // An empty batch ends the loop with NO_ERROR and leads to the success path. This is
            // the normal way a backup finishes.
            if (batchList.isEmpty()) {
                AldaTorLog.info(TAG, "batchList is empty");
                break;
            }
            // Checked before uploading so that a stop request prevents sending the next batch at
            // all.
            CloudMetaDataStopParam stopParam = mBackupStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
            if (stopParam != null) {
                result = stopParam.getAldaTorError();
                AldaTorLog.info(TAG, LOG_TAG_AFTER_TRANSFER_STOP + result);
                AldaTorLog.info(TAG, "backup stopped, before uploadBatchMetaDataSync");
                break;
            }
            // upload data to network
            AldaTorLog.info(TAG, "performBatchUpload module = " + module + LOG_TAG_ZONE + zone
                    + LOG_TAG_REQUEST_SOURCE + requestSource + LOG_TAG_DATA_TYPE + cloudDataType
                    + LOG_TAG_RECORD_TYPE_VERSION + recordTypeVersion);
            // Read from the store on every batch, so a version written by completeRecovery or a
            // clear between batches is used right away.
            long sysVersion = this.getSysVersion(module, zone, cloudDataType);
            AldaTorLog.info(TAG, "performBatchUpload, sysVersion = " + sysVersion);
            CloudBaseResponse<CloudBackupResponseData> response =
                    CloudMetaDataRepository.getInstance().uploadBatchMetaDataSync(module, zone, requestSource,
                            cloudDataType, sysVersion,
                            recordTypeVersion, batchList);
            CloudBackupResponseData backupResponseData;
            boolean isSuccess = this.isResponseSuccess(response);
            if (isSuccess) {
                backupResponseData = response.data;
            } else {
                // When a stop is pending, the failed response is taken as caused by the stop, and
                // the stop error is reported instead of a network or response error.
                CloudMetaDataStopParam uploadStopParam =
                        mBackupStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
                backupResponseData = null;
                if (uploadStopParam != null) {
                    result = uploadStopParam.getAldaTorError();
                    AldaTorLog.info(TAG, LOG_TAG_AFTER_TRANSFER_STOP + result);
                    AldaTorLog.info(TAG, "backup stopped, network cancelled"
                            + ", code = " + response.code + ", errMsg = " + response.errmsg);
                } else {
                    result = getError(TYPE.BACKUP, response);
                }
            }
            if (result != AldaTorError.NO_ERROR) {
                AldaTorLog.info(TAG, "performBatchUpload failed, result = " + result);
                break;
            }
            // save upload status to local db if needed
            result = adapter.saveBatchResponseData(backupResponseData);
            if (result != AldaTorError.NO_ERROR) {
                AldaTorLog.info(TAG, "saveBatchResponseData failed, result = " + result);
                break;
            }
            // Checked after saving so that the batch already uploaded is kept locally before the
            // loop stops.
            CloudMetaDataStopParam loopStopParam = mBackupStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
            if (loopStopParam != null) {
                result = loopStopParam.getAldaTorError();
                AldaTorLog.info(TAG, LOG_TAG_AFTER_TRANSFER_STOP + result);
                AldaTorLog.info(TAG, "backup stopped, before next loop");
                break;
            }
            adapter.prepareNextBackup();
        }
        // A pending stop entry is cleared here as well. If one exists, its error replaces whatever
        // error ended the loop.
        if (result != AldaTorError.NO_ERROR) {
            AldaTorLog.info(TAG, "onError, result = " + result);
            mStopLock.lock();
            CloudMetaDataStopParam cloudMetaDataStopParam =
                    mBackupStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
            if (cloudMetaDataStopParam != null) {
                // 清除停止标记，并以停止原因作为结果
                mBackupStoppedMap.remove(Utils.getKey(cloudDataType, module, zone));
                AldaTorLog.info(TAG, LOG_TAG_BACKUP_STOPPED + result);
                result = cloudMetaDataStopParam.getAldaTorError();
                AldaTorLog.info(TAG, LOG_TAG_AFTER_TRANSFER_STOP + result);
            }
            mBackupRunningMap.remove(Utils.getKey(cloudDataType, module, zone));
            mStopLock.unlock();
            adapter.onError(result);
            CloudMetaDataTrack.onBackupImplError(module, METHOD_NAME_START_BACKUP,
                    result.getInnerErrorCode(), result.getErrorMsg());
        } else {
            AldaTorLog.info(TAG, "onBackupSuccess");
            // A stop recorded after the last check does not turn a finished backup into a failure.
            // Its entry is just removed with the running flag.
            mStopLock.lock();
            if (mBackupStoppedMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
                mBackupStoppedMap.remove(Utils.getKey(cloudDataType, module, zone));
                AldaTorLog.info(TAG, LOG_TAG_BACKUP_STOPPED + result);
            }
            mBackupRunningMap.remove(Utils.getKey(cloudDataType, module, zone));
            mStopLock.unlock();
            // onBackupSuccess
            adapter.onSuccess();
            // afterSuccess runs after onSuccess and after the running flag is cleared, so it could
            // start another run for the same key.
            adapter.afterSuccess(METHOD_NAME_START_BACKUP);
        }
    }

    @Override
    public void startRecovery(String module, String zone, String requestSource,
                              CloudDataType cloudDataType, int recordTypeVersion,
                              ICloudMetaDataRecoveryAction adapter) {
        // Same guards as startBackup. Backup and recovery share the running maps, so neither can
        // start while the other runs for the key.
        if (!Utils.checkNotNull(module, zone, requestSource, cloudDataType, adapter)) {
            AldaTorLog.info(TAG, "invalid input params");
            return;
        }
        mLock.lock();
        if (mBackupRunningMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
            mLock.unlock();
            AldaTorLog.info(TAG, "startRecovery, metadata backup is already running");
            AldaTorError aldaTorError = AldaTorError.ERROR_BACKUP_IMPL_ALREADY_RUNNING;
            CloudMetaDataTrack.onRecoveryImplError(module, METHOD_NAME_START_RECOVERY,
                    aldaTorError.getInnerErrorCode(), aldaTorError.getErrorMsg());
            adapter.onError(aldaTorError);
            return;
        }
        if (mRecoveryRunningMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
            mLock.unlock();
            AldaTorLog.info(TAG, "startRecovery, metadata recovery is already running");
            AldaTorError aldaTorError = AldaTorError.ERROR_RECOVERY_IMPL_ALREADY_RUNNING;
            CloudMetaDataTrack.onRecoveryImplError(module, METHOD_NAME_START_RECOVERY,
                    aldaTorError.getInnerErrorCode(), aldaTorError.getErrorMsg());
            adapter.onError(aldaTorError);
            return;
        }
        // On success this flag stays set until completeRecovery removes it.
        mRecoveryRunningMap.put(Utils.getKey(cloudDataType, module, zone), true);
        mLock.unlock();
        adapter.init();
        // Reads the stored value, which is 0 if it was never saved, was cleared or was deleted by
        // prefix.
        long sysVersion = getSysVersion(module, zone, cloudDataType);  // init value = 0
        // if first recovery, set "full recovery" tag
        this.setFullRecoveryIfNeeded(cloudDataType, module, zone, sysVersion);
        // Downloads only one batch per call. The hasMoreData passed to onSuccess says whether the
        // server has more.
        AldaTorError result = new CloudMetaDataChecker().check();
        long totalCount = 0;
        long remainderCount = 0;
        boolean hasMoreData = false;
        if (result == AldaTorError.NO_ERROR) {
            CloudMetaDataStopParam stopParam = mRecoveryStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
            if (stopParam != null) {
                result = stopParam.getAldaTorError();
                AldaTorLog.info(TAG, LOG_TAG_AFTER_TRANSFER_STOP + result);
                AldaTorLog.info(TAG, "recovery stopped, before downloadBatchMetaDataSync");
            } else {
                AldaTorLog.info(TAG, "performBatchDownload module = " + module + LOG_TAG_ZONE + zone
                        + LOG_TAG_REQUEST_SOURCE + requestSource + LOG_TAG_DATA_TYPE + cloudDataType + ", sysVersion = "
                        + sysVersion + LOG_TAG_RECORD_TYPE_VERSION + recordTypeVersion);
                // The tag defaults to true when nothing is stored. A key stays in full mode until
                // completeRecovery records that no more data remains.
                boolean isFullRecovery = this.getFullRecoveryTag(cloudDataType, module, zone);
                AldaTorLog.info(TAG, "isFullRecovery = " + isFullRecovery);
                CloudBaseResponse<CloudRecoveryResponseData> downloadBatchResponse =
                        CloudMetaDataRepository.getInstance().downloadBatchMetaDataSync(
                                module, zone, requestSource, cloudDataType, sysVersion, isFullRecovery
                                , recordTypeVersion);
                CloudRecoveryResponseData recoveryResponseData;
                boolean isSuccess = this.isResponseSuccess(downloadBatchResponse);
                if (isSuccess) {
                    recoveryResponseData = downloadBatchResponse.data;
                } else {
                    CloudMetaDataStopParam downloadStopParam =
                            mRecoveryStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
                    recoveryResponseData = null;
                    // As in backup, a pending stop makes its error the result of a failed
                    // download.
                    if (downloadStopParam != null) {
                        result = downloadStopParam.getAldaTorError();
                        AldaTorLog.info(TAG, LOG_TAG_AFTER_TRANSFER_STOP + result);
                        AldaTorLog.info(TAG, "recovery stopped, network cancelled"
                                + ", code = " + downloadBatchResponse.code + ", errMsg = " + downloadBatchResponse.errmsg);
                    } else {
                        result = getError(TYPE.RECOVERY, downloadBatchResponse);
                    }
                }
                if (result != AldaTorError.NO_ERROR) {
                    AldaTorLog.info(TAG, "performBatchDownload failed, result = " + result);
                } else {
                    result = adapter.saveBatchResponseData(recoveryResponseData);
                    if (result != AldaTorError.NO_ERROR) {
                        AldaTorLog.info(TAG, "saveBatchResponseData failed, result = " + result);
                    } else {
                        CloudMetaDataStopParam saveStopParam =
                                mRecoveryStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
                        if (saveStopParam != null) {
                            result = saveStopParam.getAldaTorError();
                            AldaTorLog.info(TAG, LOG_TAG_AFTER_TRANSFER_STOP + result);
                            AldaTorLog.info(TAG, "recovery stopped, before loop end");
                        } else if (null != recoveryResponseData) {
                            hasMoreData = this.hasMoreDownloadData(recoveryResponseData);
                            // 保存是否还有数据的标识，供completeRecovery使用
                            mHasMoreDataMap.put(Utils.getKey(cloudDataType, module, zone), hasMoreData);
                            // 保存服务器下发的sysVersion，供completeRecovery保存并上报
                            mSysVersionMap.put(Utils.getKey(cloudDataType, module, zone), recoveryResponseData.getSysVersion());
                            totalCount = recoveryResponseData.getTotalCount();
                            remainderCount = recoveryResponseData.getRemainderCount();
                            AldaTorLog.info(TAG, String.format("module = %s, zone = %s, hasMoreData = %b, mSysVersion = %s"
                                    + ", totalCount = %s, remainCount = %s",
                                    module, zone, hasMoreData, mSysVersionMap.get(Utils.getKey(cloudDataType, module, zone)), totalCount, remainderCount));
                        }
                    }
                }
            }
        }
        // Failure clears the running flag here, so completeRecovery is not required after an
        // error.
        if (result != AldaTorError.NO_ERROR) {
            AldaTorLog.info(TAG, "onError, result = " + result);
            mStopLock.lock();
            CloudMetaDataStopParam cloudMetaDataStopParam = mRecoveryStoppedMap.get(Utils.getKey(cloudDataType, module, zone));
            if (cloudMetaDataStopParam != null) {
                // 清除停止标记，并以停止原因作为结果
                mRecoveryStoppedMap.remove(Utils.getKey(cloudDataType, module, zone));
                AldaTorLog.info(TAG, "recovery stopped reset status, result = " + result);
                result = cloudMetaDataStopParam.getAldaTorError();
                AldaTorLog.info(TAG, "after transfer to stop, result = " + result);
            }
            // 重置sysVersion，mHasMoreDataMap无需重置
            mSysVersionMap.put(Utils.getKey(cloudDataType, module, zone), DEFAULT_SYS_VERSION);
            mRecoveryRunningMap.remove(Utils.getKey(cloudDataType, module, zone));
            mStopLock.unlock();
            adapter.onError(result);
            CloudMetaDataTrack.onRecoveryImplError(module, METHOD_NAME_START_RECOVERY,
                    result.getInnerErrorCode(), result.getErrorMsg());
        } else {
            // Success leaves the running flag and any later stop entry for completeRecovery to
            // clear.
            AldaTorLog.info(TAG, String.format("onRecoverySuccess, cloudDataType = "
                    + "%s, module = %s, zone = %s", cloudDataType, module, zone));
            adapter.onSuccess(hasMoreData, totalCount, remainderCount);
            // after success
            adapter.afterSuccess(METHOD_NAME_START_RECOVERY,
                    mSysVersionMap.get(Utils.getKey(cloudDataType, module, zone)) != null ?
                            mSysVersionMap.get(Utils.getKey(cloudDataType, module, zone)) : 0, hasMoreData, totalCount, remainderCount);
        }
    }

    @Override
    public void stopAllBackup(int stopReason, int stopCode) {
        mStopLock.lock();
        // With nothing running, nothing is recorded, so a backup started afterwards is not
        // affected.
        if (mBackupRunningMap.size() == 0) {
            AldaTorLog.info(TAG, "stopAllBackup, No backup is running");
            mStopLock.unlock();
            return;
        }
        for (String key : mBackupRunningMap.keySet()) {
            mBackupStoppedMap.put(key, getStopParam(stopReason, stopCode, true));
            AldaTorLog.info(TAG, "stopAllBackup, key = " + key);
            CloudMetaDataRepository.getInstance().stopUpload(key, stopReason, stopCode);
        }
        mStopLock.unlock();
    }

    @Override
    public void stopAllBackupAndRecovery(int stopReason, int stopCode) {
        AldaTorLog.info(TAG, "stopAllBackupAndRecovery");
        // Backups are stopped before recoveries. Each call takes mStopLock on its own, so a run
        // can finish between the two calls.
        this.stopAllBackup(stopReason, stopCode);
        this.stopAllRecovery(stopReason, stopCode);
    }

    @Override
    public void stopAllRecovery(int stopReason, int stopCode) {
        mStopLock.lock();
        if (mRecoveryRunningMap.size() == 0) {
            AldaTorLog.info(TAG, "stopAllRecovery, No recovery is running");
            mStopLock.unlock();
            return;
        }
        for (String key : mRecoveryRunningMap.keySet()) {
            mRecoveryStoppedMap.put(key, getStopParam(stopReason, stopCode, false));
            AldaTorLog.info(TAG, "stopAllRecovery, key = " + key);
            CloudMetaDataRepository.getInstance().stopDownload(key, stopReason, stopCode);
        }
        mStopLock.unlock();
    }

    @Override
    public void stopBackup(CloudDataType cloudDataType, String module, String zone, int stopReason, int stopCode) {
        if (null == cloudDataType || TextUtils.isEmpty(module) || TextUtils.isEmpty(zone)) {
            return;
        }
        mStopLock.lock();
        if (mBackupRunningMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
            mBackupStoppedMap.put(Utils.getKey(cloudDataType, module, zone), getStopParam(stopReason, stopCode, true));
            AldaTorLog.info(TAG, "stopBackup, cloudDataType = " + cloudDataType.getType() + ", module = " + module + ", zone = " + zone);
            mStopLock.unlock();
            CloudMetaDataRepository.getInstance().stopUpload(Utils.getKey(cloudDataType, module, zone), stopReason, stopCode);
        } else {
            AldaTorLog.info(TAG, "No specified backup is running, cloudDataType = " + cloudDataType.getType() + ", module = " + module + ", zone = " + zone);
            mStopLock.unlock();
        }
    }

    @Override
    public void stopBackupByDataType(CloudDataType cloudDataType, int stopReason, int stopCode) {
        if (null == cloudDataType) {
            return;
        }
        mStopLock.lock();
        if (mBackupRunningMap.size() == 0) {
            AldaTorLog.info(TAG, "stopBackupByDataType, No backup is running, cloudDataType = " + cloudDataType.getType());
            mStopLock.unlock();
            return;
        }
        boolean hasSpecifiedBackup = false;
        for (String key : mBackupRunningMap.keySet()) {
            // Matches running keys whose text begins with the type string.
            if (key.startsWith(cloudDataType.getType())) {
                mBackupStoppedMap.put(key, getStopParam(stopReason, stopCode, true));
                AldaTorLog.info(TAG, "stopBackupByDataType, cloudDataType = " + cloudDataType.getType());
                CloudMetaDataRepository.getInstance().stopUpload(key, stopReason, stopCode);
                hasSpecifiedBackup = true;
            }
        }
        if (!hasSpecifiedBackup) {
            AldaTorLog.info(TAG, "stopBackupByDataType, No specified backup is running, cloudDataType = " + cloudDataType.getType());
        }
        mStopLock.unlock();
    }

    @Override
    public void stopBackupByModule(CloudDataType cloudDataType, String module, int stopReason, int stopCode) {
        if (null == cloudDataType || TextUtils.isEmpty(module)) {
            return;
        }
        mStopLock.lock();
        if (mBackupRunningMap.size() == 0) {
            AldaTorLog.info(TAG, "stopBackupByModule, No backup is running, cloudDataType = " + cloudDataType.getType() + ", module = " + module);
            mStopLock.unlock();
            return;
        }
        boolean hasSpecifiedBackup = false;
        for (String key : mBackupRunningMap.keySet()) {
            // Matches running keys whose text begins with the data type and module key.
            if (key.startsWith(Utils.getKey(cloudDataType, module))) {
                mBackupStoppedMap.put(key, getStopParam(stopReason, stopCode, true));
                AldaTorLog.info(TAG, "stopBackupByModule, cloudDataType = " + cloudDataType.getType() + ", module = " + module);
                CloudMetaDataRepository.getInstance().stopUpload(key, stopReason, stopCode);
                hasSpecifiedBackup = true;
            }
        }
        if (!hasSpecifiedBackup) {
            AldaTorLog.info(TAG, "stopBackupByModule, No specified backup is running, cloudDataType = " + cloudDataType.getType() + ", module = " + module);
        }
        mStopLock.unlock();
    }

    @Override
    public void stopRecovery(CloudDataType cloudDataType, String module, String zone, int stopReason, int stopCode) {
        if (null == cloudDataType || TextUtils.isEmpty(module) || TextUtils.isEmpty(zone)) {
            return;
        }
        mStopLock.lock();
        if (mRecoveryRunningMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
            mRecoveryStoppedMap.put(Utils.getKey(cloudDataType, module, zone), getStopParam(stopReason, stopCode, false));
            AldaTorLog.info(TAG, "stopRecovery, cloudDataType = " + cloudDataType.getType() + ", module = " + module + ", zone = " + zone);
            mStopLock.unlock();
            CloudMetaDataRepository.getInstance().stopDownload(Utils.getKey(cloudDataType, module, zone), stopReason, stopCode);
        } else {
            AldaTorLog.info(TAG, "No specified recovery is running, cloudDataType = " + cloudDataType.getType() + ", module = " + module + ", zone = " + zone);
            mStopLock.unlock();
        }
    }

    @Override
    public void stopRecoveryByDataType(CloudDataType cloudDataType, int stopReason, int stopCode) {
        if (null == cloudDataType) {
            return;
        }
        mStopLock.lock();
        if (mRecoveryRunningMap.size() == 0) {
            AldaTorLog.info(TAG, "stopRecoveryByDataType, No recovery is running, cloudDataType = " + cloudDataType.getType());
            mStopLock.unlock();
            return;
        }
        boolean hasSpecifiedRecovery = false;
        for (String key : mRecoveryRunningMap.keySet()) {
            // Same prefix rule as stopBackupByDataType, applied to running recoveries.
            if (key.startsWith(cloudDataType.getType())) {
                mRecoveryStoppedMap.put(key, getStopParam(stopReason, stopCode, false));
                AldaTorLog.info(TAG, "stopRecoveryByDataType, cloudDataType = " + cloudDataType.getType());
                CloudMetaDataRepository.getInstance().stopDownload(key, stopReason, stopCode);
                hasSpecifiedRecovery = true;
            }
        }
        if (!hasSpecifiedRecovery) {
            AldaTorLog.info(TAG, "stopRecoveryByDataType, No specified recovery is running, cloudDataType = " + cloudDataType.getType());
        }
        mStopLock.unlock();
    }

    @Override
    public void stopRecoveryByModule(CloudDataType cloudDataType, String module, int stopReason, int stopCode) {
        if (null == cloudDataType || TextUtils.isEmpty(module)) {
            return;
        }
        mStopLock.lock();
        if (mRecoveryRunningMap.size() == 0) {
            AldaTorLog.info(TAG, "stopRecoveryByModule, No recovery is running, cloudDataType = " + cloudDataType.getType() + ", module = " + module);
            mStopLock.unlock();
            return;
        }
        boolean hasSpecifiedRecovery = false;
        for (String key : mRecoveryRunningMap.keySet()) {
            // Same prefix rule as stopBackupByModule, applied to running recoveries.
            if (key.startsWith(Utils.getKey(cloudDataType, module))) {
                mRecoveryStoppedMap.put(key, getStopParam(stopReason, stopCode, false));
                AldaTorLog.info(TAG, "stopRecoveryByModule, cloudDataType = " + cloudDataType.getType() + ", module = " + module);
                CloudMetaDataRepository.getInstance().stopDownload(key, stopReason, stopCode);
                hasSpecifiedRecovery = true;
            }
        }
        if (!hasSpecifiedRecovery) {
            AldaTorLog.info(TAG, "stopRecoveryByModule, No specified recovery is running, cloudDataType = " + cloudDataType.getType() + ", module = " + module);
        }
        mStopLock.unlock();
    }

    /**
     * getError builds the error for a failed response. For example, a failed upload whose code
     * equals the network error code gives ERROR_BACKUP_NETWORK_EXCEPTION, and any other code gives
     * ERROR_BACKUP_RESPONSE.
     */
    private <T> AldaTorError getError(TYPE type, CloudBaseResponse<T> resultResponse) {
        AldaTorError error;
        if (type == TYPE.BACKUP) {
            error = AldaTorError.ERROR_BACKUP_RESPONSE;
            if (resultResponse.code == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {  // network error
                error = AldaTorError.ERROR_BACKUP_NETWORK_EXCEPTION;
            }

        } else if (type == TYPE.RECOVERY) {
            error = AldaTorError.ERROR_RECOVERY_RESPONSE;
            if (resultResponse.code == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {
                error = AldaTorError.ERROR_RECOVERY_NETWORK_EXCEPTION;
            }
        } else if (type == TYPE.GET_SERVER_COUNT) {
            error = AldaTorError.ERROR_GET_SERVER_COUNT;
            if (resultResponse.code == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {
                error = AldaTorError.ERROR_GET_SERVER_COUNT_NETWORK_EXCEPTION;
            }
        } else {
            error = AldaTorError.ERROR_OTHER;
        }
        // Fills the chosen error with the response code and message and attaches the server
        // response info.
        error = AldaTorError.createByFormat(error, String.valueOf(resultResponse.code), resultResponse.errmsg);
        AldaTorError.setServerRspInfo(error, resultResponse);
        return error;
    }

    private boolean hasMoreDownloadData(final CloudRecoveryResponseData recoveryResponseData) {
        if (null == recoveryResponseData) {
            return false;
        }
        return recoveryResponseData.isHasMore();
    }

    /**
     * Only HTTP-style code 200 counts as success. A null response counts as failure.
     */
    private <T> boolean isResponseSuccess(CloudBaseResponse<T> resultResponse) {
        if (null == resultResponse) {
            return false;
        }
        return resultResponse.code == 200;
    }

    /**
     * getStopParam maps a stop request to its error. For example, stopReason 2 on a backup gives
     * ERROR_BACKUP_STOPPED_LIMIT, and any other reason gives the manual stop error. stopCode is
     * always attached.
     */
    private CloudMetaDataStopParam getStopParam(int stopReason, int stopCode, boolean isBackup) {
        AldaTorError error;
        if (isBackup) {
            if (stopReason == 2) {
                error = AldaTorError.ERROR_BACKUP_STOPPED_LIMIT;
            } else {
                error = AldaTorError.ERROR_BACKUP_STOPPED_MANUAL; // 默认用户主观取消
            }
        } else {
            if (stopReason == 2) {
                error = AldaTorError.ERROR_RECOVERY_STOPPED_LIMIT;
            } else {
                error = AldaTorError.ERROR_RECOVERY_STOPPED_MANUAL; // 默认用户主观取消
            }
        }
        CloudMetaDataStopParam stopParam = new CloudMetaDataStopParam();
        stopParam.setAldaTorError(AldaTorError.create(error, stopCode));
        AldaTorLog.info(TAG, "getStopParam, " + stopParam);
        return stopParam;
    }

    private void setSysVersion(String module, String zone, long sysVersion, CloudDataType cloudDataType) {
        // Empty module or zone writes nothing, so clearSysVersion and completeRecovery leave the
        // store unchanged in that case.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(zone)) {
            return;
        }
        CloudSpStore.putLong(KEY_SYS_VERSION_PREFIX + Utils.getKey(module, zone), sysVersion, cloudDataType);
    }

    private long getSysVersion(String module, String zone, CloudDataType cloudDataType) {
        // Returns 0 when nothing is stored, which startRecovery treats as a first recovery.
        return CloudSpStore.getLong(KEY_SYS_VERSION_PREFIX + Utils.getKey(module, zone), INIT_SYS_VERSION, cloudDataType);
    }

    private boolean getFullRecoveryTag(CloudDataType cloudDataType, String module, String zone) {
        AldaTorLog.info(TAG, String.format("getFullRecoveryTag, cloudDataType = %s, module ="
                + " %s, zone = %s", cloudDataType, module, zone));
        // Defaults to true, so a key with no stored tag downloads in full mode.
        return CloudSpStore.getBoolean(KEY_FULL_RECOVERY_TAG_PREFIX + Utils.getKey(module, zone), true, cloudDataType);
    }

    private void setFullRecoveryTag(CloudDataType cloudDataType, String module, String zone, boolean isFullRecovery) {
        CloudSpStore.putBoolean(KEY_FULL_RECOVERY_TAG_PREFIX + Utils.getKey(module, zone), isFullRecovery, cloudDataType);
    }

    private void removeFullRecoveryIfNeeded(final CloudDataType cloudDataType, final String module,
                                            final String zone, final boolean hasMoreData) {
        AldaTorLog.info(TAG, String.format("removeFullRecoveryIfNeeded, cloudDataType = "
                        + "%s, module = %s, zone = %s, hasMoreData = %s",
                cloudDataType, module, zone, hasMoreData));
        if (!hasMoreData) {
            // 数据已全部恢复，清除全量恢复标记
            this.setFullRecoveryTag(cloudDataType, module, zone, false);
        }
    }

    /**
     * The report result is only logged. A failed report does not change the stored version or the
     * outcome of completeRecovery.
     */
    private void reportSysVersion(String module, String zone, CloudDataType cloudDataType, long sysVersion, long bizTotalCount) {
        CloudBaseResponse<String> baseResponse =
                CloudMetaDataRepository.getInstance().reportMetaDataSysVersion(module, zone,
                        cloudDataType, sysVersion, bizTotalCount);
        AldaTorLog.info(TAG, "reportSysVersion, response = " + baseResponse.toString());
    }

    private void setFullRecoveryIfNeeded(final CloudDataType cloudDataType, final String module,
                                         final String zone, final long sysVersion) {
        AldaTorLog.info(TAG, String.format("setFullRecoveryIfNeeded, cloudDataType = "
                        + "%s, module = %s, zone = %s, sysVersion = %s",
                cloudDataType, module, zone, sysVersion));
        // The tag is set only at version 0. Any other version keeps the stored tag, which defaults
        // to true until completeRecovery clears it.
        if (sysVersion == INIT_SYS_VERSION) {
            this.setFullRecoveryTag(cloudDataType, module, zone, true);
        }
    }
}
