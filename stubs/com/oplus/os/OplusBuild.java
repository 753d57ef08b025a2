package com.oplus.os;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's build information (com.oplus.os.OplusBuild): the vendor OS
 * version and the vendor SDK version and sub-version of the device. This stand-in reads them from
 * system properties of its own naming, so a host can set them; without them the device is a
 * current one (OS version 31, SDK 34.0).
 */
public final class OplusBuild {
    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("ro.build.version.oplus.os", 31);
    }

    public static final class VERSION {
        public static final int SDK_VERSION = SystemProperties.getInt("ro.build.version.oplus.sdk", 34);
        public static final int SDK_SUB_VERSION = SystemProperties.getInt("ro.build.version.oplus.sdk_sub", 0);

        private VERSION() {
        }
    }
}
