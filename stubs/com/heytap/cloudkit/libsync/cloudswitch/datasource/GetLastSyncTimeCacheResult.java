package com.heytap.cloudkit.libsync.cloudswitch.datasource;

/** Stand-in for the sync SDK's read of the stored last sync time: whether the read worked, why not, and the value. */
public class GetLastSyncTimeCacheResult {
    public boolean isSuccess;
    public String errorMsg;
    public long lastSyncTime;
}
