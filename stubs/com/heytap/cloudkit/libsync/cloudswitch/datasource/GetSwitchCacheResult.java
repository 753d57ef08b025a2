package com.heytap.cloudkit.libsync.cloudswitch.datasource;

import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchState;

/** Stand-in for the sync SDK's read of the stored switch: whether the read worked, why not, and the value. */
public class GetSwitchCacheResult {
    public boolean isSuccess;
    public String errorMsg;
    public CloudSwitchState cloudSwitchState;
}
