/*
 * Immutable pair of limits, a success count and a fail count, set once in the constructor and read
 * through getters.
 */
package com.heytap.aldator.libcommon.config;

import androidx.annotation.Keep;

@Keep
//no obfuscation
public class CloudRepeatFileConfig {

    private final int maxFailCount;
    private final int maxSuccessCount;

    /**
     * Arguments come success first and fail second, the reverse of the field order, so
     * getDefault's (10, 30) means 10 successes and 30 fails; neither is range-checked.
     */
    public CloudRepeatFileConfig(int maxSuccessCount, int maxFailCount) {
        this.maxSuccessCount = maxSuccessCount;
        this.maxFailCount = maxFailCount;
    }

    @Keep
    public static CloudRepeatFileConfig getDefault() {
        return new CloudRepeatFileConfig(10, 30);
    }

    public int getMaxFailCount() {
        return maxFailCount;
    }

    public int getMaxSuccessCount() {
        return maxSuccessCount;
    }
}
