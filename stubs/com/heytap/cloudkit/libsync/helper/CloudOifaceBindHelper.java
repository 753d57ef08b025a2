package com.heytap.cloudkit.libsync.helper;

import com.heytap.cloudkit.libsync.service.CalraDexFile;

/** Stand-in for the sync SDK's check whether a transfer runs with the phone's performance service; there is none here. */
public final class CloudOifaceBindHelper {
    private CloudOifaceBindHelper() {
    }

    public static boolean isOifaceBind(CalraDexFile file) {
        return false;
    }
}
