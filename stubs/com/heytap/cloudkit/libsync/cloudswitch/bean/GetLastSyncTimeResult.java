package com.heytap.cloudkit.libsync.cloudswitch.bean;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's answer when the app asks for the last sync time: the error and the value. */
public class GetLastSyncTimeResult {
    public AldaTorError aldaTorError;
    public long lastSyncTime;

    public GetLastSyncTimeResult(AldaTorError aldaTorError) {
        this.aldaTorError = aldaTorError;
    }

    public GetLastSyncTimeResult(AldaTorError aldaTorError, long lastSyncTime) {
        this.aldaTorError = aldaTorError;
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    public String toString() {
        return "GetLastSyncTimeResult{" + aldaTorError + ", lastSyncTime=" + lastSyncTime + '}';
    }
}
