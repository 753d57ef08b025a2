package com.heytap.cloudkit.libsync.ext;


import aldator.log.AldaTorLog;

import app.cloudtrack.CloudTrackManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import track.TrackLogger;

import account.AccountAgent2;
import account.AccountInfo;
import account.AccountManager;

import appcontext.ContextProvider;

import com.heytap.aldator.libcommon.config.CloudConfig;
import com.heytap.aldator.libcommon.config.CloudEnv;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;
import com.heytap.cloudkit.libsync.cloudswitch.CloudSwitchManager;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncState;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncSwitchObserver;
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetLastSyncTimeResult;
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncStateResult;
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncSwitchResult;
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchState;
import com.heytap.cloudkit.libsync.cloudswitch.report.CloudSwitchReportManager;
import com.heytap.cloudkit.libsync.helper.CloudClearDataHelper;
import com.heytap.cloudkit.libsync.io.CalraDexFileListener;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.CalraDexManager;
import com.heytap.cloudkit.libsync.io.report.CalraDexTrack;
import com.heytap.cloudkit.libsync.metadata.helper.CloudBackupRequestSource;
import com.heytap.cloudkit.libsync.metadata.helper.CloudGetMetaDataServerCountRequestSource;
import com.heytap.cloudkit.libsync.metadata.helper.CloudRecoveryRequestSource;
import com.heytap.cloudkit.libsync.metadata.helper.MetaDataFileHelper;
import com.heytap.cloudkit.libsync.metadata.helper.Utils;
import com.heytap.cloudkit.libsync.metadata.track.CloudMetaDataTrack;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.cloudkit.libsync.push.CloudPushMessage;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;
import com.heytap.cloudkit.libsync.service.CloudMetaDataServerCount;
import com.heytap.cloudkit.libsync.service.CloudSpaceInfo;
import com.heytap.cloudkit.libsync.service.CloudSyncService;
import com.heytap.cloudkit.libsync.service.ICloudBackupMetaDataInterface;
import com.heytap.cloudkit.libsync.service.ICalraDexFileInterface;
import com.heytap.cloudkit.libsync.service.ICloudRecoveryMetaDataInterface;
import com.heytap.cloudkit.libsync.service.ICloudSpaceInfoInterface;
import com.heytap.cloudkit.libsync.service.ICloudSyncInterface;
import com.heytap.cloudkit.libsync.space.CloudInfoQueryUtil;

import request.EnableRequestStore;

import userstate.UserStateStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import util.ExtensionInstaller;
import util.GsonJsonParser;
import util.HostEvictListener;
import utils.LocationReportData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. Its mutable state (binder, pid, starting
 * flag, callback maps) is shared by every caller thread. Only the bind handshake is guarded by the
 * object monitor, and the two metadata locks guard only the check-and-register step of a new
 * backup or recovery request.
 */
public class CloudSyncManager {
    // 服务的action
    private static final String ACTION_SERVICE = "com.heytap.cloudkit.libsync.service";

    private static final String TAG = "CloudSyncManager";

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile CloudSyncManager sINSTANCE;

    /**
     * Process id reported by the service in onServiceConnected. It is used only by
     * stopCloudSyncService(true) to kill that process; the value 0 means no connection has
     * reported a pid yet, so no kill is attempted.
     */
    private int mServicePid = 0;
    /**
     * Set by init from the process declared for CloudSyncService, then sent to the service through
     * initCloud on each connection; it also decides in init which process is treated as the sync
     * process.
     */
    private String serviceProcessName = null;
    /**
     * Guarded by object. It becomes true only after bindService has returned true and is reset by
     * notifyService or stopCloudSyncService, so that concurrent callers wait for the pending
     * connection instead of issuing a second bindService.
     */
    private boolean isServiceStarting = false;

    /**
     * Static count of bindService calls, incremented even when the call fails and reset only by
     * stopCloudSyncService. Because the limit is checked before the increment, counts 0 through 10
     * are allowed, giving 11 bind attempts; at a count of 11 every later bind is refused.
     */
    private static int sRebindCount = 0;
    // 最大绑定次数
    private static final int REBIND_MAX_COUNT = 10;

    /**
     * Null until onServiceConnected stores the binder and null again after a disconnect or stop.
     * Most methods read it without holding the monitor, so they must tolerate it turning null
     * between their check and their use.
     */
    @Nullable
    private ICloudSyncInterface mCloudSyncService = null;
    /**
     * Monitor for the bind handshake: bindCloudSyncServiceIfNeed waits on it and notifyService
     * wakes all waiters. isServiceStarting and the rebind counter are changed only while holding
     * it.
     */
    private Object object = new Object();

    /**
     * Copied from UserStateStore only in startCloudSyncService. Until that method runs it stays
     * false, and later changes in the store are not seen until it is called again.
     */
    private boolean serverShutdownSyncService = false;

    /**
     * 获取服务端云空间的回调监听器
     */
    private ICloudSpaceInterface mCloudInfoListener = null;
    // 文件上传下载IO回调map
    private final Map<String, CalraDexFileListener> mCalraDexFileListenerMap = new ConcurrentHashMap<>();

    // 元数据备份锁
    private final ReentrantLock mMetaDataBackupLock = new ReentrantLock();
    // 元数据恢复锁
    private final ReentrantLock mMetaDataRecoveryLock = new ReentrantLock();
    // 元数据备份代理 key由cloudDataType、module和zone组合而成，每个请求会增加一个key_value,备份请求返回需要移除当前key和value
    private final Map<String, ICloudBackupMetaData> mBackupMetaDataDelegateMap = new ConcurrentHashMap<>();
    // 元数据恢复代理 key由cloudDataType、module和zone组合而成，每个请求会增加一个key_value,恢复数据请求返回需要移除当前key和value
    private final Map<String, ICloudRecoveryMetaData> mRecoveryMetaDataDelegateMap = new ConcurrentHashMap<>();

    // 服务连接对象
    private ServiceConnection mServiceConn = new ServiceConnection() {

        // Runs on the thread Android uses for connection callbacks. It stores the binder, drops
        // callback entries from any earlier connection, optionally uploads logs and switch
        // reports, then initialises the remote side; notifyService always runs last so callers
        // blocked in bindCloudSyncServiceIfNeed wake up and read the new field.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The AIDL asInterface helper returns null for a null binder, which is handled below.
            mCloudSyncService = ICloudSyncInterface.Stub.asInterface(service);

            // Entries left from an earlier connection can no longer receive replies, since their
            // remote requests belonged to the previous binder, so the maps are emptied before any
            // new request can register.
            mCalraDexFileListenerMap.clear();
            mBackupMetaDataDelegateMap.clear();
            mRecoveryMetaDataDelegateMap.clear();

            // Log upload and the unsynced-switch report run only when requests are enabled,
            // matching the flag also passed to the service as an intent extra.
            if (EnableRequestStore.isEnableRequest()) {
                AldaTorLog.checkUpload();
                CloudSwitchReportManager.getInstance().reportUnSyncSwitch();
            }
            // With no binder the waiters are still woken; they see a null field and
            // bindCloudSyncServiceIfNeed returns false.
            if (mCloudSyncService == null) {
                notifyService();
                return;
            }
            try {
                // A failure of either remote call is only logged; the binder stays stored, so
                // later requests still go to the service.
                mServicePid = mCloudSyncService.getProcessId();
                String appId = ContextProvider.getAppId();
                mCloudSyncService.initCloud(serviceProcessName, appId);
            } catch (Exception e) {
                AldaTorLog.error(TAG, "onServiceConnected Exception:" + e.getMessage());
            } finally {
                // finally guarantees the wake-up even when getProcessId or initCloud throws,
                // otherwise waiters would sleep until their 20-second timeout.
                notifyService();
            }
        }

        // Called when the service process dies. The binder and all pending callbacks are dropped,
        // and notifyService clears isServiceStarting so the next request may call bindService
        // again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            disconnectRemoteService();
            notifyService();
        }
    };

    /**
     * 获取服务端云空间的回调
     */
    private final ICloudSpaceInfoInterface mCloudInfoCallback = new ICloudSpaceInfoInterface.Stub() {
        // Forwards space info only while mCloudInfoListener is non-null; otherwise the result is
        // discarded.
        @Override
        public void onResult(CloudSpaceInfo spaceInfo) throws RemoteException {
            if (mCloudInfoListener != null) {
                mCloudInfoListener.onResult(spaceInfo);
            }
        }
    };

    // 元数据备份回调
    private final ICloudBackupMetaDataInterface.Stub mBackupMetaDataCallback = new ICloudBackupMetaDataInterface.Stub() {
        // Backup failure reply from the service. After logging to tracking it deletes the request
        // and response files for the key, removes the map entry and only then calls the caller's
        // delegate, so the delegate may start a new backup for the same key without hitting
        // ERROR_BACKUP_MANAGER_ALREADY_RUNNING.
        @Override
        public void onError(String module, String zone, @NonNull AldaTorError error, @NonNull CloudDataType cloudDataType) throws RemoteException {
            CloudMetaDataTrack.onBackupCallbackServiceError("CloudSyncManager.onError",
                    error.getInnerErrorCode(), error.getErrorMsg());
            // The key is built by Utils.getKey from data type, module and zone, exactly as
            // startBackupMetaData built it; a reply with no matching entry (for example after a
            // disconnect cleared the map) is only logged.
            if (mBackupMetaDataDelegateMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
                AldaTorLog.info(TAG, "before mBackupMetaDataDelegate onError, module = " + module + ", zone = "
                        + zone + ", error = " + error + ", cloudDataType = " + cloudDataType);
                deleteFileAfterBackup(cloudDataType, module, zone);
                // The entry is looked up again because the map can be cleared concurrently after
                // the first check; a null here is logged instead of being called.
                ICloudBackupMetaData backupMetaData = mBackupMetaDataDelegateMap.get(Utils.getKey(cloudDataType,
                        module, zone));
                mBackupMetaDataDelegateMap.remove(Utils.getKey(cloudDataType, module, zone));
                if (backupMetaData != null) {
                    backupMetaData.onError(cloudDataType, error);
                } else {
                    AldaTorLog.info(TAG, "backup onError, delegate is null");
                }
            } else {
                AldaTorLog.info(TAG, "backup onError, BackupMetaDataDelegateMap.get() is null");
            }
        }

        // Backup success reply: the service returns a file URI rather than the records, so the
        // per-record results are read from that file before the files are deleted and the delegate
        // receives both lists.
        @Override
        public void onSuccess(String module, String zone, String backupResponseFileUri,
                              @NonNull CloudDataType cloudDataType) throws RemoteException {
            CloudMetaDataTrack.startBackupMetaDataCallbackService(
                    "CloudSyncManager.mBackupMetaDataCallback.OnSuccess", backupResponseFileUri, cloudDataType.getType());
            if (mBackupMetaDataDelegateMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
                AldaTorLog.info(TAG, String.format("before mBackupMetaDataDelegate onSuccess, module: %s, zone: %s, fileUri: %s, cloudDataType: %s",
                        module, zone, backupResponseFileUri, cloudDataType));
                List<CloudBackupResponseRecord> successRecordList = new ArrayList<>();
                List<CloudBackupResponseError> errorRecordList = new ArrayList<>();
                // Fills successRecordList with accepted records and errorRecordList with rejected
                // ones from the response file; a success reply can therefore still carry
                // per-record errors.
                MetaDataFileHelper.loadBackupResponseFromFile(successRecordList, errorRecordList, backupResponseFileUri);
                AldaTorLog.info(TAG, String.format("backup result success data size = %s, error data size = %s",
                        successRecordList.size(), errorRecordList.size()));
                CloudMetaDataTrack.startBackupMetaDataSuccessData("CloudSyncManager.mBackupMetaDataCallback.OnSuccess",
                        successRecordList, backupResponseFileUri, cloudDataType.getType());
                CloudMetaDataTrack.startBackupMetaDataErrorData("CloudSyncManager.mBackupMetaDataCallback.OnSuccess",
                        errorRecordList, backupResponseFileUri, cloudDataType.getType());
                // The delete must follow the load above, because both lists are read from the
                // response file this call removes.
                deleteFileAfterBackup(cloudDataType, module, zone);
                ICloudBackupMetaData backupMetaData = mBackupMetaDataDelegateMap.get(Utils.getKey(cloudDataType,
                        module, zone));
                mBackupMetaDataDelegateMap.remove(Utils.getKey(cloudDataType, module, zone));
                if (backupMetaData != null) {
                    backupMetaData.onSuccess(cloudDataType, successRecordList, errorRecordList);
                } else {
                    AldaTorLog.info(TAG, "backup onSuccess, delegate is null");
                }
            } else {
                AldaTorLog.info(TAG, "backup onSuccess, BackupMetaDataDelegateMap.get() is null");
            }
        }
    };

    // 元数据恢复回调
    private final ICloudRecoveryMetaDataInterface.Stub mRecoveryMetaDataCallback = new ICloudRecoveryMetaDataInterface.Stub() {
        // Recovery failure reply, handled like backup failure except that only the remote response
        // file is deleted; the entry is removed before the delegate runs so a retry for the same
        // key is accepted.
        @Override
        public void onError(String module, String zone, @NonNull AldaTorError error, @NonNull CloudDataType cloudDataType) throws RemoteException {
            CloudMetaDataTrack.onRecoveryCallbackServiceError("CloudSyncManager.onError",
                    error.getInnerErrorCode(), error.getErrorMsg());
            if (mRecoveryMetaDataDelegateMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
                AldaTorLog.info(TAG, "before mRecoveryMetaDataDelegate onError, module = " + module + ", zone = "
                        + zone + ", error = " + error + ", cloudDataType = " + cloudDataType);
                deleteFileAfterRecovery(cloudDataType, module, zone);
                ICloudRecoveryMetaData recoveryMetaData = mRecoveryMetaDataDelegateMap.get(Utils.getKey(cloudDataType,
                        module, zone));
                mRecoveryMetaDataDelegateMap.remove(Utils.getKey(cloudDataType, module, zone));
                if (recoveryMetaData != null) {
                    recoveryMetaData.onError(cloudDataType, error);
                } else {
                    AldaTorLog.info(TAG, "recovery onError, delegate is null");
                }
            } else {
                AldaTorLog.info(TAG, "recovery onError, RecoveryMetaDataDelegateMap.get() is null");
            }
        }

        // Recovery success reply. hasMoreData, totalCount and remainCount are passed through
        // unchanged; the entry is removed first, so a caller that sees hasMoreData true can
        // immediately call startRecoveryMetaData again for the next batch.
        @Override
        public void onSuccess(String module, String zone, String recoveryResponseFileUri, @NonNull CloudDataType cloudDataType,
                              boolean hasMoreData, long totalCount, long remainCount) throws RemoteException {
            CloudMetaDataTrack.startRecoveryMetaDataCallbackService("CloudSyncManager.mRecoveryMetaDataCallback.OnSuccess",
                    recoveryResponseFileUri, cloudDataType.getType(), hasMoreData, totalCount, remainCount);
            if (mRecoveryMetaDataDelegateMap.get(Utils.getKey(cloudDataType, module, zone)) != null) {
                AldaTorLog.info(TAG, String.format("before mRecoveryMetaDataDelegate onSuccess, module: %s, zone: %s, fileUri: %s, cloudDataType: %s, hasMoreData: %b, totalCount: %s, remainCount: %s",
                        module, zone, recoveryResponseFileUri, cloudDataType, hasMoreData, totalCount, remainCount));
                List<CloudMetaDataRecord> recordList = new ArrayList<>();
                // The downloaded records are read from the response file named by the URI, not
                // sent across the binder.
                MetaDataFileHelper.loadRecoveryResponseFromFile(recordList, recoveryResponseFileUri);
                AldaTorLog.info(TAG, "recovery result data size = " + recordList.size());
                CloudMetaDataTrack.startRecoveryMetaDataResponseData("CloudSyncManager.mRecoveryMetaDataCallback.OnSuccess",
                        cloudDataType.getType(), recordList, recoveryResponseFileUri);
                // Deleted only after loading, since recordList is built from this file.
                deleteFileAfterRecovery(cloudDataType, module, zone);
                ICloudRecoveryMetaData recoveryMetaData = mRecoveryMetaDataDelegateMap.get(Utils.getKey(cloudDataType,
                        module, zone));
                mRecoveryMetaDataDelegateMap.remove(Utils.getKey(cloudDataType, module, zone));
                if (recoveryMetaData != null) {
                    recoveryMetaData.onSuccess(cloudDataType, recordList, hasMoreData, totalCount, remainCount);
                } else {
                    AldaTorLog.info(TAG, "recovery onSuccess, delegate is null");
                }
            } else {
                AldaTorLog.info(TAG, "recovery onSuccess, RecoveryMetaDataDelegateMap.get() is null");
            }
        }
    };

    /**
     * Transfer callbacks from the service, matched to caller listeners through the requestId that
     * transferFile registered in mCalraDexFileListenerMap.
     */
    private final ICalraDexFileInterface.Stub calraDexFileInterface = new ICalraDexFileInterface.Stub() {
        // Final result of one transfer. The listener is called first and then removed, so a later
        // onProgress for the same id finds nothing; when no listener is registered the event is
        // only logged.
        @Override
        public void onFinish(String requestId, CalraDexFile calraDexFile, CloudDataType cloudDataType,
                             AldaTorError aldaTorError) throws RemoteException {
            CalraDexTrack.serviceFinishTransferFile(calraDexFile, cloudDataType, aldaTorError);
            CalraDexFileListener calraDexFileListener = mCalraDexFileListenerMap.get(requestId);
            AldaTorLog.info(TAG, "calraDex onFinish calraDexFileListener:" + calraDexFileListener + ","
                    + "aldaTorError:" + aldaTorError + ", requestId:" + requestId + " "
                    + CalraDexLogger.getPrintLog(calraDexFile));
            if (calraDexFileListener != null) {
                calraDexFileListener.onFinish(calraDexFile, cloudDataType, aldaTorError);
                mCalraDexFileListenerMap.remove(requestId);
            }
        }

        // Progress events leave the map entry in place; only onFinish, a failed transferFile call
        // or a disconnect removes it.
        @Override
        public void onProgress(String requestId, CalraDexFile calraDexFile, CloudDataType cloudDataType, double progress) throws RemoteException {
            AldaTorLog.debug(TAG, "onProgress requestId:" + requestId + " progress:" + progress + ", " +
                    CalraDexLogger.getPrintLog(calraDexFile));
            CalraDexFileListener calraDexFileListener = mCalraDexFileListenerMap.get(requestId);
            if (calraDexFileListener != null) {
                calraDexFileListener.onProgress(calraDexFile, cloudDataType, progress);
            }
        }
    };

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private CloudSyncManager() {
    }

    /**
     * Clears the binder and every pending callback; it does not touch isServiceStarting or wake
     * waiters, so callers that need that also call notifyService.
     */
    private void disconnectRemoteService() {
        mCloudSyncService = null;
        mCalraDexFileListenerMap.clear();
        mBackupMetaDataDelegateMap.clear();
        mRecoveryMetaDataDelegateMap.clear();
    }

    /**
     * Hash of the content behind a URI, computed by ExtensionInstaller in the calling process
     * without using the service.
     */
    public static String getMD5(@NonNull Context context, @NonNull Uri uri) {
        return ExtensionInstaller.getMD5(context, uri);
    }

    /**
     * Hash of a string, computed by ExtensionInstaller without using the service.
     */
    public static String getMD5(String content) {
        return ExtensionInstaller.getStringMD5(content);
    }

    /**
     * 云空间管理类单例对象
     *
     * @return CloudSyncManager
     */
    public static CloudSyncManager getInstance() {
        // Unsynchronised first check keeps the common path lock-free; the second check under the
        // class lock makes sure only one instance is created when threads race.
        if (sINSTANCE == null) {
            synchronized (CloudSyncManager.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new CloudSyncManager();
                }
            }
        }
        return sINSTANCE;
    }

    /**
     * Clears isServiceStarting and wakes every thread waiting on object; each waiter then
     * re-checks its loop condition and leaves when the flag is false, whatever the binder field
     * holds.
     */
    private void notifyService() {
        AldaTorLog.info(TAG, "in notifyservice, isServiceStarting: " + isServiceStarting);
        synchronized (object) {
            isServiceStarting = false;
            AldaTorLog.info(TAG, "in notifyservice, notifyall: " + isServiceStarting);
            object.notifyAll();
        }
    }

    /**
     * 启动服务进程
     *
     * @return boolean
     */
    public boolean startCloudSyncService() {
        // The only place the shutdown flag is refreshed; every later guard reads this cached copy.
        serverShutdownSyncService = UserStateStore.getInstance().isServerShutdown();
        // Set before binding so the bind intent carries key_enable_request as true.
        EnableRequestStore.setEnableRequest(true);
        // A detected account switch clears business data and makes the intent carry
        // key_clear_userdata as true; the result is whether a binder is held afterwards.
        return bindCloudSyncServiceIfNeed(checkIsUserChanged(CloudDataType.PRIVATE));
    }

    /**
     * 停止服务进程
     */
    public void stopCloudSyncService() {
        // Same as stopCloudSyncService(false): unbinds but leaves the service process running.
        stopCloudSyncService(false);
    }

    /**
     * 停止服务进程
     *
     * @param killProcess 是否杀死服务进程
     */
    public void stopCloudSyncService(boolean killProcess) {
        // Unbinds, resets the bind bookkeeping, optionally kills the service process by its
        // reported pid, and finally drops the binder and pending callbacks.
        AldaTorLog.info(TAG, "stopCloudSyncService has been called! :" + killProcess);
        Context context = ContextProvider.getContext();
        if (context == null) {
            AldaTorLog.info(TAG, "stopService context is null return");
            return;
        }
        try {
            synchronized (object) {
                // unbindService is called only when a binder is held; if a bind is still pending,
                // no unbind is issued here.
                if (mCloudSyncService != null) {
                    AldaTorLog.info(TAG, "stop inner call unbindService");
                    context.unbindService(mServiceConn);
                }
                // Resetting the counter lets a later request bind again even after the 11-attempt
                // limit was reached.
                sRebindCount = 0;
                isServiceStarting = false;
            }
            // Without a reported pid (0) there is nothing to kill. The pid is kept after killing,
            // so a second call with true would signal the same pid again.
            if (killProcess && mServicePid > 0) {
                AldaTorLog.info(TAG, "stop end to kill service");
                android.os.Process.killProcess(mServicePid);
            }
        } catch (Exception e) {
            AldaTorLog.error(TAG, "stopSyncService error msg:" + e.getMessage());
        }
        // Android does not call onServiceDisconnected after unbindService, so the binder and maps
        // must be cleared here explicitly.
        disconnectRemoteService();
    }

    /**
     * Removes the local request file written by startBackupMetaData, whose name is derived from
     * the same key, and asks the service to remove its response file; the remote step is skipped
     * when unbound and its RemoteException propagates to the caller.
     */
    private void deleteFileAfterBackup(@NonNull CloudDataType cloudDataType, String module, String zone) throws RemoteException {
        // 删除上传请求文件和响应文件
        Context context = ContextProvider.getContext();
        if (context != null) {
            MetaDataFileHelper.deleteFile(context,
                    MetaDataFileHelper.getBackupRequestFileName(context, Utils.getKey(cloudDataType, module, zone)));
        }
        if (mCloudSyncService != null) {
            mCloudSyncService.deleteMetaDataBackupResponseFile(cloudDataType, module, zone);
        }
    }

    /**
     * Recovery writes no local request file, so only the service's response file is removed, and
     * only while a binder is held.
     */
    private void deleteFileAfterRecovery(@NonNull CloudDataType cloudDataType, String module, String zone) throws RemoteException {
        // 删除恢复响应文件
        if (mCloudSyncService != null) {
            mCloudSyncService.deleteMetaDataRecoveryResponseFile(cloudDataType, module, zone);
        }
    }

    /**
     * Recovery for PRIVATE data; see the full overload.
     */
    public void startRecoveryMetaData(@NonNull String module, @NonNull String zone, @NonNull CloudRecoveryRequestSource source,
                                      int recordTypeVersion, @NonNull ICloudRecoveryMetaData recoveryMetaData) {
        startRecoveryMetaData(module, zone, source, CloudDataType.PRIVATE, recordTypeVersion, recoveryMetaData);
    }

    /**
     * Guards run in a fixed order (callback, parameters, shutdown, region, binding), and each
     * failure is reported synchronously through the callback. After registration the result
     * arrives later through mRecoveryMetaDataCallback on a binder thread.
     */
    public void startRecoveryMetaData(@NonNull String module, @NonNull String zone, @NonNull CloudRecoveryRequestSource source, @NonNull CloudDataType cloudDataType,
                                      int recordTypeVersion, @NonNull ICloudRecoveryMetaData recoveryMetaData) {
        // With no callback there is nobody to report to, so the request is dropped after a log
        // line.
        if (recoveryMetaData == null) {
            AldaTorLog.info(TAG, "startRecoveryMetaData, callback is null");
            return;
        }
        // An empty module or zone, or a null source or data type, fails with ERROR_INPUT_PARAM;
        // the callback may receive a null data type.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(zone) || source == null || cloudDataType == null) {
            CloudMetaDataTrack.onRecoveryError(module, "CloudSyncManager.startRecoveryMetaData",
                    AldaTorError.ERROR_INPUT_PARAM.getInnerErrorCode(), AldaTorError.ERROR_INPUT_PARAM.getErrorMsg());
            recoveryMetaData.onError(cloudDataType, AldaTorError.ERROR_INPUT_PARAM);
            AldaTorLog.info(TAG, "startRecoveryMetaData, input params is empty or null");
            return;
        }
        if (this.serverShutdownSyncService) {
            recoveryMetaData.onError(cloudDataType, AldaTorError.ERROR_SERVER_SHUTDOWN);
            AldaTorLog.info(TAG, "startRecoveryMetaData, server shutdown");
            return;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            recoveryMetaData.onError(cloudDataType, AldaTorError.ERROR_REGION_NOT_SUPPORTED);
            AldaTorLog.info(TAG, "startRecoveryMetaData, current region is not supported");
            return;
        }
        // May block the calling thread for up to 20 seconds per wait while the service connects,
        // so this must not run on the thread that delivers onServiceConnected.
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(cloudDataType))) {
            CloudMetaDataTrack.onBindServiceFailed(module, "CloudSyncManager.startRecoveryMetaData");
            recoveryMetaData.onError(cloudDataType, AldaTorError.ERROR_BIND_SERVICE);
            AldaTorLog.info(TAG, "startRecoveryMetaData, bind service failed");
            return;
        }

        // The lock makes the get-then-put a single step, so two threads asking for the same key
        // cannot both register; it is released before the remote call so the binder call never
        // runs under the lock.
        mMetaDataRecoveryLock.lock();
        // At most one outstanding recovery per data type, module and zone; a second request is
        // rejected until the reply handler or a disconnect removes the entry.
        if (mRecoveryMetaDataDelegateMap.get(Utils.getKey(cloudDataType, module, zone)) == null) {
            mRecoveryMetaDataDelegateMap.put(Utils.getKey(cloudDataType, module, zone), recoveryMetaData);
            mMetaDataRecoveryLock.unlock();
            try {
                AldaTorLog.info(TAG, "before mCloudSyncService startRecoveryMetaData");
                // If a disconnect has cleared the binder field since the bind check, the resulting
                // exception is handled by the catch below like any failed service call.
                mCloudSyncService.startRecoveryMetaData(module, zone, source.getType(), cloudDataType,
                        recordTypeVersion, mRecoveryMetaDataCallback);
                CloudMetaDataTrack.startRecoveryMetaData(module, "CloudSyncManager.startRecoveryMetaData",
                        source.getType(), cloudDataType.getType());
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the entry before reporting lets the caller retry the same key
                // immediately from inside onError.
                mRecoveryMetaDataDelegateMap.remove(Utils.getKey(cloudDataType, module, zone));
                CloudMetaDataTrack.onRecoveryError(module, "CloudSyncManager.startRecoveryMetaData",
                        AldaTorError.ERROR_CALL_SERVICE.getInnerErrorCode(), AldaTorError.ERROR_CALL_SERVICE.getErrorMsg());
                recoveryMetaData.onError(cloudDataType, AldaTorError.ERROR_CALL_SERVICE);
                AldaTorLog.info(TAG, "startRecoveryMetaData, call service failed, Exception e = " + e.toString());
            }
        } else {
            mMetaDataRecoveryLock.unlock();
            CloudMetaDataTrack.onRecoveryError(module, "CloudSyncManager.startRecoveryMetaData",
                    AldaTorError.ERROR_RECOVERY_MANAGER_ALREADY_RUNNING.getInnerErrorCode(), AldaTorError.ERROR_RECOVERY_MANAGER_ALREADY_RUNNING.getErrorMsg());
            recoveryMetaData.onError(cloudDataType, AldaTorError.ERROR_RECOVERY_MANAGER_ALREADY_RUNNING);
            AldaTorLog.info(TAG, "startRecoveryMetaData is already running");
        }
    }

    /**
     * Clears the stored sync version for the key, ignoring the returned error, and then starts a
     * normal recovery, so the service fetches from the beginning instead of resuming.
     */
    public void startFullRecoveryMetaData(@NonNull String module, @NonNull String zone, @NonNull CloudRecoveryRequestSource source, @NonNull CloudDataType cloudDataType,
                                      int recordTypeVersion, @NonNull ICloudRecoveryMetaData recoveryMetaData) {
        AldaTorLog.info(TAG, "startFullRecoveryMetaData");
        clearSysVersion(module, zone, cloudDataType);
        startRecoveryMetaData(module, zone, source, cloudDataType, recordTypeVersion, recoveryMetaData);
    }

    /**
     * Backup for PRIVATE data; see the full overload.
     */
    public void startBackupMetaData(@NonNull String module, @NonNull String zone, @NonNull CloudBackupRequestSource source,
                                    int recordTypeVersion, @NonNull List<CloudMetaDataRecord> recordList, @NonNull ICloudBackupMetaData backupMetaData) {
        startBackupMetaData(module, zone, source, CloudDataType.PRIVATE, recordTypeVersion, recordList, backupMetaData);
    }

    /**
     * Same guard order as recovery, plus a non-empty record list and a context. The records are
     * written to a request file and only its URI is sent to the service; results arrive later
     * through mBackupMetaDataCallback.
     */
    public void startBackupMetaData(@NonNull String module, @NonNull String zone, @NonNull CloudBackupRequestSource source, @NonNull CloudDataType cloudDataType,
                                    int recordTypeVersion, @NonNull List<CloudMetaDataRecord> recordList, @NonNull ICloudBackupMetaData backupMetaData) {
        if (backupMetaData == null) {
            AldaTorLog.info(TAG, "startBackupMetaData, callback is null");
            return;
        }
        // An empty record list counts as invalid input and fails with ERROR_INPUT_PARAM.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(zone) || source == null || cloudDataType == null || recordList == null || recordList.isEmpty()) {
            CloudMetaDataTrack.onBackupError(module, "CloudSyncManager.startBackupMetaData",
                    AldaTorError.ERROR_INPUT_PARAM.getInnerErrorCode(), AldaTorError.ERROR_INPUT_PARAM.getErrorMsg());
            backupMetaData.onError(cloudDataType, AldaTorError.ERROR_INPUT_PARAM);
            AldaTorLog.info(TAG, "startBackupMetaData, input params is empty or null");
            return;
        }
        if (this.serverShutdownSyncService) {
            backupMetaData.onError(cloudDataType, AldaTorError.ERROR_SERVER_SHUTDOWN);
            AldaTorLog.info(TAG, "startBackupMetaData, server shutdown");
            return;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            backupMetaData.onError(cloudDataType, AldaTorError.ERROR_REGION_NOT_SUPPORTED);
            AldaTorLog.info(TAG, "startBackupMetaData, current region is not supported");
            return;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(cloudDataType))) {
            CloudMetaDataTrack.onBindServiceFailed(module, "CloudSyncManager.startBackupMetaData");
            backupMetaData.onError(cloudDataType, AldaTorError.ERROR_BIND_SERVICE);
            AldaTorLog.info(TAG, "startBackupMetaData, bind service failed");
            return;
        }
        // A context is needed to write the request file below; it is checked after binding.
        Context context = ContextProvider.getContext();
        if (context == null) {
            CloudMetaDataTrack.onBackupError(module, "CloudSyncManager.startBackupMetaData",
                    AldaTorError.ERROR_CONTEXT_NULL.getInnerErrorCode(), AldaTorError.ERROR_CONTEXT_NULL.getErrorMsg());
            backupMetaData.onError(cloudDataType, AldaTorError.ERROR_CONTEXT_NULL);
            AldaTorLog.info(TAG, "startBackupMetaData, context is null");
            return;
        }

        // Same check-and-register step as recovery, guarded by a separate lock so a backup and a
        // recovery for the same key can run at once.
        mMetaDataBackupLock.lock();
        if (mBackupMetaDataDelegateMap.get(Utils.getKey(cloudDataType, module, zone)) == null) {
            mBackupMetaDataDelegateMap.put(Utils.getKey(cloudDataType, module, zone), backupMetaData);
            mMetaDataBackupLock.unlock();
            // The file is written after the delegate is registered, so every failure from here on
            // must remove the entry again.
            String backupRequestFileUri = MetaDataFileHelper.saveBackupRequest2File(context, module, zone, recordList, cloudDataType);
            try {
                AldaTorLog.info(TAG, "before mCloudSyncService startBackupMetaData, input data size = " + recordList.size());
                AldaTorLog.info(TAG, "backup file uri = " + backupRequestFileUri);
                // An empty URI means the request file could not be saved; the entry is removed and
                // the caller gets ERROR_BACKUP_REQUEST_FILE_URI_EMPTY without the service being
                // called.
                if (TextUtils.isEmpty(backupRequestFileUri)) {
                    MetaDataFileHelper.deleteFile(context, backupRequestFileUri);
                    mBackupMetaDataDelegateMap.remove(Utils.getKey(cloudDataType, module, zone));
                    CloudMetaDataTrack.onBackupError(module, "CloudSyncManager.startBackupMetaData",
                            AldaTorError.ERROR_BACKUP_REQUEST_FILE_URI_EMPTY.getInnerErrorCode(), AldaTorError.ERROR_BACKUP_REQUEST_FILE_URI_EMPTY.getErrorMsg());
                    backupMetaData.onError(cloudDataType, AldaTorError.ERROR_BACKUP_REQUEST_FILE_URI_EMPTY);
                    AldaTorLog.info(TAG, "startBackupMetaData, backupFileUri is null");
                    return;
                }
                // Only the file URI crosses the binder, which keeps large record lists out of the
                // binder transaction.
                mCloudSyncService.startBackupMetaData(module, zone, source.getType(), cloudDataType, recordTypeVersion, backupRequestFileUri, mBackupMetaDataCallback);
                CloudMetaDataTrack.startBackupMetaData(module, "CloudSyncManager.startBackupMetaData",
                        source.getType(), cloudDataType.getType(), recordList, backupRequestFileUri);
            } catch (Exception e) {
                // On any failure the request file and the map entry are removed so the caller can
                // retry the same key.
                MetaDataFileHelper.deleteFile(context, backupRequestFileUri);
                mBackupMetaDataDelegateMap.remove(Utils.getKey(cloudDataType, module, zone));
                CloudMetaDataTrack.onBackupError(module, "CloudSyncManager.startBackupMetaData",
                        AldaTorError.ERROR_CALL_SERVICE.getInnerErrorCode(), AldaTorError.ERROR_CALL_SERVICE.getErrorMsg());
                backupMetaData.onError(cloudDataType, AldaTorError.ERROR_CALL_SERVICE);
                AldaTorLog.info(TAG, "startBackupMetaData, call service failed, Exception e = " + e.toString());
            }
        } else {
            mMetaDataBackupLock.unlock();
            CloudMetaDataTrack.onBackupError(module, "CloudSyncManager.startBackupMetaData",
                    AldaTorError.ERROR_BACKUP_MANAGER_ALREADY_RUNNING.getInnerErrorCode(), AldaTorError.ERROR_BACKUP_MANAGER_ALREADY_RUNNING.getErrorMsg());
            backupMetaData.onError(cloudDataType, AldaTorError.ERROR_BACKUP_MANAGER_ALREADY_RUNNING);
            AldaTorLog.info(TAG, "startBackupMetaData is already running");
        }
    }

    /**
     * Stops a PRIVATE backup for one module and zone with the defaults of the overload below.
     */
    public AldaTorError stopBackupMetaData(@NonNull String module, @NonNull String zone) {
        return stopBackupMetaData(module, zone, CloudDataType.PRIVATE);
    }

    /**
     * Defaults: stop type 1 and business error 0.
     */
    public AldaTorError stopBackupMetaData(@NonNull String module, @NonNull String zone,
                                            @NonNull CloudDataType cloudDataType) {
        return stopBackupMetaData(module, zone, cloudDataType, 1, 0);
    }

    /**
     * Forwards a stop for one data type, module and zone. It never binds: with no binder it
     * returns NO_ERROR without contacting the service. The stop type must be 1 or 2; any other
     * value yields ERROR_INPUT_PARAM.
     */
    public AldaTorError stopBackupMetaData(@NonNull String module, @NonNull String zone,
                                            @NonNull CloudDataType cloudDataType, int type, int bizError) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(zone) || cloudDataType == null || !(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopBackupMetaData, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopBackupMetaData, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopBackupMetaData, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopBackupMetaData, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopBackupMetaData module:" + module + ", zone:" + zone +
                    ", cloudDataType:" + cloudDataType + ", stopType:" + type +
                    ", bizSubErrorCode:" + bizError);
            // The remote method takes the data type first, unlike this method's parameter order.
            mCloudSyncService.stopBackupMetaData(cloudDataType, module, zone, type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopBackupMetaData, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Stops every backup of one data type with stop type 1 and business error 0.
     */
    public AldaTorError stopBackupMetaDataByDataType(@NonNull CloudDataType cloudDataType) {
        return stopBackupMetaDataByDataType(cloudDataType, 1, 0);
    }

    /**
     * Same guards as the per-key stop, with only the data type and stop type to validate; unbound
     * returns NO_ERROR without binding.
     */
    public AldaTorError stopBackupMetaDataByDataType(@NonNull CloudDataType cloudDataType, int type, int bizError) {
        if (cloudDataType == null || !(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByDataType, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByDataType, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByDataType, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByDataType, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopBackupMetaDataByDataType cloudDataType:" + cloudDataType + ", stopType:" + type + ", bizSubErrorCode:" + bizError);
            mCloudSyncService.stopBackupMetaDataByDataType(cloudDataType, type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByDataType, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Stops backups of one module within PRIVATE data.
     */
    public AldaTorError stopBackupMetaDataByModule(@NonNull String module) {
        return stopBackupMetaDataByModule(module, CloudDataType.PRIVATE);
    }

    /**
     * Defaults: stop type 1 and business error 0.
     */
    public AldaTorError stopBackupMetaDataByModule(@NonNull String module, @NonNull CloudDataType cloudDataType) {
        return stopBackupMetaDataByModule(module, cloudDataType, 1, 0);
    }

    /**
     * Stops every backup zone of one module; an empty module or a stop type other than 1 or 2
     * yields ERROR_INPUT_PARAM, and no binding is attempted.
     */
    public AldaTorError stopBackupMetaDataByModule(@NonNull String module, @NonNull CloudDataType cloudDataType, int type, int bizError) {
        if (TextUtils.isEmpty(module) || cloudDataType == null || !(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByModule, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByModule, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByModule, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByModule, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopBackupMetaDataByModule module:" + module + ", cloudDataType:" + cloudDataType + ", stopType:" + type + ", bizSubErrorCode:" + bizError);
            mCloudSyncService.stopBackupMetaDataByModule(cloudDataType, module, type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopBackupMetaDataByModule, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Stops all backups with stop type 1 and business error 0.
     */
    public AldaTorError stopAllBackupMetaData() {
        return stopAllBackupMetaData(1, 0);
    }

    /**
     * Only the stop type is validated; the stop covers every data type, module and zone known to
     * the service, and nothing is sent when unbound.
     */
    public AldaTorError stopAllBackupMetaData(int type, int bizError) {
        if (!(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopAllBackupMetaData, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopAllBackupMetaData, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopAllBackupMetaData, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopAllBackupMetaData, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopAllBackupMetaData, stopType:" + type + ", bizSubErrorCode:" + bizError);
            mCloudSyncService.stopAllBackupMetaData(type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopAllBackupMetaData, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Stops a PRIVATE recovery for one module and zone with the defaults below.
     */
    public AldaTorError stopRecoveryMetaData(@NonNull String module, @NonNull String zone) {
        return stopRecoveryMetaData(module, zone, CloudDataType.PRIVATE);
    }

    /**
     * Defaults: stop type 1 and business error 0.
     */
    public AldaTorError stopRecoveryMetaData(@NonNull String module, @NonNull String zone,
                                              @NonNull CloudDataType cloudDataType) {
        return stopRecoveryMetaData(module, zone, cloudDataType, 1, 0);
    }

    /**
     * Recovery counterpart of the per-key backup stop, with the same validation and the same
     * NO_ERROR result when unbound; the caller's delegate entry is removed only when the service
     * later replies.
     */
    public AldaTorError stopRecoveryMetaData(@NonNull String module, @NonNull String zone,
                                              @NonNull CloudDataType cloudDataType, int type, int bizError) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(zone) || cloudDataType == null || !(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopRecoveryMetaData, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopRecoveryMetaData, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopRecoveryMetaData, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopRecoveryMetaData, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopRecoveryMetaData module:" + module + ", zone:" + zone + ", cloudDataType:" + cloudDataType + ", stopType:" + type + ", bizSubErrorCode:" + bizError);
            mCloudSyncService.stopRecoveryMetaData(cloudDataType, module, zone, type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopRecoveryMetaData, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Stops every recovery of one data type with stop type 1 and business error 0.
     */
    public AldaTorError stopRecoveryMetaDataByDataType(@NonNull CloudDataType cloudDataType) {
        return stopRecoveryMetaDataByDataType(cloudDataType, 1, 0);
    }

    /**
     * Validates only the data type and stop type; never binds.
     */
    public AldaTorError stopRecoveryMetaDataByDataType(@NonNull CloudDataType cloudDataType, int type, int bizError) {
        if (cloudDataType == null || !(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByDataType, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByDataType, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByDataType, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByDataType, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopRecoveryMetaDataByDataType cloudDataType:" + cloudDataType + ", stopType:" + type + ", bizSubErrorCode:" + bizError);
            mCloudSyncService.stopRecoveryMetaDataByDataType(cloudDataType, type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByDataType, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Stops recoveries of one module within PRIVATE data.
     */
    public AldaTorError stopRecoveryMetaDataByModule(@NonNull String module) {
        return stopRecoveryMetaDataByModule(module, CloudDataType.PRIVATE);
    }

    /**
     * Defaults: stop type 1 and business error 0.
     */
    public AldaTorError stopRecoveryMetaDataByModule(@NonNull String module, @NonNull CloudDataType cloudDataType) {
        return stopRecoveryMetaDataByModule(module, cloudDataType, 1, 0);
    }

    /**
     * Stops every recovery zone of one module; the remote call takes the data type first.
     */
    public AldaTorError stopRecoveryMetaDataByModule(@NonNull String module, @NonNull CloudDataType cloudDataType, int type, int bizError) {
        if (TextUtils.isEmpty(module) || cloudDataType == null || !(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByModule, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByModule, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByModule, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByModule, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopRecoveryMetaDataByModule module:" + module + ", cloudDataType:" + cloudDataType + ", stopType:" + type + ", bizSubErrorCode:" + bizError);
            mCloudSyncService.stopRecoveryMetaDataByModule(cloudDataType, module, type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopRecoveryMetaDataByModule, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Stops all recoveries with stop type 1 and business error 0.
     */
    public AldaTorError stopAllRecoveryMetaData() {
        return stopAllRecoveryMetaData(1, 0);
    }

    /**
     * Only the stop type is checked; nothing is sent when unbound.
     */
    public AldaTorError stopAllRecoveryMetaData(int type, int bizError) {
        if (!(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopAllRecoveryMetaData, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopAllRecoveryMetaData, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopAllRecoveryMetaData, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopAllRecoveryMetaData, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopAllRecoveryMetaData, stopType:" + type + ", bizSubErrorCode:" + bizError);
            mCloudSyncService.stopAllRecoveryMetaData(type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopAllRecoveryMetaData, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Stops all backups and recoveries with stop type 1 and business error 0.
     */
    public AldaTorError stopAllBackupAndRecoveryMetaData() {
        return stopAllBackupAndRecoveryMetaData(1, 0);
    }

    /**
     * One remote call covers both directions; the same guards as the other stop methods apply.
     */
    public AldaTorError stopAllBackupAndRecoveryMetaData(int type, int bizError) {
        if (!(type == 1 || type == 2)) {
            AldaTorLog.info(TAG, "stopAllBackupAndRecoveryMetaData, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "stopAllBackupAndRecoveryMetaData, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "stopAllBackupAndRecoveryMetaData, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopAllBackupAndRecoveryMetaData, mCloudSyncService is null");
            return AldaTorError.NO_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService stopAllBackupAndRecoveryMetaData, stopType:" + type + ", bizSubErrorCode:" + bizError);
            mCloudSyncService.stopAllBackupAndRecoveryMetaData(type, bizError);
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "stopAllBackupAndRecoveryMetaData, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Clears the sync version of one PRIVATE module and zone.
     */
    public AldaTorError clearSysVersion(@NonNull String module, @NonNull String zone) {
        return clearSysVersion(module, zone, CloudDataType.PRIVATE);
    }

    /**
     * Clears the sync version of every zone of one PRIVATE module.
     */
    public AldaTorError clearSysVersionByModule(@NonNull String module) {
        return clearSysVersionByModule(module, CloudDataType.PRIVATE);
    }

    /**
     * Unlike the stop methods, the clear methods bind the service when needed, because the clear
     * has to reach the service to have any effect.
     */
    public AldaTorError clearSysVersionByDataType(@NonNull CloudDataType cloudDataType) {
        if (cloudDataType == null) {
            AldaTorLog.info(TAG, "clearSysVersionByDataType, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "clearSysVersionByDataType, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "clearSysVersionByDataType, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(cloudDataType))) {
            CloudMetaDataTrack.onBindServiceFailed("CloudSyncManager.clearSysVersionByDataType");
            AldaTorLog.info(TAG, "clearSysVersionByDataType, bind service failed");
            return AldaTorError.ERROR_BIND_SERVICE;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService clearSysVersionByDataType cloudDataType:" + cloudDataType);
            mCloudSyncService.clearSysVersionByDataType(cloudDataType);
            // Tracking is recorded only after the remote call returned without throwing.
            CloudMetaDataTrack.clearSysVersion("CloudSyncManager.clearSysVersionByDataType", cloudDataType.getType());
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "clearSysVersionByDataType, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Clears the stored sync version for one data type, module and zone, so the next recovery for
     * that key starts from the beginning; this is the step startFullRecoveryMetaData runs first.
     */
    public AldaTorError clearSysVersion(@NonNull String module, @NonNull String zone, @NonNull CloudDataType cloudDataType) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(zone) || cloudDataType == null) {
            AldaTorLog.info(TAG, "clearSysVersion, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "clearSysVersion, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "clearSysVersion, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(cloudDataType))) {
            CloudMetaDataTrack.onBindServiceFailed("CloudSyncManager.clearSysVersion");
            AldaTorLog.info(TAG, "clearSysVersion, bind service failed");
            return AldaTorError.ERROR_BIND_SERVICE;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService clearSysVersion module:" + module + ", zone:" + zone + ", cloudDataType:" + cloudDataType);
            mCloudSyncService.clearSysVersion(module, zone, cloudDataType);
            CloudMetaDataTrack.clearSysVersion("CloudSyncManager.clearSysVersion", cloudDataType.getType());
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "clearSysVersion, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Module-wide variant: every zone of the module in the given data type is cleared by the
     * service.
     */
    public AldaTorError clearSysVersionByModule(@NonNull String module, @NonNull CloudDataType cloudDataType) {
        if (TextUtils.isEmpty(module) || cloudDataType == null) {
            AldaTorLog.info(TAG, "clearSysVersionByModule, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "clearSysVersionByModule, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "clearSysVersionByModule, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(cloudDataType))) {
            CloudMetaDataTrack.onBindServiceFailed("CloudSyncManager.clearSysVersionByModule");
            AldaTorLog.info(TAG, "clearSysVersionByModule, bind service failed");
            return AldaTorError.ERROR_BIND_SERVICE;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService clearSysVersionByModule module:" + module + ", cloudDataType:" + cloudDataType);
            mCloudSyncService.clearSysVersionByModule(module, cloudDataType);
            CloudMetaDataTrack.clearSysVersion("CloudSyncManager.clearSysVersionByModule", cloudDataType.getType());
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "clearSysVersionByModule, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Reports a successful PRIVATE recovery with the caller's total record count.
     */
    public AldaTorError completeRecoveryMetaData(@NonNull String module, @NonNull String zone, long metaDataTotalCount) {
        return completeRecoveryMetaData(module, zone, true, CloudDataType.PRIVATE, metaDataTotalCount);
    }

    /**
     * Tells the service that the caller finished applying recovered records, with the success flag
     * and total count passed through unchanged; it binds when needed.
     */
    public AldaTorError completeRecoveryMetaData(@NonNull String module, @NonNull String zone, boolean isSuccess,
                                                  @NonNull CloudDataType cloudDataType, long metaDataTotalCount) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(zone) || cloudDataType == null) {
            AldaTorLog.info(TAG, "completeRecoveryMetaData, input params is null");
            return AldaTorError.ERROR_INPUT_PARAM;
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "completeRecoveryMetaData, server shutdown");
            return AldaTorError.ERROR_SERVER_SHUTDOWN;
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "completeRecoveryMetaData, current region is not supported");
            return AldaTorError.ERROR_REGION_NOT_SUPPORTED;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(cloudDataType))) {
            CloudMetaDataTrack.onBindServiceFailed("CloudSyncManager.completeRecoveryMetaData");
            AldaTorLog.info(TAG, "completeRecoveryMetaData, bind service failed");
            return AldaTorError.ERROR_BIND_SERVICE;
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService completeRecoveryMetaData module:" + module + ", zone:" + zone + ", isSuccess:" + isSuccess + ", cloudDataType:" + cloudDataType + ", metaDataTotalCount:" + metaDataTotalCount);
            mCloudSyncService.completeRecoveryMetaData(module, zone, isSuccess, cloudDataType, metaDataTotalCount);
            CloudMetaDataTrack.completeRecoveryMetaData("CloudSyncManager.completeRecoveryMetaData", isSuccess, cloudDataType.getType());
            return AldaTorError.NO_ERROR;
        } catch (Exception e) {
            AldaTorLog.info(TAG, "completeRecoveryMetaData, call service failed, Exception e = " + e.toString());
            return AldaTorError.ERROR_CALL_SERVICE;
        }
    }

    /**
     * Server-side record count for a PRIVATE module and zone.
     */
    public CloudMetaDataServerCount getMetaDataServerCount(@NonNull String module, @NonNull String zone,
                                                           int recordTypeVersion) {
        return getMetaDataServerCount(module, zone, CloudDataType.PRIVATE, recordTypeVersion);
    }

    /**
     * Every failure returns a CloudMetaDataServerCount with count 0 and the error, so callers must
     * check the error before trusting a 0. The request source sent is always HAS_DATA.
     */
    public CloudMetaDataServerCount getMetaDataServerCount(@NonNull String module, @NonNull String zone,
                                                           @NonNull CloudDataType cloudDataType, int recordTypeVersion) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(zone) || cloudDataType == null) {
            AldaTorLog.info(TAG, "getMetaDataServerCount, input params is null");
            return new CloudMetaDataServerCount(0, AldaTorError.ERROR_INPUT_PARAM);
        }
        if (this.serverShutdownSyncService) {
            AldaTorLog.info(TAG, "getMetaDataServerCount, server shutdown");
            return new CloudMetaDataServerCount(0, AldaTorError.ERROR_SERVER_SHUTDOWN);
        }
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "getMetaDataServerCount, current region is not supported");
            return new CloudMetaDataServerCount(0, AldaTorError.ERROR_REGION_NOT_SUPPORTED);
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(cloudDataType))) {
            CloudMetaDataTrack.onBindServiceFailed("CloudSyncManager.getMetaDataServerCount");
            AldaTorLog.info(TAG, "getMetaDataServerCount, bind service failed");
            return new CloudMetaDataServerCount(0, AldaTorError.ERROR_BIND_SERVICE);
        }
        try {
            AldaTorLog.info(TAG, "before mCloudSyncService getMetaDataServerCount, module:" + module +
                    ", zone:" + zone + ", cloudDataType:" + cloudDataType + ", recordTypeVersion:" + recordTypeVersion);
            return mCloudSyncService.getMetaDataServerCount(module, zone,
                    CloudGetMetaDataServerCountRequestSource.HAS_DATA.getType(), cloudDataType, recordTypeVersion);
        } catch (Exception e) {
            AldaTorLog.info(TAG, "getMetaDataServerCount, call service failed, Exception e = " + e.toString());
            return new CloudMetaDataServerCount(0, AldaTorError.ERROR_CALL_SERVICE);
        }
    }

    /**
     * Returns whether a binder is held when it finishes. It binds at most once at a time: the
     * first caller issues bindService and sets isServiceStarting, later callers skip the bind and
     * all wait on object until the connection callback or a stop clears the flag, an interrupt
     * occurs, or a 20-second wait ends with the field set.
     */
    private boolean bindCloudSyncServiceIfNeed(boolean clearUserData) {
        if(!CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion())) {
            AldaTorLog.info(TAG, "bind Region not support, start service failed!!!");
            return false;
        }
        // Index 3 of the stack trace is logged as the calling method; the length check avoids an
        // out-of-bounds error on short stacks.
        AldaTorLog.info(TAG, "bindServiceIf methodFrom: " + (Thread.currentThread().getStackTrace().length > 3 ?
                Thread.currentThread().getStackTrace()[3].getMethodName() : ""));
        // Fast path: an existing binder is returned without taking the monitor.
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "mCloudSyncService null");
            synchronized (object) {
                // Re-checked under the monitor because another thread may have completed the
                // connection while this one waited for the lock.
                if (mCloudSyncService != null) {
                    AldaTorLog.info(TAG, "mCloudSyncService not null return service");
                    return true;
                }
                Context context = ContextProvider.getContext();
                if (context == null) {
                    AldaTorLog.info(TAG, "context is null return");
                    return false;
                }
                // Once the 11-attempt limit is passed, every call returns false until
                // stopCloudSyncService resets the counter.
                if (sRebindCount > REBIND_MAX_COUNT) {
                    AldaTorLog.info(TAG, "Rebind exceed max, count:" + sRebindCount);
                    return false;
                }
                // A bind already in flight is joined by waiting, not repeated.
                if (!isServiceStarting) {
                    AldaTorLog.info(TAG, "to startService, isServiceStarting: " + isServiceStarting + ", enableReq:"
                            + EnableRequestStore.isEnableRequest());
                    Intent intent = new Intent();
                    // The intent is limited to this app's own package and the service action.
                    intent.setPackage(context.getPackageName());
                    intent.setAction(ACTION_SERVICE);
                    // Both flags are read by the service when it starts: whether to clear user
                    // data after an account switch, and whether requests are enabled.
                    intent.putExtra("key_clear_userdata", clearUserData);
                    intent.putExtra("key_enable_request", EnableRequestStore.isEnableRequest());
                    // BIND_AUTO_CREATE starts the service if needed; the connection is reported
                    // later through mServiceConn on the callback thread.
                    boolean bound = context.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
                    // Counted even when bindService fails, so repeated failures also use up the
                    // attempt limit.
                    sRebindCount++;
                    if (!bound) {
                        AldaTorLog.info(TAG, "bindService returned false");
                        return false;
                    }
                    // Set only after a successful bindService, so a failed bind never leaves
                    // waiters blocked on a connection that will not come.
                    isServiceStarting = true;
                }
                try {
                    AldaTorLog.info(TAG, "to wait, isServiceStarting: " + isServiceStarting);
                    // 不能和onServiceConnected同在一个线程
                    // 可能这种方式有坑，不能用在主线程
                    while (mCloudSyncService == null && isServiceStarting) {
                        // Each wait lasts at most 20 000 ms, and then the loop checks the field
                        // again. The loop ends when onServiceConnected has assigned the service,
                        // when notifyService has cleared isServiceStarting (for example after a
                        // null binder), or when the wait is interrupted.
                        object.wait(20 * 1000);
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupt, ends the wait; the interrupt flag is
                    // restored and the method returns whatever binder is held.
                    AldaTorLog.error(TAG, "bindCloudSyncServiceIfNeed wait error " + e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }

        }
        AldaTorLog.info(TAG, "to return result, mCloudSyncService: " + mCloudSyncService);
        // False covers every failure: unsupported region, no context, attempt limit, failed bind,
        // null binder or an interrupted wait.
        return mCloudSyncService != null;
    }

    /**
     * Returns true only when the account is logged in, the data type is not PUBLIC, a previous
     * user id is stored and it differs from the current one. For example, stored "A" and current
     * "B": "B" is stored, business data is cleared and true is returned; the next call sees "B"
     * equal to "B" and returns false.
     */
    private boolean checkIsUserChanged(@NonNull CloudDataType cloudDataType) {
        if (cloudDataType == null) {
            AldaTorLog.info(TAG, "checkIsUserChanged:  cloudDataType null return false");
            return false;
        }
        String cloudDataTypeString = cloudDataType.getType();
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();

        AldaTorLog.info(TAG, "checkIsUserChanged: , ProcessId: " + android.os.Process.myPid() + ", login:" + accountInfo.isLogin() + ",  userId: " + accountInfo.getUserId() + ", " +
                "cloudDataType: " + cloudDataTypeString);
        // Logged-out users and PUBLIC data never count as a user change.
        if (!accountInfo.isLogin() || CloudDataType.PUBLIC.getType().equals(cloudDataTypeString)) {
            AldaTorLog.info(TAG, "checkIsUserChanged:  not login return false");
            return false;
        }
        String lastUser = UserStateStore.getInstance().getLastUserId();
        // The first logged-in call only records the user id; with no earlier user there is nothing
        // to clear.
        if (TextUtils.isEmpty(lastUser)) {
            AldaTorLog.info(TAG, "checkIsUserChanged: lastUser null return false");
            UserStateStore.getInstance().setLastUserId(accountInfo.getUserId());
            return false;
        }
        if (lastUser != null && lastUser.equals(accountInfo.getUserId())) {
            AldaTorLog.info(TAG, "checkIsUserChanged: same userid return false");
            return false;
        }
        UserStateStore.getInstance().setLastUserId(accountInfo.getUserId());
        clearUserDataOnLogout();
        return true;
    }

    /**
     * Stores the request flag locally, uploads logs when enabling, and forwards it to the service
     * only when already bound; an unbound service receives it later as the key_enable_request
     * intent extra.
     */
    public void setEnableCtaRequest(boolean enable) {
        AldaTorLog.info(TAG, "set enable request: " + enable);
        EnableRequestStore.setEnableRequest(enable);
        if (enable) {
            AldaTorLog.checkUpload();
        }
        if (mCloudSyncService != null) {
            try {
                mCloudSyncService.setEnableRequest(enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only while a binder is held; it does not bind.
     */
    public boolean isServiceAvailable() {
        return mCloudSyncService != null;
    }

    /**
     * Same region check the other methods use as a guard.
     */
    public boolean isRegionCloudSupport(){
        return CloudDeviceInfoUtil.isRegionSupport(ContextProvider.getRegion());
    }

    /**
     * Clears business-app user data through CloudClearDataHelper; checkIsUserChanged also calls it
     * on an account switch.
     */
    public void clearUserDataOnLogout() {
        AldaTorLog.info(TAG, "clearUserDataOnLogout---------");
        CloudClearDataHelper.clearUserDataByBizApp();
    }

    /**
     * Forwarded only while bound; it never binds, and remote failures are only printed.
     */
    public void clearUserStatus() {
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "clearUserStatus service null return!");
            return;
        }
        try {
            AldaTorLog.info(TAG, "clearUserStatus");
            mCloudSyncService.clearUserStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     *
     * @param config 配置参数
     */
    public void init(CloudConfig config, AccountAgent2 accountAgent) {
        // Initialises without a TrackLogger.
        init(config, accountAgent, null);
    }

    /**
     * Runs per process. It returns early without a config or application, without a package name,
     * or in a non-main process that is not the sync process; otherwise it sets the app context
     * and, for supported regions, initialises logging, account and tracking, plus the transfer
     * manager in the process that runs transfers.
     */
    public void init(CloudConfig config, AccountAgent2 accountAgent, TrackLogger trackLogger) {

        if (config == null || config.getApplication() == null) {
            return;
        }

        Context context = config.getApplication();
        serviceProcessName = LocationReportData.getServiceProcessName(context, CloudSyncService.class);
        String appPkgName = config.getApplication().getPackageName();
        Log.i(TAG,
                "------------application processName: " + context.getApplicationInfo().processName + "   pkg: " +
                        appPkgName + ", serviceProcessName:" + serviceProcessName);

        String currProcessName = LocationReportData.getCurrentProcessName();

        if (TextUtils.isEmpty(appPkgName)) {
            Log.i(TAG, "init can't get pkgName return");
            return;
        }
        // A non-main process continues only if it is the sync process; when the service process
        // name is unknown (null) the check is skipped.
        if (!LocationReportData.isMainProcess(context.getApplicationContext())) {
            if (serviceProcessName != null && !LocationReportData.isRemoteSyncProcess(serviceProcessName)) {
                Log.i(TAG, "init not match process " + "appPkgName:" + appPkgName + ", currProcessName:" +
                        currProcessName + ", serviceProcessName:" + serviceProcessName);
                return;
            }
        }
        Log.i(TAG, "initInApplication setAppContext config");
        // Set before the region check and the init steps, because ContextProvider.getContext is
        // used by them and by every later call.
        ContextProvider.setAppContext(context, config);

        // In an unsupported region the app context is set but logging, account and tracking are
        // not initialised.
        if(!CloudDeviceInfoUtil.isRegionSupport(config)) {
            Log.i(TAG, "region not support so return");
            return;
        }

        // In multi-process mode every accepted process runs initInApplication, but CalraDexManager
        // is started only in the sync process. In single-process mode both run in the one process.
        if (serviceProcessName != null && LocationReportData.isMultiProcess(context.getApplicationContext(), serviceProcessName)) {
            Log.i(TAG, "multiProcess init");
            initInApplication(config, accountAgent, trackLogger);

            // In multi-process mode CalraDexManager is initialised only when this process is the
            // sync process.
            boolean isSyncProcess = LocationReportData.isRemoteSyncProcess(serviceProcessName);
            Log.i(TAG, "multiProcess init isRemoteSyncProcess:" + isSyncProcess);
            if (isSyncProcess) {
                initInRemoteProcss();
            }
        } else {
            // Single-process mode: application setup and the transfer manager both run in this one
            // process.
            initInApplication(config, accountAgent, trackLogger);
            CalraDexManager.init();

            Log.i(TAG, "singleProcess init " + LocationReportData.isRemoteSyncProcess(serviceProcessName));
        }
    }

    /**
     * Order matters: logging is set up first so the following steps can log, and the account agent
     * is installed before any request reads account info.
     */
    private void initInApplication(CloudConfig config, AccountAgent2 accountAgent, TrackLogger trackLogger) {
        // 初始化
        initLog(config, LocationReportData.getCurrentProcessName());
        // 账号配置
        AccountManager.getInstance().setAccountAgent(accountAgent);
        // Relies on ContextProvider having been filled by init just before.
        HostEvictListener.register(ContextProvider.getContext());

        if (config != null) {
            // Tracking is put in debug mode for every environment except RELEASE.
            CloudTrackManager.getInstance().init(config.getApplication(), config.getEnv() != CloudEnv.RELEASE);
            CloudTrackManager.getInstance().attachAead(trackLogger);
        }
    }

    /**
     * Starts the transfer manager in the sync process only.
     */
    private void initInRemoteProcss() {
        CalraDexManager.init();
    }

    /**
     * Logs are tagged with the current process name; console level and file writing come from the
     * config.
     */
    private void initLog(CloudConfig config, String currProcessName) {
        config.getCloudConsoleLogProvider();
        AldaTorLog.init(config.getApplication(),
                currProcessName,
                config.getConsoleLogLevel(),
                config.isWriteLogFile(),
                null);
    }

    /**
     * 解析推送内容
     *
     * @param content 推送内容
     * @return CloudPushMessage
     */
    public static CloudPushMessage parsePushMessage(String content) {
        // Maps op "sync" to SYNC and "fullSync" to FULL_SYNC. Any other op is logged and the
        // message is still returned with its handle type unchanged; a null from the parser is
        // returned as is.
        AldaTorLog.debug(TAG, "parsePushMessage content =  " + content);
        CloudPushMessage message = GsonJsonParser.parse(content, CloudPushMessage.class);
        if (message != null) {
            if ("sync".equals(message.getOp())) {
                message.setHandleType(CloudPushMessage.HandleType.SYNC);
            } else if ("fullSync".equals(message.getOp())) {
                message.setHandleType(CloudPushMessage.HandleType.FULL_SYNC);
            } else {
                AldaTorLog.error(TAG, "parsePushMessage invalid content:" + content);
            }
        }
        return message;
    }

    /**
     * 初步判断是不是推送消息
     *
     * @param content 内容
     * @return boolean
     */
    public static boolean isCloudPushMessage(String content) {
        // Only the "channel" field is checked against "aldator". Empty input or text that is not
        // a JSON object returns false.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
            // optString yields an empty string for a missing key, so content without a channel
            // field returns false instead of throwing.
            return "aldator".equals(jsonObject.optString("channel"));
        } catch (JSONException e) {
            AldaTorLog.error(TAG, "isCloudMessage e " + e.toString());
        }
        return false;
    }

    /**
     * 获取服务端云空间信息
     *
     * @param listener listener
     */
    public void getCloudSpaceInfo(ICloudResponseCallback<CloudSpaceInfo> listener) {
        // Enables requests and queries space info through CloudInfoQueryUtil, without binding the
        // sync service.
        EnableRequestStore.setEnableRequest(true);
        CloudInfoQueryUtil.requestCloudSpaceInfo(listener);
    }

    /**
     * 设置强制同步标记
     *
     * @param force 是否强制
     */
    public void setForceSyncMark(boolean force) {
        // The local header flag is set even when binding fails; the service is told only when a
        // binder is available.
        CloudHeaderInterceptor.setForceAllow(force);
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(CloudDataType.PRIVATE))) {
            return;
        }
        try {
            mCloudSyncService.setForceSyncMark(force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 功能：注册推送
     *
     * @param token 推送注册的token
     */
    public void registerPush(String token) {
        // The token is stored locally first, so it is kept even when unbound; it is forwarded only
        // to an already bound service, as this method never binds.
        ContextProvider.setPushToken(token);

        if (mCloudSyncService == null) {
            return;
        }
        try {
            mCloudSyncService.registerPush(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the following switch and state methods delegate directly to CloudSwitchManager and
     * do not use the binder, the shutdown flag or the region check.
     */
    public GetSyncSwitchResult getSyncSwitchCompat(){
         return CloudSwitchManager.getInstance().getSyncSwitchCompat();
    }

    public GetSyncStateResult getSyncState(){
        return CloudSwitchManager.getInstance().getSyncState();
    }

    public GetLastSyncTimeResult getLastSyncTime(){
        return CloudSwitchManager.getInstance().getLastSyncTime();
    }

    public boolean registerSyncSwitchObserver(@NonNull Context context, @NonNull CloudSyncSwitchObserver observer){
        return CloudSwitchManager.getInstance().registerSyncSwitchObserver(context, observer);
    }

    public boolean unRegisterSyncSwitchObserver(@NonNull Context context, @NonNull CloudSyncSwitchObserver observer){
        return CloudSwitchManager.getInstance().unRegisterSwitchObserver(context, observer);
    }

    /**
     * Defaults to showing a toast.
     */
    public AldaTorError setSyncSwitch(@NonNull SwitchState switchState){
        return setSyncSwitch(switchState, true);
    }

    public AldaTorError setSyncSwitch(@NonNull SwitchState switchState, boolean showToast){
        return CloudSwitchManager.getInstance().setSyncSwitch(switchState, showToast);
    }

    public AldaTorError setSyncState(@NonNull CloudSyncState syncState){
        return CloudSwitchManager.getInstance().setSyncState(syncState);
    }

    /**
     * Transfers a file under PRIVATE data; see the full overload.
     */
    public void transferFile(@NonNull CalraDexFile calraDexFile,
                             @NonNull CalraDexFileListener aldaTorIOFileListener) {
        transferFile(calraDexFile, CloudDataType.PRIVATE, aldaTorIOFileListener);
    }

    /**
     * Defaults the limit error code to 0.
     */
    public AldaTorError stopTransferFile(@NonNull CalraDexFile calraDexFile, @NonNull CloudDataType cloudDataType,
                                          int stopType) {
        return stopTransferFile(calraDexFile, cloudDataType, stopType, 0);
    }

    /**
     * File-transfer methods return IO_ error codes and check only the shutdown flag, not the
     * region. This stop never binds: with no binder it returns NO_ERROR without contacting the
     * service.
     */
    public AldaTorError stopTransferFile(@NonNull CalraDexFile calraDexFile, @NonNull CloudDataType cloudDataType,
                                          int stopType, int limitErrorCode) {
        if (cloudDataType == null) {
            AldaTorLog.error(TAG, "stopTransferFile cloudDataType is null");
            return AldaTorError.IO_INPUT_PARAM;
        }
        if (calraDexFile == null) {
            AldaTorLog.error(TAG, "stopTransferFile calraDexFile is null");
            return AldaTorError.IO_INPUT_PARAM;
        }

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "stopTransferFile shutdown " + shutdown + CalraDexLogger.getPrintLog(calraDexFile));
            return shutdown;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopTransferFile mCloudSyncService == null"
                    + "  stopTransferFile " + cloudDataType + ", stopType:" + stopType + " limitErrorCode:"
                    + limitErrorCode + " " + CalraDexLogger.getPrintLog(calraDexFile));
            return AldaTorError.NO_ERROR;
        }

        try {
            AldaTorLog.info(TAG, "before stopTransferFile " + cloudDataType + ", stopType:" + stopType + " " +
                    "limitErrorCode:" + limitErrorCode + " " + CalraDexLogger.getPrintLog(calraDexFile));
            mCloudSyncService.stopTransferFile(calraDexFile, cloudDataType, stopType, limitErrorCode);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "stop exception " + e.getMessage() + ", stopType:" + stopType + " " + CalraDexLogger.getPrintLog(calraDexFile));
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Defaults: stop type 1 and limit error code 0.
     */
    public AldaTorError stopTransferFilesByDataType(@NonNull CloudDataType cloudDataType) {
        return stopTransferFilesByDataType(cloudDataType, 1, 0);
    }

    /**
     * Defaults the limit error code to 0.
     */
    public AldaTorError stopTransferFilesByDataType(@NonNull CloudDataType cloudDataType, int stopType) {
        return stopTransferFilesByDataType(cloudDataType, stopType, 0);
    }

    /**
     * Stops every transfer of one data type; unbound returns NO_ERROR and the listeners stay
     * registered until onFinish or a disconnect.
     */
    public AldaTorError stopTransferFilesByDataType(@NonNull CloudDataType cloudDataType, int stopType,
                                                     int limitErrorCode) {
        if (cloudDataType == null) {
            AldaTorLog.error(TAG, "stopTransferFilesByDataType cloudDataType is null");
            return AldaTorError.IO_INPUT_PARAM;
        }

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "stopTransferFilesByDataType shutdown " + "cloudDataType:" + cloudDataType + shutdown);
            return shutdown;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopTransferFilesByDataType mCloudSyncService == null "
                    + "cloudDataType:" + cloudDataType + ", stopType:" + stopType + " " + "limitErrorCode:" + limitErrorCode);
            return AldaTorError.NO_ERROR;
        }

        try {
            AldaTorLog.info(TAG, "stopTransferFilesByDataType cloudDataType:" + cloudDataType + ", stopType:"
                    + stopType + " limitErrorCode:" + limitErrorCode);
            mCloudSyncService.stopTransferFilesByDataType(cloudDataType, stopType, limitErrorCode);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "stopTransferFilesByDataType exception " + e.getMessage() + ", " +
                    "stopType:" + stopType + ", " + "cloudDataType:" + cloudDataType);
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Defaults the limit error code to 0.
     */
    public AldaTorError stopTransferFilesByModule(@NonNull String module, int stopType) {
        return stopTransferFilesByModule(module, stopType, 0);
    }

    /**
     * Only the module is validated; the stop type is passed to the service unchecked.
     */
    public AldaTorError stopTransferFilesByModule(@NonNull String module, int stopType, int limitErrorCode) {
        if (TextUtils.isEmpty(module)) {
            AldaTorLog.info(TAG, "stopTransferFilesByModule module params is empty or null");
            return AldaTorError.IO_INPUT_PARAM;
        }

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "stopTransferFilesByModule shutdown " + "module:" + module + shutdown);
            return shutdown;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopTransferFilesByModule mCloudSyncService == null "
                    + " module:" + module + ", stopType:" + stopType + " limitErrorCode:" + limitErrorCode);
            return AldaTorError.NO_ERROR;
        }

        try {
            AldaTorLog.info(TAG, "stopTransferFilesByModule module:" + module + ", " +
                    "stopType:" + stopType + " limitErrorCode:" + limitErrorCode);
            mCloudSyncService.stopTransferFilesByModule(module, stopType, limitErrorCode);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "stopByModule exception " + e.getMessage() + ", "
                    + "stopType:" + stopType + " module:" + module);
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Defaults the limit error code to 0.
     */
    public AldaTorError stopTransferFilesByModuleZone(@NonNull String module, @NonNull String zone, int stopType) {
        return stopTransferFilesByModuleZone(module, zone, stopType, 0);
    }

    /**
     * Only the module is checked for emptiness; the zone is passed through as given.
     */
    public AldaTorError stopTransferFilesByModuleZone(@NonNull String module, @NonNull String zone, int stopType, int limitErrorCode) {
        if (TextUtils.isEmpty(module)) {
            AldaTorLog.info(TAG, "stopTransferFilesByModuleZone module params is empty or null");
            return AldaTorError.IO_INPUT_PARAM;
        }

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "stopTransferFilesByModuleZone shutdown " + "module:" + module + ", zone:" + zone + shutdown);
            return shutdown;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopTransferFilesByModuleZone mCloudSyncService == null " + "module:" + module + "," + "zone:" + zone + ", stopType:" + stopType + " limitErrorCode:" + limitErrorCode);
            return AldaTorError.NO_ERROR;
        }

        try {
            AldaTorLog.info(TAG, "stopTransferFilesByModuleZone module:" + module + "," +
                    "zone:" + zone + ", stopType:" + stopType + " limitErrorCode:" + limitErrorCode);
            mCloudSyncService.stopTransferFilesByModuleZone(module, zone, stopType, limitErrorCode);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "stopByModule exception " + e.getMessage() + ", "
                    + "stopType:" + stopType + " module:" + module);
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Defaults the limit error code to 0.
     */
    public AldaTorError stopAllTransferFiles(int stopType) {
        return stopAllTransferFiles(stopType, 0);
    }

    /**
     * No input is validated; stops every transfer when bound and returns NO_ERROR when unbound.
     */
    public AldaTorError stopAllTransferFiles(int stopType, int limitErrorCode) {

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "stopAllTransferFiles shutdown " + "stopType:" + stopType + shutdown);
            return shutdown;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "stopTransferFilesByDataType mCloudSyncService == null "
                    + "stopAllTransferFiles stopType:" + stopType + " limitErrorCode:" + limitErrorCode);
            return AldaTorError.NO_ERROR;
        }

        try {
            AldaTorLog.info(TAG, "before stopAllTransferFiles stopType:" + stopType + "" +
                    " limitErrorCode:" + limitErrorCode);
            mCloudSyncService.stopAllTransferFiles(stopType, limitErrorCode);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "stopAll exception " + e.getMessage() + ", " + "stopType:" + stopType);
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Binds when needed, unlike the stop methods. The user-change check always uses PRIVATE,
     * whatever data type is passed.
     */
    public AldaTorError deleteTransferFile(@NonNull CalraDexFile calraDexFile, @NonNull CloudDataType cloudDataType) {
        if (cloudDataType == null) {
            AldaTorLog.error(TAG, "deleteTransferFile cloudDataType is null");
            return AldaTorError.IO_INPUT_PARAM;
        }
        if (calraDexFile == null) {
            AldaTorLog.error(TAG, "deleteTransferFile calraDexFile is null");
            return AldaTorError.IO_INPUT_PARAM;
        }
        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "deleteTransferFile shutdown " + shutdown + CalraDexLogger.getPrintLog(calraDexFile));
            return shutdown;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(CloudDataType.PRIVATE))) {
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }
        try {
            mCloudSyncService.deleteTransferFile(calraDexFile, cloudDataType);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "deleteTransferFile exception " + e.getMessage() + " " + CalraDexLogger.getPrintLog(calraDexFile));
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * This variant does not bind and, unlike the stop methods, reports an unbound service as
     * IO_BINDER_SERVICE_ERROR.
     */
    public AldaTorError deleteTransferFilesByDataType(@NonNull CloudDataType cloudDataType) {
        if (cloudDataType == null) {
            AldaTorLog.error(TAG, "deleteTransferFilesByDataType cloudDataType is null");
            return AldaTorError.IO_INPUT_PARAM;
        }
        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "deleteTransferFilesByDataType shutdown " + "cloudDataType:" + cloudDataType + shutdown);
            return shutdown;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "deleteTransferFilesByDataType service null return! " + "cloudDataType:" + cloudDataType);
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }

        try {
            AldaTorLog.info(TAG, "deleteTransferFilesByDataType cloudDataType:" + cloudDataType);
            mCloudSyncService.deleteTransferFilesByDataType(cloudDataType);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "deleteTransferFilesByDataType exception " + e.getMessage() + ", " + "cloudDataType:" + cloudDataType);
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Binds when needed; the module is not validated before it is sent.
     */
    public AldaTorError deleteTransferFilesByModule(@NonNull String module) {

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "deleteTransferFilesByModule shutdown " + "module:" + module + shutdown);
            return shutdown;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(CloudDataType.PRIVATE))) {
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }
        try {
            mCloudSyncService.deleteTransferFilesByModule(module);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "deleteTransferFileByModule exception " + e.getMessage() + " " + module);
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Deletes the transfer records of one module and zone; neither value is validated here.
     */
    public AldaTorError deleteTransferFilesByModule(@NonNull String module, @NonNull String zone) {

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "deleteTransferFilesByModule shutdown " + "module:" + module + ", zone:" + zone + shutdown);
            return shutdown;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(CloudDataType.PRIVATE))) {
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }
        try {
            mCloudSyncService.deleteTransferFilesByModuleZone(module, zone);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "deleteTransferFileByModule exception " + e.getMessage() + " " + module);
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Binds with clearUserData false, so no user-change check runs and no data is cleared first.
     */
    public AldaTorError deleteAllTransferFiles() {

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "deleteAllTransferFiles shutdown " + shutdown);
            return shutdown;
        }
        if (!bindCloudSyncServiceIfNeed(false)) {
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }
        try {
            mCloudSyncService.deleteAllTransferFiles();
        } catch (Exception e) {
            AldaTorLog.error(TAG, "deleteAllTransferFiles exception " + e.getMessage());
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Values of 0 or less are rejected; values above 4 only produce a log line and are still sent
     * to the service.
     */
    public AldaTorError setParallelFileCount(int parallelFileCount) {
        if (parallelFileCount <= 0) {
            AldaTorLog.error(TAG, "setParallelFileCount IO_INPUT_PARAM parallelFileCount:" + parallelFileCount);
            return AldaTorError.IO_INPUT_PARAM;
        }

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "setParallelFileCount shutdown " + shutdown);
            return shutdown;
        }
        if (!bindCloudSyncServiceIfNeed(false)) {
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "setParallelFileCount parallelFileCount:" + parallelFileCount);
            if(parallelFileCount > 4) {
                AldaTorLog.error(TAG, "setParallelFileCount please set parallelFileCount < 4 for memory");
            }
            mCloudSyncService.setParallelFileCount(parallelFileCount);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "setParallelFileCount exception " + e.getMessage());
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Same rules as setParallelFileCount: rejected when 0 or less, logged but forwarded when above
     * 4.
     */
    public AldaTorError setParallelSliceCount(int parallelSliceCount) {
        if (parallelSliceCount <= 0) {
            AldaTorLog.error(TAG, "setParallelSliceCount IO_INPUT_PARAM parallelSliceCount:" + parallelSliceCount);
            return AldaTorError.IO_INPUT_PARAM;
        }

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "setParallelSliceCount shutdown " + shutdown);
            return shutdown;
        }
        if (!bindCloudSyncServiceIfNeed(false)) {
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }
        try {
            AldaTorLog.info(TAG, "setParallelSliceCount parallelSliceCount:" + parallelSliceCount);
            if(parallelSliceCount > 4) {
                AldaTorLog.error(TAG, "setParallelSliceCount please set parallelSliceCount < 4 for memory");
            }
            mCloudSyncService.setParallelSliceCount(parallelSliceCount);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "setParallelSliceCount exception " + e.getMessage());
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * The three bandwidth values go to the service unchecked; the call binds when needed and runs
     * the user-change check for PRIVATE data.
     */
    public AldaTorError setIOSpeedLimiter(double maxBandWidth, double uploadBandWidth, double downloadBandWidth) {

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "setIOSpeedLimiter shutdown " + shutdown + shutdown);
            return shutdown;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(CloudDataType.PRIVATE))) {
            AldaTorLog.info(TAG, "setIOSpeedLimiter bindCloudSyncServiceIfNeed fail");
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }
        try {
            mCloudSyncService.setIOSpeedLimiter(maxBandWidth, uploadBandWidth, downloadBandWidth);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "setIOSpeedLimiter exception " + e.getMessage());
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Removes a limit set by setIOSpeedLimiter; binds when needed.
     */
    public AldaTorError cancelIOSpeedLimiter() {

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "cancelIOSpeedLimiter shutdown " + shutdown + shutdown);
            return shutdown;
        }
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(CloudDataType.PRIVATE))) {
            AldaTorLog.info(TAG, "cancelIOSpeedLimiter bindCloudSyncServiceIfNeed fail");
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }
        try {
            mCloudSyncService.cancelIOSpeedLimiter();
        } catch (Exception e) {
            AldaTorLog.error(TAG, "cancelIOSpeedLimiter exception " + e.getMessage());
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Requires an existing binding, returning IO_BINDER_SERVICE_ERROR when unbound.
     */
    public AldaTorError deleteRepeatRecords(@NonNull CloudDataType cloudDataType) {
        if (cloudDataType == null) {
            AldaTorLog.error(TAG, "removeRepeatRecords cloudDataType is null");
            return AldaTorError.IO_INPUT_PARAM;
        }
        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "deleteRepeatRecords shutdown " + "cloudDataType:" + cloudDataType + shutdown);
            return shutdown;
        }
        if (mCloudSyncService == null) {
            AldaTorLog.info(TAG, "removeRepeatRecords service null return! " + "cloudDataType:" + cloudDataType);
            return AldaTorError.IO_BINDER_SERVICE_ERROR;
        }

        try {
            AldaTorLog.info(TAG, "removeRepeatRecords cloudDataType:" + cloudDataType);
            mCloudSyncService.deleteRepeatRecords(cloudDataType);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "removeRepeatRecords exception " + e.getMessage() + ", " + "cloudDataType:" + cloudDataType);
            return AldaTorError.IO_CALL_SERVICE_ERROR;
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * Every failure is reported through the listener's onFinish rather than a return value, and
     * synchronously, on the calling thread. On success the listener is kept in
     * mCalraDexFileListenerMap and receives onProgress and onFinish later on a binder thread.
     */
    public void transferFile(@NonNull CalraDexFile calraDexFile, @NonNull CloudDataType cloudDataType,
                             @NonNull CalraDexFileListener aldaTorIOFileListener) {
        if (cloudDataType == null) {
            AldaTorLog.error(TAG, "transferFile cloudDataType is null");
            // The listener receives a null data type here, so it must accept nulls in onFinish.
            aldaTorIOFileListener.onFinish(calraDexFile, null, AldaTorError.IO_INPUT_PARAM);
            return;
        }
        if (calraDexFile == null) {
            AldaTorLog.error(TAG, "transferFile calraDexFile is null");
            aldaTorIOFileListener.onFinish(null, cloudDataType, AldaTorError.IO_INPUT_PARAM);
            return;
        }

        AldaTorError shutdown = checkShutDown();
        if (!shutdown.isSuccess()) {
            AldaTorLog.error(TAG, "transferFile shutdown " + shutdown);
            aldaTorIOFileListener.onFinish(calraDexFile, cloudDataType, shutdown);
            return;
        }
        // Binding may block the caller while the service connects.
        if (!bindCloudSyncServiceIfNeed(checkIsUserChanged(cloudDataType))) {
            aldaTorIOFileListener.onFinish(calraDexFile, cloudDataType, AldaTorError.IO_BINDER_SERVICE_ERROR);
            return;
        }

        // 以当前纳秒时间作为 requestId
        String requestId = String.valueOf(System.nanoTime());
        // The requestId is the current System.nanoTime value in decimal, such as "123456789012";
        // the service echoes it in onProgress and onFinish to locate this listener.
        try {
            CalraDexTrack.serviceStartTransferFile(calraDexFile, cloudDataType);
            AldaTorLog.info(TAG, "transferFile mCloudSyncService requestId:" + requestId + cloudDataType + " "
                    + CalraDexLogger.getPrintLog(calraDexFile));
            // Registered before the remote call so an onFinish that arrives quickly still finds
            // the listener.
            mCalraDexFileListenerMap.put(requestId, aldaTorIOFileListener);
            mCloudSyncService.transferFile(requestId, calraDexFile, cloudDataType, calraDexFileInterface);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "transferFile exception " + e.getMessage());
            // remove returns null when onFinish already removed the entry or a disconnect cleared
            // the map; the listener is then not told a second time.
            if (mCalraDexFileListenerMap.remove(requestId) != null) {
                aldaTorIOFileListener.onFinish(calraDexFile, cloudDataType, AldaTorError.IO_CALL_SERVICE_ERROR);
            }
        }
    }

    /**
     * Converts the cached shutdown flag into the error value used by the file-transfer methods.
     */
    private AldaTorError checkShutDown() {
        return serverShutdownSyncService ? AldaTorError.ERROR_SERVER_SHUTDOWN : AldaTorError.NO_ERROR;
    }

}
