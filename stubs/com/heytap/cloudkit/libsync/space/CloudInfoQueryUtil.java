/*
 * Runs the space query on the background executor and hands the callback the server's data, or
 * null unless the response code is 200.
 */
package com.heytap.cloudkit.libsync.space;

import android.os.RemoteException;

import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libsync.ext.ICloudResponseCallback;
import com.heytap.cloudkit.libsync.service.CloudSpaceInfo;
import com.heytap.cloudkit.libsync.service.ICloudSpaceInfoInterface;

import executor.BackgroundExecutor;
import network.ServiceFactory;

/** Stand-in for the sync SDK's cloud-space query: asks the server (/quota/space/v1/getSpaceInfo) in the background. */
public final class CloudInfoQueryUtil {
    private CloudInfoQueryUtil() {
    }

    private static CloudSpaceInfo query() {
        CloudBaseResponse<CloudSpaceInfo> response =
                CloudHttpProxy.execute(ServiceFactory.create(CloudCommonService.class).getCloudSpaceInfo());
        return response.code == 200 ? response.data : null;
    }

    public static void requestCloudSpaceInfo(ICloudResponseCallback<CloudSpaceInfo> callback) {
        BackgroundExecutor.execute(() -> callback.onResult(query()));
    }

    public static void requestCloudSpaceInfo(ICloudSpaceInfoInterface callback) {
        BackgroundExecutor.execute(() -> {
            try {
                callback.onResult(query());
            } catch (RemoteException e) {
                // the caller went away
            }
        });
    }
}
