/*
 * Holds string constants for CloudRetry.retryTypes.
 */
package com.heytap.aldator.libcommon.netrequest.annotation;

import androidx.annotation.Keep;

@Keep
public final class CloudRetryType {
    /**
     * 网络重试
     */
    public static final String NETWORK_RETRY = "1";

    /**
     * Private so the constants holder is never instantiated.
     */
    private CloudRetryType() {
    }
}
