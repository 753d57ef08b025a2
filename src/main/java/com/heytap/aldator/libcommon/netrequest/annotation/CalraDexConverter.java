package com.heytap.aldator.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import androidx.annotation.Keep;

/**
 * 自定义Retrofit注解, 使用该注解后, 指示使用IO专用的FactoryConverter,
 * 详见CloudIOConverterFactory
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Keep
public @interface CalraDexConverter {
}
