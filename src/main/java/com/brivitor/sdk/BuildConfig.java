package com.brivitor.sdk;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String HOST_UPLOAD_URL_FOR_TEST = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.brivitor.sdk";
    public static final boolean LOG_DEBUG = false;
    public static final String PERMISSION_COMPONENT_SAFE = "oplus.permission.OPLUS_COMPONENT_SAFE";
    public static final String PERMISSION_SAFE_SECURITY = "com.oplus.permission.safe.SECURITY";
}
