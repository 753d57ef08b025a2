package com.heytap.cloudkit.libsync.metadata.helper;

/** Stand-in for the sync SDK's reasons a server-count request is made, sent to the server as requestSource. */
public enum CloudGetMetaDataServerCountRequestSource {
    HAS_DATA("has_data");

    private final String type;

    CloudGetMetaDataServerCountRequestSource(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
