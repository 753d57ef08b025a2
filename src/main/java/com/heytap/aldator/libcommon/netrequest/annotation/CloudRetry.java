/*
 * Method-level runtime annotation configuring retry count, retry interval and the retry types that
 * trigger a retry.
 */
package com.heytap.aldator.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import androidx.annotation.Keep;

/**
 * 重试机制，支持重试与间隔时间
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Keep
public @interface CloudRetry {
    // Unless overridden, at most one retry is configured.
    int maxRetryCount() default 1;

    // Default retry interval when none is given.
    long retryInterval() default 3000L;

    /**
     * 重试类型，见CloudRetryType
     */
    String[] retryTypes();
}
