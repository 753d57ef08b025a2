package com.heytap.cloudkit.libsync.cloudswitch.compat;

import android.content.Context;

/** Stand-in for the sync SDK's reader of a switch kept by an older cloud app. */
public interface ICloudOldSwitchCompat {
    int getOldSyncSwitchState(Context context);
}
