package com.heytap.aldator.libcommon.db;

import com.heytap.cloudkit.libsync.service.CloudDataType;

/**
 * Stand-in for the sync SDK's database kinds: one Room database per data type (file-transfer
 * records, slice rules and SDK telemetry). Room's generated implementations of these databases
 * are not part of this build, so opening one fails; the settings sync does not use them.
 */
public enum CloudDbType {
    PRIVATE("cloud_private.db"), PUBLIC("cloud_public.db"), CK_SPECIAL("cloud_ck_special.db");

    public final Class<? extends CloudDataBase> baseClass = CloudPublicBase.class;
    private final String fileName;

    CloudDbType(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public static CloudDbType forDataType(CloudDataType type) {
        if (type == CloudDataType.PUBLIC) {
            return PUBLIC;
        }
        return type == CloudDataType.CK_SPECIAL ? CK_SPECIAL : PRIVATE;
    }
}
