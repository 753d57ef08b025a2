package com.heytap.cloudkit.libsync.cloudswitch.bean;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's answer when the app asks for the sync switch: the error and the value. */
public class GetSyncSwitchResult {
    public AldaTorError aldaTorError;
    public int switchState;

    public GetSyncSwitchResult(AldaTorError aldaTorError) {
        this.aldaTorError = aldaTorError;
    }

    public GetSyncSwitchResult(AldaTorError aldaTorError, int switchState) {
        this.aldaTorError = aldaTorError;
        this.switchState = switchState;
    }

    @Override
    public String toString() {
        return "GetSyncSwitchResult{" + aldaTorError + ", switchState=" + switchState + '}';
    }
}
