/*
 * Method-level runtime annotation whose single flag defaults to false, so a method carries a
 * token-check request only when it sets value to true.
 */
package com.heytap.aldator.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import androidx.annotation.Keep;

/**
 * 是否拦截token
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Keep
public @interface CloudCheckToken {
    boolean value() default false;
}
