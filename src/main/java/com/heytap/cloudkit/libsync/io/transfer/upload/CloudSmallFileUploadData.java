/*
 * Response bean for a one-request small-file upload; beyond the inherited limit response it
 * carries bizResult, whose ocloudId and checkPayload the upload task stores on the file.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import com.heytap.cloudkit.libsync.io.net.CalraDexLimitRsp;

import androidx.annotation.Keep;

@Keep
public class CloudSmallFileUploadData extends CalraDexLimitRsp {
    public BizResult bizResult;

    @Keep
    public static class BizResult {
        public String hash;
        public String ocloudId;
        public long fsize;
        public String checkPayload;

        /**
         * checkPayload is left out of this text.
         */
        @Override
        public String toString() {
            return "BizResult{" +
                    "hash='" + hash + '\'' +
                    ", ocloudId='" + ocloudId + '\'' +
                    ", fsize=" + fsize +
                    '}';
        }
    }
}
