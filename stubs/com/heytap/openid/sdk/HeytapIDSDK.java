package com.heytap.openid.sdk;

import android.content.Context;

/**
 * Stand-in for the vendor's open-ID SDK, which asks the system's identity service for the device's
 * anonymous ids. This host has no identity service: the SDK initialises but reports itself
 * unsupported, and gives no ids.
 */
public final class HeytapIDSDK {
    public static boolean hasInit = false;

    private HeytapIDSDK() {
    }

    public static void init(Context context) {
        hasInit = true;
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getAUID(Context context) {
        return null;
    }

    public static String getOUID(Context context) {
        return null;
    }
}
