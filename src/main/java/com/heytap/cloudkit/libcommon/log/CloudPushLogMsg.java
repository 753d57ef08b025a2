/*
 * Wraps one CloudLogConfigMsg as its content, exposed only through a getter.
 */
package com.heytap.cloudkit.libcommon.log;

import androidx.annotation.Keep;

@Keep
public class CloudPushLogMsg {
    private CloudLogConfigMsg content;

    public CloudLogConfigMsg getContent() {
        return content;
    }
}
