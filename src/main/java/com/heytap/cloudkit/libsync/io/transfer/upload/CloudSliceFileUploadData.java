/*
 * Response body for one slice upload: it inherits the limit fields of CalraDexLimitRsp and adds
 * bizResult, which carries the server's part number and hash. @Keep on both classes keeps the
 * field names intact for JSON mapping.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import com.heytap.cloudkit.libsync.io.net.CalraDexLimitRsp;

import androidx.annotation.Keep;

@Keep
public class CloudSliceFileUploadData extends CalraDexLimitRsp {
    public BizResult bizResult;

    @Keep
    public static class BizResult {
        public String partNumber;
        public String hash;

        @Override
        public String toString() {
            return "BizResult{" +
                    "hash='" + hash + '\'' +
                    ", partNumber='" + partNumber + '\'' +
                    '}';
        }
    }

}
