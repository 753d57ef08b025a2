package com.heytap.cloudkit.libcommon.log;

import annotation.Keep;

/**
 * Envelope around CloudLogConfigMsg. content has no setter and can be null.
 */
@Keep
public class CloudPushLogMsg {
    private CloudLogConfigMsg content;

    public CloudLogConfigMsg getContent() {
        return content;
    }
}
