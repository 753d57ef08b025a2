package com.heytap.cloudkit.libsync.metadata.helper;

/** Stand-in for the sync SDK's reasons a recovery request is made, sent to the server as requestSource. */
public enum CloudRecoveryRequestSource {
    START_APP("start_app"), PUSH("push"), MANUAL("manual"), OTHERS("others");

    private final String type;

    CloudRecoveryRequestSource(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
