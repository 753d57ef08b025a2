/*
 * Short-circuits each request when the server config from ContextProvider has temporaryShutDown
 * set, answering locally with an error envelope instead of going to the network. Otherwise the
 * request proceeds normally.
 */
package cloud.telmelor;

import aldator.log.AldaTorLog;

import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;

import java.io.IOException;

import appcontext.ContextProvider;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ShutDownInterceptor extends AnnotatedInterceptor {

    /**
     * Builds a fresh error envelope with code 100005 and no data on each call, which
     * buildLocalResponse turns into the returned Response.
     */
    private CloudBaseResponse<String> shutDownResponse() {
        CloudBaseResponse<String> errorResponse = new CloudBaseResponse<String>();
        errorResponse.code = 100005;
        errorResponse.data = null;
        errorResponse.errmsg = "Server cloud config temporary shutdown!!!";
        return errorResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CloudServerConfig serverConfig = ContextProvider.getServerConfig();
        if (serverConfig != null && serverConfig.temporaryShutDown) {
            AldaTorLog.info("Interceptor.shutDown", "intercept!!!");
            return buildLocalResponse(request, shutDownResponse());
        } else {
            // The log shows null when no config is loaded and false otherwise.
            AldaTorLog.info("Interceptor.shutDown", "not intercept, serer Config:" + (serverConfig == null ? null : false));
            return chain.proceed(request);
        }
    }
}
