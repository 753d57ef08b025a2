package com.heytap.cloudkit.libsync.ext;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.List;

/** Stand-in for the sync SDK's callback of one recovery page: the records fetched and whether more follow, or the error. */
public interface ICloudRecoveryMetaData {
    void onSuccess(CloudDataType cloudDataType, List<CloudMetaDataRecord> data, boolean hasMoreData,
            long totalCount, long remainCount);

    void onError(CloudDataType cloudDataType, AldaTorError error);
}
