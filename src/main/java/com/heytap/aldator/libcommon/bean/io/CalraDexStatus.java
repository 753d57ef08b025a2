/*
 * Three states, INIT, SUCCESS and FAIL, each paired with a fixed code 0, 1 or 2 that getStatus
 * returns.
 */
package com.heytap.aldator.libcommon.bean.io;

import androidx.annotation.Keep;

@Keep
//no obfuscation
public enum CalraDexStatus {
    INIT(0),
    SUCCESS(1),
    FAIL(2);

    private final int status;

    CalraDexStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
