package com.heytap.cloudkit.libsync.io.transfer.upload.bean;

/** Stand-in for the sync SDK's request that ends a sliced upload (its upload id). */
public class CloudCompleteUploadRequest {
    public String uploadId;
}
