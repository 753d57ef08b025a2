package com.heytap.cloudkit.libsync.metadata.helper;

/** Stand-in for the sync SDK's reasons a backup request is made, sent to the server as requestSource. */
public enum CloudBackupRequestSource {
    MANUAL("manual"), DATA_CHANGE("data_change"), OTHERS("others");

    private final String type;

    CloudBackupRequestSource(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
