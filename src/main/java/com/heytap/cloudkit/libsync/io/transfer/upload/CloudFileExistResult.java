/*
 * Holds the fields of a file-existence response; @Keep keeps their names so reflective JSON
 * binding still matches.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import androidx.annotation.Keep;

@Keep
class CloudFileExistResult {
    public String ocloudId;
    public long size;
    public String md5;
    public String checkPayload;
    public boolean applySpace;
}
