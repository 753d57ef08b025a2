package com.heytap.cloudkit.libsync.cloudswitch.bean;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's answer when the app asks for the sync state: the error and the value. */
public class GetSyncStateResult {
    public AldaTorError aldaTorError;
    public int syncState;

    public GetSyncStateResult(AldaTorError aldaTorError) {
        this.aldaTorError = aldaTorError;
    }

    public GetSyncStateResult(AldaTorError aldaTorError, int syncState) {
        this.aldaTorError = aldaTorError;
        this.syncState = syncState;
    }

    @Override
    public String toString() {
        return "GetSyncStateResult{" + aldaTorError + ", syncState=" + syncState + '}';
    }
}
