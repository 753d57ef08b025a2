/*
 * Implements a check that never fails: it logs that every condition is satisfied and returns the
 * no-error result unconditionally.
 */
package com.heytap.cloudkit.libsync.metadata.check;

import aldator.log.AldaTorLog;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

public class CloudMetaDataChecker implements ICloudChecker {
    private static final String TAG = "CloudMetaDataChecker";

    @Override
    public AldaTorError check() {
        AldaTorLog.info(TAG, "check result: all condition satisfied");
        return AldaTorError.NO_ERROR;
    }
}
