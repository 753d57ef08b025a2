package com.heytap.cloudkit.libsync.cloudswitch.bean;

/** Stand-in for the sync SDK's view of a stored switch: its state. */
public interface CloudKitSwitch {
    int getSwitchState();
}
