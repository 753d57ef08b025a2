package com.heytap.cloudkit.libsync.metadata.adapter;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudRecoveryResponseData;

/** Stand-in for the sync SDK's sink of one recovery page: keeps the records the server sent and reports the result. */
public interface ICloudMetaDataRecoveryAction {
    void init();

    AldaTorError saveBatchResponseData(CloudRecoveryResponseData data);

    void onError(AldaTorError error);

    void onSuccess(boolean hasMoreData, long totalCount, long remainCount);

    void afterSuccess(String methodName, long sysVersion, boolean hasMoreData, long totalCount, long remainCount);
}
