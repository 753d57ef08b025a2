/*
 * Immutable body of the prepare request: the space to reserve in whole megabytes, the apply id,
 * the file's MD5 and its share parameter.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import androidx.annotation.Keep;

/**
 * <p>Prepare请求参数实体</p>
 */
@Keep
public class PrepareUploadRequest {

    public final int spaceCountMB;

    public final String applyId;

    public final String fileMd5;

    public final String shareParam;

    public PrepareUploadRequest(int spaceCountMB, String applyId, String fileMd5, String shareParam) {
        this.spaceCountMB = spaceCountMB;
        this.applyId = applyId;
        this.fileMd5 = fileMd5;
        this.shareParam = shareParam;
    }
}
