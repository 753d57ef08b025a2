/*
 * Holds one file transfer's ids, hashes, paths, state and error as plain fields and carries them
 * through an Android Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so adding, removing or reordering a field must change both together
 * or later fields are read from the wrong bytes. getKey joins data type, module, zone, record id,
 * type and file URI with underscores, and a null data type gives an empty first part. Only space
 * id, error code and error message can be set after construction.
 */
package com.heytap.cloudkit.libsync.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the sync SDK's file-transfer record: one file of a module and zone to upload or
 * download, with the server's ids for it and the state of its transfer.
 */
public class CalraDexFile implements Parcelable {
    private String recordId;
    private String module;
    private String zone;
    private int type;
    private String fileUri;
    private String md5;
    private String serverMd5;
    private String cloudId;
    private String filePath;
    private String shareInfo;
    private String cacheUri;
    private String cloudThumbInfo;
    private int priority;
    private String extra;
    private String serverExtra;
    private String checkPayload;
    private int limitType;
    private long id;
    private long fileSize;
    private int status;
    private String sliceRuleId;
    private String spaceId;
    private String ioUrl;
    private String completeUrl;
    private int errorCode;
    private int subErrorCode;
    private String errorMsg;
    private long updateTime;

    public CalraDexFile() {
    }

    protected CalraDexFile(Parcel in) {
        recordId = in.readString();
        module = in.readString();
        zone = in.readString();
        type = in.readInt();
        fileUri = in.readString();
        md5 = in.readString();
        serverMd5 = in.readString();
        cloudId = in.readString();
        filePath = in.readString();
        shareInfo = in.readString();
        cacheUri = in.readString();
        cloudThumbInfo = in.readString();
        priority = in.readInt();
        extra = in.readString();
        serverExtra = in.readString();
        checkPayload = in.readString();
        limitType = in.readInt();
        id = in.readLong();
        fileSize = in.readLong();
        status = in.readInt();
        sliceRuleId = in.readString();
        spaceId = in.readString();
        ioUrl = in.readString();
        completeUrl = in.readString();
        errorCode = in.readInt();
        subErrorCode = in.readInt();
        errorMsg = in.readString();
        updateTime = in.readLong();
    }

    /** The key a transfer of this file is known by: data type, module, zone, record, direction and file. */
    public String getKey(CloudDataType cloudDataType) {
        return (cloudDataType == null ? "" : cloudDataType.getType()) + "_" + module + "_" + zone + "_" + recordId + "_" + type + "_" + fileUri;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getModule() {
        return module;
    }

    public String getZone() {
        return zone;
    }

    public int getType() {
        return type;
    }

    public String getFileUri() {
        return fileUri;
    }

    public String getMd5() {
        return md5;
    }

    public String getServerMd5() {
        return serverMd5;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public String getCacheUri() {
        return cacheUri;
    }

    public String getCloudThumbInfo() {
        return cloudThumbInfo;
    }

    public int getPriority() {
        return priority;
    }

    public String getExtra() {
        return extra;
    }

    public String getCheckPayload() {
        return checkPayload;
    }

    public int getLimitType() {
        return limitType;
    }

    public long getId() {
        return id;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getStatus() {
        return status;
    }

    public String getSliceRuleId() {
        return sliceRuleId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getIoUrl() {
        return ioUrl;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordId);
        dest.writeString(module);
        dest.writeString(zone);
        dest.writeInt(type);
        dest.writeString(fileUri);
        dest.writeString(md5);
        dest.writeString(serverMd5);
        dest.writeString(cloudId);
        dest.writeString(filePath);
        dest.writeString(shareInfo);
        dest.writeString(cacheUri);
        dest.writeString(cloudThumbInfo);
        dest.writeInt(priority);
        dest.writeString(extra);
        dest.writeString(serverExtra);
        dest.writeString(checkPayload);
        dest.writeInt(limitType);
        dest.writeLong(id);
        dest.writeLong(fileSize);
        dest.writeInt(status);
        dest.writeString(sliceRuleId);
        dest.writeString(spaceId);
        dest.writeString(ioUrl);
        dest.writeString(completeUrl);
        dest.writeInt(errorCode);
        dest.writeInt(subErrorCode);
        dest.writeString(errorMsg);
        dest.writeLong(updateTime);
    }

    @Override
    public String toString() {
        return "CalraDexFile{module=" + module + ", zone=" + zone + ", recordId=" + recordId + ", type=" + type + ", status=" + status + '}';
    }

    public static final Creator<CalraDexFile> CREATOR = new Creator<CalraDexFile>() {
        @Override
        public CalraDexFile createFromParcel(Parcel in) {
            return new CalraDexFile(in);
        }

        @Override
        public CalraDexFile[] newArray(int size) {
            return new CalraDexFile[size];
        }
    };
}
