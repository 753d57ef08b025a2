package com.heytap.cloudkit.libsync.cloudswitch.datasource;

import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncState;

/** Stand-in for the sync SDK's read of the stored sync state: whether the read worked, why not, and the value. */
public class GetSyncStateCacheResult {
    public boolean isSuccess;
    public String errorMsg;
    public CloudSyncState cloudSyncState;
}
