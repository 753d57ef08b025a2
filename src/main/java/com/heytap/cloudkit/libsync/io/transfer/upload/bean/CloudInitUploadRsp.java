/*
 * Server response to starting a sliced upload; its business result carries the URL for sending
 * parts and the URL for completing the upload.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload.bean;

import com.heytap.cloudkit.libsync.io.net.CalraDexLimitRsp;

import androidx.annotation.Keep;

/**
 * 分片上传初始化服务端返回实体
 */
@Keep
public class CloudInitUploadRsp extends CalraDexLimitRsp {

    public BizResult bizResult;

    @Keep
    public static class BizResult {
        public String uploadPartUrl;
        public String completeUrl;
    }

}
