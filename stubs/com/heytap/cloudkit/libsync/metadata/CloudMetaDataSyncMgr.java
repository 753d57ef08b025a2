package com.heytap.cloudkit.libsync.metadata;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.metadata.adapter.ICloudMetaDataBackupAction;
import com.heytap.cloudkit.libsync.metadata.adapter.ICloudMetaDataRecoveryAction;
import com.heytap.cloudkit.libsync.metadata.helper.MetaDataFileHelper;
import com.heytap.cloudkit.libsync.metadata.helper.Utils;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseData;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudRecoveryResponseData;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CloudMetaDataServerCount;
import com.heytap.cloudkit.libsync.service.ICloudBackupMetaDataInterface;
import com.heytap.cloudkit.libsync.service.ICloudRecoveryMetaDataInterface;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import aldator.log.AldaTorLog;
import executor.BackgroundExecutor;

/**
 * Stand-in for the sync SDK's service-side entry to metadata sync, as CloudSyncService calls it.
 * It feeds CloudMetaDataSyncImpl: a backup reads the request file the client wrote, hands it out
 * in batches and writes the server's answers to the backup response file; a recovery writes the
 * fetched page to the recovery response file. The client is told through its callback with the
 * file's path; each flow runs on a background thread.
 */
public final class CloudMetaDataSyncMgr {
    private static final String TAG = "CloudMetaDataSyncMgr";
    private static final Type RECORDS = new TypeToken<List<CloudMetaDataRecord>>() { }.getType();
    private static final Type RESPONSES = new TypeToken<List<CloudBackupResponseData>>() { }.getType();

    private CloudMetaDataSyncMgr() {
    }

    private static ICloudMetaDataSync impl() {
        return CloudMetaDataSyncImpl.getInstance();
    }

    public static void startBackup(String module, String zone, String requestSource, CloudDataType type,
            int recordTypeVersion, String requestFileUri, ICloudBackupMetaDataInterface callback) {
        BackgroundExecutor.execute(() -> impl().startBackup(module, zone, requestSource, type, recordTypeVersion,
                new BackupAction(module, zone, type, requestFileUri, callback)));
    }

    public static void startRecovery(String module, String zone, String requestSource, CloudDataType type,
            int recordTypeVersion, ICloudRecoveryMetaDataInterface callback) {
        BackgroundExecutor.execute(() -> impl().startRecovery(module, zone, requestSource, type, recordTypeVersion,
                new RecoveryAction(module, zone, type, callback)));
    }

    public static void completeRecovery(String module, String zone, boolean isSuccess, CloudDataType type, long totalCount) {
        impl().completeRecovery(module, zone, isSuccess, type, totalCount);
    }

    public static CloudMetaDataServerCount getServerCount(String module, String zone, String requestSource,
            CloudDataType type, int recordTypeVersion) {
        return impl().getServerCount(module, zone, requestSource, type, recordTypeVersion);
    }

    public static void stopAllBackupAndRecovery(int stopType, int stopCode) {
        impl().stopAllBackupAndRecovery(stopType, stopCode);
    }

    public static void stopAllBackup(int stopType, int stopCode) {
        impl().stopAllBackup(stopType, stopCode);
    }

    public static void stopAllRecovery(int stopType, int stopCode) {
        impl().stopAllRecovery(stopType, stopCode);
    }

    public static void stopBackup(CloudDataType type, String module, String zone, int stopType, int stopCode) {
        impl().stopBackup(type, module, zone, stopType, stopCode);
    }

    public static void stopBackupByDataType(CloudDataType type, int stopType, int stopCode) {
        impl().stopBackupByDataType(type, stopType, stopCode);
    }

    public static void stopBackupByModule(CloudDataType type, String module, int stopType, int stopCode) {
        impl().stopBackupByModule(type, module, stopType, stopCode);
    }

    public static void stopRecovery(CloudDataType type, String module, String zone, int stopType, int stopCode) {
        impl().stopRecovery(type, module, zone, stopType, stopCode);
    }

    public static void stopRecoveryByDataType(CloudDataType type, int stopType, int stopCode) {
        impl().stopRecoveryByDataType(type, stopType, stopCode);
    }

    public static void stopRecoveryByModule(CloudDataType type, String module, int stopType, int stopCode) {
        impl().stopRecoveryByModule(type, module, stopType, stopCode);
    }

    public static void clearSysVersion(String module, String zone, CloudDataType type) {
        impl().clearSysVersion(module, zone, type);
    }

    public static void clearSysVersionByModule(String module, CloudDataType type) {
        impl().clearSysVersionByModule(module, type);
    }

    public static void clearSysVersionByDataType(CloudDataType type) {
        impl().clearSysVersionByDataType(type);
    }

    public static void deleteRecoveryResponseFile(CloudDataType type, String module, String zone) {
        new File(MetaDataFileHelper.getRecoveryResponseFilePath(Utils.getKey(type, module, zone))).delete();
    }

    public static void deleteBackupResponseFile(CloudDataType type, String module, String zone) {
        new File(MetaDataFileHelper.getBackupResponseFilePath(Utils.getKey(type, module, zone))).delete();
    }

    /** One backup: the client's request file in, the server's answers out. */
    private static final class BackupAction implements ICloudMetaDataBackupAction {
        private final String module;
        private final String zone;
        private final CloudDataType type;
        private final String requestFileUri;
        private final ICloudBackupMetaDataInterface callback;
        private final List<CloudBackupResponseData> responses = new ArrayList<>();
        private List<CloudMetaDataRecord> records = new ArrayList<>();
        private int batchCount;
        private int next;

        BackupAction(String module, String zone, CloudDataType type, String requestFileUri,
                ICloudBackupMetaDataInterface callback) {
            this.module = module;
            this.zone = zone;
            this.type = type;
            this.requestFileUri = requestFileUri;
            this.callback = callback;
        }

        @Override
        public void init(int batchCount) {
            this.batchCount = batchCount;
        }

        @Override
        public AldaTorError checkInputDataSource() {
            if (TextUtils.isEmpty(requestFileUri)) {
                return AldaTorError.ERROR_BACKUP_FILE_URI_EMPTY;
            }
            File file = new File(requestFileUri);
            if (!file.exists()) {
                return AldaTorError.ERROR_BACKUP_FILE_NOT_EXIST;
            }
            if (file.isDirectory()) {
                return AldaTorError.ERROR_BACKUP_FILE_IS_DIRECTORY;
            }
            try (Reader reader = new FileReader(file)) {
                List<CloudMetaDataRecord> read = new Gson().fromJson(reader, RECORDS);
                if (read == null || read.isEmpty()) {
                    return AldaTorError.ERROR_BACKUP_FILE_CONTENT_EMPTY;
                }
                records = read;
            } catch (JsonParseException e) {
                return AldaTorError.createByFormat(AldaTorError.ERROR_BACKUP_FILE_CONTENT_PARSE, e.getMessage());
            } catch (IOException e) {
                return AldaTorError.createByFormat(AldaTorError.ERROR_BACKUP_FILE_IO_EXCEPTION, e.getMessage());
            }
            return AldaTorError.NO_ERROR;
        }

        @Override
        public void prepareNextBackup() {
        }

        @Override
        public AldaTorError obtainBatchUploadList(List<CloudMetaDataRecord> batch) {
            batch.clear();
            int end = Math.min(records.size(), next + Math.max(1, batchCount));
            batch.addAll(records.subList(next, end));
            next = end;
            return AldaTorError.NO_ERROR;
        }

        @Override
        public AldaTorError saveBatchResponseData(CloudBackupResponseData data) {
            if (data == null) {
                return AldaTorError.ERROR_BACKUP_RESPONSE_DATA_NULL;
            }
            responses.add(data);
            return AldaTorError.NO_ERROR;
        }

        @Override
        public void onError(AldaTorError error) {
            try {
                callback.onError(module, zone, error, type);
            } catch (RemoteException e) {
                AldaTorLog.error(TAG, "backup onError " + e);
            }
        }

        @Override
        public void onSuccess() {
            String path = MetaDataFileHelper.getBackupResponseFilePath(Utils.getKey(type, module, zone));
            try {
                MetaDataFileHelper.writeMetaData(path, responses, RESPONSES, false);
                callback.onSuccess(module, zone, path, type);
            } catch (IOException e) {
                onError(AldaTorError.createByFormat(AldaTorError.ERROR_BACKUP_RESPONSE_FILE_IO_EXCEPTION, e.getMessage()));
            } catch (RemoteException e) {
                AldaTorLog.error(TAG, "backup onSuccess " + e);
            }
        }

        @Override
        public void afterSuccess(String methodName) {
        }
    }

    /** One recovery page: the fetched records out to the response file. */
    private static final class RecoveryAction implements ICloudMetaDataRecoveryAction {
        private final String module;
        private final String zone;
        private final CloudDataType type;
        private final ICloudRecoveryMetaDataInterface callback;
        private final String path;

        RecoveryAction(String module, String zone, CloudDataType type, ICloudRecoveryMetaDataInterface callback) {
            this.module = module;
            this.zone = zone;
            this.type = type;
            this.callback = callback;
            this.path = MetaDataFileHelper.getRecoveryResponseFilePath(Utils.getKey(type, module, zone));
        }

        @Override
        public void init() {
        }

        @Override
        public AldaTorError saveBatchResponseData(CloudRecoveryResponseData data) {
            List<CloudMetaDataRecord> records = data == null || data.getRecords() == null
                    ? new ArrayList<>() : data.getRecords();
            try {
                MetaDataFileHelper.writeMetaData(path, records, RECORDS, false);
                return AldaTorError.NO_ERROR;
            } catch (IOException e) {
                return AldaTorError.createByFormat(AldaTorError.ERROR_RECOVERY_RESPONSE_FILE_IO_EXCEPTION, e.getMessage());
            }
        }

        @Override
        public void onError(AldaTorError error) {
            try {
                callback.onError(module, zone, error, type);
            } catch (RemoteException e) {
                AldaTorLog.error(TAG, "recovery onError " + e);
            }
        }

        @Override
        public void onSuccess(boolean hasMoreData, long totalCount, long remainCount) {
            try {
                callback.onSuccess(module, zone, path, type, hasMoreData, totalCount, remainCount);
            } catch (RemoteException e) {
                AldaTorLog.error(TAG, "recovery onSuccess " + e);
            }
        }

        @Override
        public void afterSuccess(String methodName, long sysVersion, boolean hasMoreData, long totalCount, long remainCount) {
        }
    }
}
