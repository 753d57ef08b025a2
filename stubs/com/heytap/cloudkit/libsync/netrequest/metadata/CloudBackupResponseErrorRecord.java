package com.heytap.cloudkit.libsync.netrequest.metadata;

/** Stand-in for the sync SDK's record the server refused in a backup, as the server reports it. */
public class CloudBackupResponseErrorRecord {
    private String sysRecordId;
    private int errorCode;
    private String errorMsg;
    private java.util.List<String> errorOcloudIds;
    private String sysRecordInfo;
    private String customRecordInfo;

    public String getSysRecordId() {
        return sysRecordId;
    }

    public void setSysRecordId(String sysRecordId) {
        this.sysRecordId = sysRecordId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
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
        return "CloudBackupResponseErrorRecord{sysRecordId=" + sysRecordId + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", errorOcloudIds=" + errorOcloudIds + ", sysRecordInfo=" + sysRecordInfo + ", customRecordInfo=" + customRecordInfo + '}';
    }
}
