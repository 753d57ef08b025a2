package com.heytap.cloudkit.libsync.cloudswitch.bean;

/** Stand-in for the sync SDK's sync switch states: closed, open on Wi-Fi only, open on any network. */
public enum SwitchState {
    CLOSE(0), OPEN_ONLY_WIFI(1), OPEN_ALL(2);

    public final int state;

    SwitchState(int state) {
        this.state = state;
    }
}
