/*
 * Two kinds, UPLOAD and DOWNLOAD, with codes 1 and 2 returned by getType; no constant uses code 0.
 */
package com.heytap.aldator.libcommon.bean.io;

import androidx.annotation.Keep;

@Keep
//no obfuscation
public enum CalraDexType {
    UPLOAD(1),
    DOWNLOAD(2);

    private final int type;

    CalraDexType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
