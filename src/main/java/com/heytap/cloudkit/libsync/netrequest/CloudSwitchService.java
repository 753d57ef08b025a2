/*
 * Declares a single Retrofit endpoint that posts a switch state and returns the server's reply
 * wrapped in CloudBaseResponse.
 */
package com.heytap.cloudkit.libsync.netrequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudForceAllow;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.http.CloudHttpSwitchRequest;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.http.CloudHttpSwitchResponse;

import retrofit2.Call;

public interface CloudSwitchService {
    /**
     * The request object is serialized by the configured converter. CloudForceAllow(true) is a
     * library tag that Retrofit's own parsing ignores.
     */
    @POST("/switch/ocloud_switch/v1/private/set")
    @CloudForceAllow(true)
    Call<CloudBaseResponse<CloudHttpSwitchResponse>> uploadSwitchState(
            @Body
                    CloudHttpSwitchRequest cloudHttpSwitchRequest
    );

}
