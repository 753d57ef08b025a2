package com.heytap.cloudkit.libsync.metadata.bean;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's record of a stop request: the error the stopped flow reports. */
public class CloudMetaDataStopParam {
    private AldaTorError aldaTorError;

    public AldaTorError getAldaTorError() {
        return aldaTorError;
    }

    public void setAldaTorError(AldaTorError aldaTorError) {
        this.aldaTorError = aldaTorError;
    }

    @Override
    public String toString() {
        return "CloudMetaDataStopParam{aldaTorError=" + aldaTorError + '}';
    }
}
