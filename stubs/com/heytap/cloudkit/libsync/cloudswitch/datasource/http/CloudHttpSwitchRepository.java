package com.heytap.cloudkit.libsync.cloudswitch.datasource.http;

import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchState;
import com.heytap.cloudkit.libsync.cloudswitch.bean.SetSwitchStateResult;
import com.heytap.cloudkit.libsync.netrequest.CloudSwitchService;

import network.ServiceFactory;

/** Stand-in for the sync SDK's switch report to the server (CloudSwitchService). */
public final class CloudHttpSwitchRepository {
    private CloudHttpSwitchRepository() {
    }

    public static SetSwitchStateResult uploadSwitchState(CloudSwitchState state) {
        CloudHttpSwitchRequest request = new CloudHttpSwitchRequest();
        request.switchName = state.getSwitchName();
        request.switchState = state.getSwitchState();
        request.updateTime = state.getSwitchUpdateTime();
        CloudBaseResponse<CloudHttpSwitchResponse> response =
                CloudHttpProxy.execute(ServiceFactory.create(CloudSwitchService.class).uploadSwitchState(request));
        if (response.code == 200) {
            return new SetSwitchStateResult(AldaTorError.NO_ERROR);
        }
        AldaTorError error = AldaTorError.createByFormat(AldaTorError.ERROR_OTHER, String.valueOf(response.code), response.errmsg);
        return new SetSwitchStateResult(error);
    }
}
