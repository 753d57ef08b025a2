package com.heytap.aldator.libcommon.bean.io;

import androidx.annotation.Keep;

@Keep
//no obfuscation
public enum CloudSliceStatus {
    /**
     * RUNNING sits between INIT and SUCCESS, so FAIL is 3 here, not 2 as in CalraDexStatus.
     */
    INIT(0),
    RUNNING(1),
    SUCCESS(2),
    FAIL(3),
    ;
    private int status;

    CloudSliceStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
