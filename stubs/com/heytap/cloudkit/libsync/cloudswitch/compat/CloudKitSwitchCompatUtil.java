package com.heytap.cloudkit.libsync.cloudswitch.compat;

import android.content.Context;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/**
 * Stand-in for the sync SDK's check that the phone can keep the sync switch. Here the app keeps
 * its switch itself (CloudSwitchCacheDataSource), so it is supported whenever the app has a
 * context; there is no older cloud app whose switch would have to be read.
 */
public final class CloudKitSwitchCompatUtil {
    private CloudKitSwitchCompatUtil() {
    }

    public static AldaTorError isSupportSwitch(Context context) {
        return context == null ? AldaTorError.ERROR_CONTEXT_NULL : AldaTorError.NO_ERROR;
    }

    public static ICloudOldSwitchCompat getCloudOldSwitchCompat() {
        return null;
    }
}
