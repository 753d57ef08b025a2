/*
 * Two ways to clear local sync data for the PRIVATE data type: the business-app path goes through
 * the CloudSyncManager instance and also clears the user status, while the SDK path calls the
 * metadata, transfer and repeat-record components directly. Both reset the Schr header to an empty
 * string.
 */
package com.heytap.cloudkit.libsync.helper;

import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;
import com.heytap.cloudkit.libsync.ext.CloudSyncManager;
import com.heytap.cloudkit.libsync.io.CalraDexManager;
import com.heytap.aldator.libsync.io.scheduler.CloudRepeatTransferInterceptor;
import com.heytap.cloudkit.libsync.metadata.CloudMetaDataSyncMgr;
import com.heytap.cloudkit.libsync.service.CloudDataType;

/**
 * 清除用户数据
 */
public class CloudClearDataHelper {

    private CloudClearDataHelper() {}

    /**
     * 业务清除，清除用户状态、同步版本、传输文件和重复记录
     */
    public static void clearUserDataByBizApp() {
        // Only the business-app path clears user status; clearUserDataBySdk leaves it in place.
        CloudSyncManager.getInstance().clearUserStatus();
        CloudHeaderInterceptor.setSchrHeader("");
        CloudSyncManager.getInstance().clearSysVersionByDataType(CloudDataType.PRIVATE);
        CloudSyncManager.getInstance().deleteTransferFilesByDataType(CloudDataType.PRIVATE);
        CloudSyncManager.getInstance().deleteRepeatRecords(CloudDataType.PRIVATE);
    }

    /**
     * sdk清除，清除同步版本、传输文件和重复记录
     */
    public static void clearUserDataBySdk() {
        CloudHeaderInterceptor.setSchrHeader("");
        // Unlike the business-app path, this calls the lower-level components directly rather than
        // going through the CloudSyncManager instance.
        CloudMetaDataSyncMgr.clearSysVersionByDataType(CloudDataType.PRIVATE);
        CalraDexManager.deleteByDataType(CloudDataType.PRIVATE);
        CloudRepeatTransferInterceptor.removeRecords(CloudDataType.PRIVATE);
    }

}
