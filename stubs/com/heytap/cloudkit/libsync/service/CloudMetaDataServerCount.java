package com.heytap.cloudkit.libsync.service;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's answer to "how many records does the server hold": the count and the error of the query. */
public class CloudMetaDataServerCount {
    private final long metadataServerCount;
    private final AldaTorError error;

    public CloudMetaDataServerCount(long metadataServerCount, AldaTorError error) {
        this.metadataServerCount = metadataServerCount;
        this.error = error;
    }

    public long getMetadataServerCount() {
        return metadataServerCount;
    }

    public AldaTorError getError() {
        return error;
    }
}
