package com.heytap.cloudkit.libsync.io.transfer;

import com.heytap.cloudkit.libsync.service.CalraDexFile;
import com.heytap.cloudkit.libsync.service.CloudDataType;

/** Stand-in for the sync SDK's queued file transfer. */
public interface ICloudIOTransferTask extends Runnable {
    CalraDexFile getCalraDexFile();

    CloudDataType getCloudDataType();

    void stop(int stopType, int limitErrorCode);
}
