package com.heytap.cloudkit.libsync.metadata.check;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's precondition check run before each metadata request. */
public interface ICloudChecker {
    AldaTorError check();
}
