package com.heytap.cloudkit.libsync.cloudswitch.config;

/** Stand-in for the sync SDK's names under which the sync switch, sync state and last sync time are kept. */
public final class CloudKitSwitchConfig {
    private CloudKitSwitchConfig() {
    }

    public static String getSyncSwitchName() {
        return "sync_switch";
    }

    public static String getSyncStateKey() {
        return "sync_state";
    }

    public static String getLastSyncTimeKey() {
        return "last_sync_time";
    }
}
