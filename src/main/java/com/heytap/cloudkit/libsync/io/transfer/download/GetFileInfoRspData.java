/*
 * Data holder whose bizResult carries owner ids, file id, size, expected MD5 and download URL.
 * @Keep stops shrinking from renaming or removing these classes and fields, so a JSON parser can
 * fill them by name; toString prints every field for logs.
 */
package com.heytap.cloudkit.libsync.io.transfer.download;

import androidx.annotation.Keep;

@Keep
public class GetFileInfoRspData {
    public BizResult bizResult;

    @Keep
    public static class BizResult {
        public String userId;
        public String ocloudId;
        public String fileId;
        public long size;
        public String md5;
        public String downloadUrl;

        @Override
        public String toString() {
            return "BizResult{" +
                    "userId='" + userId + '\'' +
                    ", ocloudId='" + ocloudId + '\'' +
                    ", fileId='" + fileId + '\'' +
                    ", size=" + size +
                    ", md5='" + md5 + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    '}';
        }
    }
}
