package com.heytap.cloudkit.libsync.ext;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.List;

/** Stand-in for the sync SDK's callback of one metadata backup: the records the server took and those it refused, or the error. */
public interface ICloudBackupMetaData {
    void onSuccess(CloudDataType cloudDataType, List<CloudBackupResponseRecord> successData,
            List<CloudBackupResponseError> errorData);

    void onError(CloudDataType cloudDataType, AldaTorError error);
}
