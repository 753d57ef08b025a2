package request;

import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.aldator.libcommon.netrequest.bean.CloudInitRequest;
import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;
import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;

import aldator.log.AldaTorLog;
import appcontext.ContextProvider;
import retrofit2.Response;

/**
 * Stand-in for the sync SDK's init calls: tells the server about this client (its push
 * registration id, POST /basic/unicorn/sdk/v1/init) and then takes the server's configuration
 * for the SDK (POST /basic/unicorn/sdk/v1/config).
 */
public final class CallFactory {
    private CallFactory() {
    }

    private static CloudInitRequest initRequest() {
        CloudInitRequest request = new CloudInitRequest();
        request.pushRegId = ContextProvider.getPushToken();
        return request;
    }

    /** Init and config; failures are logged. */
    public static void requestInit(CloudCommonService service) {
        CloudBaseResponse<String> init = CloudHttpProxy.execute(service.requestInit(initRequest()));
        AldaTorLog.info("CallFactory", "requestInit " + init);
        if (init.code != 200) {
            return;
        }
        CloudBaseResponse<CloudServerConfig> config = CloudHttpProxy.execute(service.requestConfig());
        if (config.code == 200 && config.data != null) {
            ContextProvider.setServerConfig(config.data);
        }
    }

    /** The raw answer to an init made for the caller named by tag; null when it could not be sent. */
    public static Response<CloudBaseResponse<String>> newCall(String tag, CloudCommonService service, String initKey) {
        try {
            return service.requestInit(initRequest()).execute();
        } catch (Exception e) {
            AldaTorLog.error(tag, "init " + initKey + " failed " + e.getMessage());
            return null;
        }
    }
}
