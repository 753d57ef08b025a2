package com.heytap.cloudkit.libsync.metadata;

import com.heytap.cloudkit.libsync.metadata.adapter.ICloudMetaDataBackupAction;
import com.heytap.cloudkit.libsync.metadata.adapter.ICloudMetaDataRecoveryAction;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CloudMetaDataServerCount;

/** Stand-in for the sync SDK's metadata sync contract that CloudMetaDataSyncImpl fulfils. */
public interface ICloudMetaDataSync {
    void clearSysVersion(String module, String zone, CloudDataType cloudDataType);

    void clearSysVersionByDataType(CloudDataType cloudDataType);

    void clearSysVersionByModule(String module, CloudDataType cloudDataType);

    void completeRecovery(String module, String zone, boolean isSuccess, CloudDataType cloudDataType, long metaDataTotalCount);

    CloudMetaDataServerCount getServerCount(String module, String zone, String requestSource, CloudDataType cloudDataType, int recordTypeVersion);

    void startBackup(String module, String zone, String requestSource, CloudDataType cloudDataType, int recordTypeVersion, ICloudMetaDataBackupAction adapter);

    void startRecovery(String module, String zone, String requestSource, CloudDataType cloudDataType, int recordTypeVersion, ICloudMetaDataRecoveryAction adapter);

    void stopAllBackup(int stopReason, int stopCode);

    void stopAllBackupAndRecovery(int stopReason, int stopCode);

    void stopAllRecovery(int stopReason, int stopCode);

    void stopBackup(CloudDataType cloudDataType, String module, String zone, int stopReason, int stopCode);

    void stopBackupByDataType(CloudDataType cloudDataType, int stopReason, int stopCode);

    void stopBackupByModule(CloudDataType cloudDataType, String module, int stopReason, int stopCode);

    void stopRecovery(CloudDataType cloudDataType, String module, String zone, int stopReason, int stopCode);

    void stopRecoveryByDataType(CloudDataType cloudDataType, int stopReason, int stopCode);

    void stopRecoveryByModule(CloudDataType cloudDataType, String module, int stopReason, int stopCode);
}
