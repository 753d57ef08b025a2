package com.heytap.cloudkit.libsync.io.transfer.upload.bean;

import java.util.List;

/** Stand-in for the sync SDK's request to give back space applied for uploads. */
public class CancelSpaceRequest {
    private List<String> applyIds;

    public void setApplyIds(List<String> applyIds) {
        this.applyIds = applyIds;
    }
}
