/*
 * Fires one-off server calls on BackgroundExecutor: an init request built with a
 * CloudCommonService proxy, and a logout request through CloudHostService. Neither method returns
 * a result or retries; outcomes are only logged.
 */
package com.heytap.cloudkit.libsync.init;

import aldator.log.AldaTorLog;

import network.ServiceFactory;

import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;

import executor.BackgroundExecutor;

import retrofit2.Response;

import request.CallFactory;

public class CloudInitManager {

    private static final String TAG = "CloudInitManager";

    public static void requestInitOnPush() {
        BackgroundExecutor.execute(() -> {
            CloudCommonService cloudCommonService =
                    ServiceFactory.create(CloudCommonService.class);

            AldaTorLog.info(TAG, "requestInitOnPush");

            // The request itself is made inside CallFactory.requestInit using the service proxy
            // created just above.
            CallFactory.requestInit(cloudCommonService);

        });

    }

    public static void requestLogout() {
        BackgroundExecutor.execute(() -> {
            try {
                CloudHostService cloudHostService =
                        ServiceFactory.create(CloudHostService.class);
                // execute() runs the call synchronously, which is acceptable because this already
                // runs on a background thread.
                Response response = cloudHostService.requestLogout().execute();
                // Only HTTP 200 logs the response body; any other code logs the whole response
                // object instead.
                if (response != null && 200 == response.code()) {
                    AldaTorLog.info(TAG, "get requestLogout is:" + (CloudBaseResponse) response.body());
                } else {
                    AldaTorLog.info(TAG, "get requestLogout response null :" + response);
                }
            } catch (Exception e) {
                // Any exception, such as a network failure, is caught and logged at info level,
                // and the logout is not attempted again.
                AldaTorLog.info(TAG, "requestLogout catch error is:"+e.getMessage());
            }

        });
    }

}
