/*
 * Server response to completing a sliced upload. On top of the limit response, its business result
 * holds a success record with the cloud id, hash, size and check payload, plus a list of part
 * numbers the server still lacks.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload.bean;

import com.heytap.cloudkit.libsync.io.net.CalraDexLimitRsp;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Keep;

/**
 * 分片续传完成服务端返回实体
 */
@Keep
public class CloudCompleteUploadRsp extends CalraDexLimitRsp {

    public BizResult bizResult;

    @Keep
    public static class BizResult {
        public SuccessResult successResult;
        public MissingPartsResult missingPartsResult;
    }

    @Keep
    public static class SuccessResult {
        public String ocloudId;
        public String hash;
        public long fsize;
        public String checkPayload;
    }

    @Keep
    public static class MissingPartsResult {

        /**
         * Starts as an empty list rather than null when the object is constructed.
         */
        public List<Integer> missingParts = new ArrayList<>();
    }

}
