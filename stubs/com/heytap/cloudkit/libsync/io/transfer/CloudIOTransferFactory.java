package com.heytap.cloudkit.libsync.io.transfer;

import android.content.Context;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.service.CalraDexFile;
import com.heytap.cloudkit.libsync.service.CloudDataType;

/**
 * Stand-in for the sync SDK's factory of file-transfer tasks. The app syncs settings records
 * only and never transfers files, and the SDK's upload and download tasks are not part of this
 * build; a transfer asked for anyway ends at once with an error saying so.
 */
public final class CloudIOTransferFactory {
    private CloudIOTransferFactory() {
    }

    public static ICloudIOTransferTask create(Context context, CalraDexFile file, CloudDataType type,
            CloudReportTransferTaskListener listener) {
        return new ICloudIOTransferTask() {
            private volatile boolean stopped;

            @Override
            public CalraDexFile getCalraDexFile() {
                return file;
            }

            @Override
            public CloudDataType getCloudDataType() {
                return type;
            }

            @Override
            public void stop(int stopType, int limitErrorCode) {
                stopped = true;
            }

            @Override
            public void run() {
                if (!stopped) {
                    listener.onFinish(file, type,
                            AldaTorError.createByFormat(AldaTorError.ERROR_OTHER, "-1", "file transfer not available"));
                }
            }
        };
    }
}
