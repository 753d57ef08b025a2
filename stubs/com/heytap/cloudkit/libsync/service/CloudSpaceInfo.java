package com.heytap.cloudkit.libsync.service;

/** Stand-in for the sync SDK's cloud space info: total and used space of the account in bytes. */
public class CloudSpaceInfo {
    public long totalSize;
    public long usedSize;

    @Override
    public String toString() {
        return "CloudSpaceInfo{totalSize=" + totalSize + ", usedSize=" + usedSize + '}';
    }
}
