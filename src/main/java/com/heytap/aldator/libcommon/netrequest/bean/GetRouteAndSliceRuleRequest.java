/*
 * Request body for fetching route and slice rule data.
 */
package com.heytap.aldator.libcommon.netrequest.bean;

import java.util.UUID;

import androidx.annotation.Keep;

/**
 * Each instance gets a new random UUID when constructed, so reusing an instance reuses its id.
 */
@Keep
public class GetRouteAndSliceRuleRequest {
    /**
     * 每次请求唯一的ID
     */
    public String requestId = UUID.randomUUID().toString();
}
