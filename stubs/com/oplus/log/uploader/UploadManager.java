package com.oplus.log.uploader;

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

/** Stand-in for the vendor log SDK's upload listeners. */
public final class UploadManager {
    private UploadManager() {
    }

    public interface UploadCheckerListener {
        void onDontNeedUpload(String message);

        void onNeedUpload(UserTraceConfigDto config);
    }

    public interface UploaderListener {
        void onUploaderFailed(String message);

        void onUploaderSuccess();
    }
}
