package com.heytap.cloudkit.libsync.cloudswitch.bean;

/** Stand-in for the sync SDK's marks of whether a switch change still has to be sent to the server. */
public enum CloudSwitchSyncType {
    NO_SYNC(0), SYNCED(1);

    private final int syncType;

    CloudSwitchSyncType(int syncType) {
        this.syncType = syncType;
    }

    public int getSyncType() {
        return syncType;
    }
}
