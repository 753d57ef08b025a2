/*
 * Method-level runtime annotation marking requests to let through while client QPS limiting is
 * active; with the default false, the annotation alone requests nothing.
 */
package com.heytap.aldator.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import androidx.annotation.Keep;

/**
 * 在 Client QPS 限流时, 强制放行的请求
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Keep
public @interface CloudForceAllow {
    boolean value() default false;
}
