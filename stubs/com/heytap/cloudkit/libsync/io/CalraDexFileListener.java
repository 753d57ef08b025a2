package com.heytap.cloudkit.libsync.io;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.service.CalraDexFile;
import com.heytap.cloudkit.libsync.service.CloudDataType;

/** Stand-in for the sync SDK's listener of one file transfer. */
public interface CalraDexFileListener {
    void onFinish(CalraDexFile calraDexFile, CloudDataType cloudDataType, AldaTorError error);

    void onProgress(CalraDexFile calraDexFile, CloudDataType cloudDataType, double progress);
}
