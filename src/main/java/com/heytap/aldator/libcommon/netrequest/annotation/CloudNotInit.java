/*
 * Method-level runtime annotation, readable by reflection at call time, whose flag defaults to
 * true.
 */
package com.heytap.aldator.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import androidx.annotation.Keep;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Keep
public @interface CloudNotInit {
    // Unlike the sibling flag annotations, bare use of this annotation already means true.
    boolean value() default true;
}
