package com.heytap.cloudkit.libsync.netrequest.metadata;

/** Stand-in for the sync SDK's pass-through part of a backup request: the version the device had when it sent it. */
public class CloudBackupTransparent {
    private long sysVersion;

    public long getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(long sysVersion) {
        this.sysVersion = sysVersion;
    }

    @Override
    public String toString() {
        return "CloudBackupTransparent{sysVersion=" + sysVersion + '}';
    }
}
