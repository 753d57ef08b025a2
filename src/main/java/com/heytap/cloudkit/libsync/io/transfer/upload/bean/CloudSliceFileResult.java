/*
 * Pairs a file and its slice record with the error from the step that produced them. Callers
 * should check the error before using the other two fields.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload.bean;

import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import app.calradex.dao.CloudSliceFile;

/**
 * 分片记录结果集
 */
public class CloudSliceFileResult {

    public final AldaTorError cloudSyncError;
    public final CalraDexFile file;
    public final CloudSliceFile cloudSliceFile;

    public CloudSliceFileResult(CalraDexFile file, CloudSliceFile cloudSliceFile, AldaTorError cloudSyncError) {
        this.file = file;
        this.cloudSliceFile = cloudSliceFile;
        this.cloudSyncError = cloudSyncError;
    }

    public AldaTorError getCloudSyncError() {
        return cloudSyncError;
    }

    /**
     * Failure form: the file and the slice record are both null and only the error is set.
     */
    public CloudSliceFileResult(AldaTorError cloudError) {
        this.file = null;
        this.cloudSliceFile = null;
        this.cloudSyncError = cloudError;
    }

}
