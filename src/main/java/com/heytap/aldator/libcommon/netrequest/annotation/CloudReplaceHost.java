/*
 * Method-level runtime annotation naming a replacement host URL for a request.
 */
package com.heytap.aldator.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import androidx.annotation.Keep;

/**
 * Retrofit注解, 用于替换HOST，使用后将使用新的URL
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Keep
public @interface CloudReplaceHost {
    // Used when the annotation is written without hostUrl.
    String hostUrl() default "";
}
