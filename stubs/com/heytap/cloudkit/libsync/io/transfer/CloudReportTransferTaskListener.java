package com.heytap.cloudkit.libsync.io.transfer;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.service.CalraDexFile;
import com.heytap.cloudkit.libsync.service.CloudDataType;

/** Stand-in for the sync SDK's transfer listener that logs each finished transfer; the scheduler extends it. */
public class CloudReportTransferTaskListener {
    public void onFinish(CalraDexFile calraDexFile, CloudDataType cloudDataType, AldaTorError error) {
        CalraDexLogger.i("CloudReportTransfer", "finish " + error + " " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
    }

    public void onProcessLimitCall(CalraDexFile calraDexFile, CloudDataType cloudDataType, long processSize, long fileSize) {
    }
}
