package com.heytap.cloudkit.libsync.cloudswitch.bean;

/** Stand-in for the sync SDK's observer of the sync switch. */
public interface CloudSyncSwitchObserver {
    void onSwitchChanged(int switchState);
}
