package com.heytap.cloudkit.libsync.cloudswitch.bean;

/** Stand-in for the sync SDK's sync states the app reports (nothing yet, running, done, failed). */
public enum CloudSyncState {
    DEFAULT(0), SYNCING(1), SUCCESS(2), FAIL(3);

    public final int state;

    CloudSyncState(int state) {
        this.state = state;
    }

    public static CloudSyncState of(int state) {
        for (CloudSyncState value : values()) {
            if (value.state == state) {
                return value;
            }
        }
        return DEFAULT;
    }
}
