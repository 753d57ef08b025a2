package com.heytap.cloudkit.libsync.cloudswitch.bean;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's result of sending a switch state to the server. */
public class SetSwitchStateResult {
    private final AldaTorError aldaTorError;

    public SetSwitchStateResult(AldaTorError aldaTorError) {
        this.aldaTorError = aldaTorError;
    }

    public AldaTorError getAldaTorError() {
        return aldaTorError;
    }
}
