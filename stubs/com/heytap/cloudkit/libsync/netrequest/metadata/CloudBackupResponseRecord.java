package com.heytap.cloudkit.libsync.netrequest.metadata;

/** Stand-in for the sync SDK's record the server took in a backup, with the version it gave it. */
public class CloudBackupResponseRecord {
    private String sysRecordId;
    private long sysVersion;

    public String getSysRecordId() {
        return sysRecordId;
    }

    public void setSysRecordId(String sysRecordId) {
        this.sysRecordId = sysRecordId;
    }

    public long getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(long sysVersion) {
        this.sysVersion = sysVersion;
    }

    @Override
    public String toString() {
        return "CloudBackupResponseRecord{sysRecordId=" + sysRecordId + ", sysVersion=" + sysVersion + '}';
    }
}
