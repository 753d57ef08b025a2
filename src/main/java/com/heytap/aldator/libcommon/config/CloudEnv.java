/*
 * Environment choices, each with an integer code from getValue: 0, 1, 3, 4, 5. No constant has
 * code 2, so codes differ from ordinal(); TEST3 has ordinal 2 but value 3.
 */
package com.heytap.aldator.libcommon.config;

import androidx.annotation.Keep;

@Keep
//no obfuscation
public enum CloudEnv {
    /**
     * online
     */
    RELEASE(0),
    /**
     * test environment
     */
    TEST1(1),
    TEST3(3),
    DEV(4),
    PRE(5);

    private final int value;

    CloudEnv(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
