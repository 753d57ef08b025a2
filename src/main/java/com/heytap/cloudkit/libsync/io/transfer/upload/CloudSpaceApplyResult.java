/*
 * Data holder for a space-apply response: free space, apply id, result and alert flags, defaulting
 * to 0 and false.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import androidx.annotation.Keep;

@Keep
class CloudSpaceApplyResult {

    public long freeSpace;

    public String applyId;

    public boolean applyResult;

    public boolean alert;

    public CloudSpaceApplyResult() {
        freeSpace = 0;
        alert = false;
    }

}
