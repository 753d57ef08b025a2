/*
 * Data part of the JSON download response: the limit fields inherited from CalraDexLimitRsp plus a
 * BizResult with whole-file and range MD5 strings, whose rangeMd5 verifies one slice.
 */
package com.heytap.cloudkit.libsync.io.transfer.download;

import com.heytap.cloudkit.libsync.io.net.CalraDexLimitRsp;

import androidx.annotation.Keep;

@Keep
public class CloudSmallFileDownloadData extends CalraDexLimitRsp {
    public BizResult bizResult;
    @Keep
    public static class BizResult {
        public String fileMd5;
        public String rangeMd5;

        @Override
        public String toString() {
            return "BizResult{" +
                    "fileMd5='" + fileMd5 + '\'' +
                    ", rangeMd5='" + rangeMd5 + '\'' +
                    '}';
        }
    }
}
