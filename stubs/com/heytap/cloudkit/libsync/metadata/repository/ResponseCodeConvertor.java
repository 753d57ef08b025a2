package com.heytap.cloudkit.libsync.metadata.repository;

import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's mapping of a server answer to an SDK error: code 200 is success, any other code the server error. */
public final class ResponseCodeConvertor {
    private ResponseCodeConvertor() {
    }

    public static AldaTorError convert(boolean isBackup, CloudBaseResponse<?> body) {
        if (body.code == 200) {
            return AldaTorError.NO_ERROR;
        }
        AldaTorError error = AldaTorError.createByFormat(isBackup ? AldaTorError.ERROR_BACKUP_RESPONSE_SERVER_CODE
                : AldaTorError.ERROR_RECOVERY_RESPONSE_SERVER_CODE, String.valueOf(body.code), body.errmsg);
        AldaTorError.setServerRspInfo(error, body);
        return error;
    }
}
