package com.heytap.cloudkit.libsync.netrequest.metadata;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's refused record as the app gets it: the record and the SDK error for it. */
public class CloudBackupResponseError {
    private AldaTorError aldaTorError;
    private String sysRecordId;
    private java.util.List<String> errorOcloudIds;
    private String sysRecordInfo;
    private String customRecordInfo;

    public AldaTorError getAldaTorError() {
        return aldaTorError;
    }

    public void setAldaTorError(AldaTorError aldaTorError) {
        this.aldaTorError = aldaTorError;
    }

    public String getSysRecordId() {
        return sysRecordId;
    }

    public void setSysRecordId(String sysRecordId) {
        this.sysRecordId = sysRecordId;
    }

    public java.util.List<String> getErrorOcloudIds() {
        return errorOcloudIds;
    }

    public void setErrorOcloudIds(java.util.List<String> errorOcloudIds) {
        this.errorOcloudIds = errorOcloudIds;
    }

    public String getSysRecordInfo() {
        return sysRecordInfo;
    }

    public void setSysRecordInfo(String sysRecordInfo) {
        this.sysRecordInfo = sysRecordInfo;
    }

    public String getCustomRecordInfo() {
        return customRecordInfo;
    }

    public void setCustomRecordInfo(String customRecordInfo) {
        this.customRecordInfo = customRecordInfo;
    }

    @Override
    public String toString() {
        return "CloudBackupResponseError{aldaTorError=" + aldaTorError + ", sysRecordId=" + sysRecordId + ", errorOcloudIds=" + errorOcloudIds + ", sysRecordInfo=" + sysRecordInfo + ", customRecordInfo=" + customRecordInfo + '}';
    }
}
