package com.heytap.aldator.libcommon.netrequest.bean;

import androidx.annotation.Keep;

/**
 * seek counts progress so far out of fileSize; e.g. 512 of 1024 means half done.
 */
@Keep
public interface ProgressHandler {
    /**
     * 进度回调
     *
     * @param seek     当前数量
     * @param fileSize 总数量
     */
    void onProgress(long seek, long fileSize);
}
