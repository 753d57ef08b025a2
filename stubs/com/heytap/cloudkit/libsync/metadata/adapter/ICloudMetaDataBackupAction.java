package com.heytap.cloudkit.libsync.metadata.adapter;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseData;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;

import java.util.List;

/** Stand-in for the sync SDK's source and sink of one backup flow: hands out batches to upload and keeps the server's answers. */
public interface ICloudMetaDataBackupAction {
    void init(int batchCount);

    AldaTorError checkInputDataSource();

    void prepareNextBackup();

    /** Fills the list with the next batch; an empty list means all was sent. */
    AldaTorError obtainBatchUploadList(List<CloudMetaDataRecord> batch);

    AldaTorError saveBatchResponseData(CloudBackupResponseData data);

    void onError(AldaTorError error);

    void onSuccess();

    void afterSuccess(String methodName);
}
