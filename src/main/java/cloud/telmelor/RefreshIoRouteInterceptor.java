/*
 * Retries a request once when a 200 response's envelope carries code 9511. The account and data
 * module come from the second and fourth URL path segments. HeaderCrypto refreshes the routing and
 * slice rules for them, and if that succeeds the request is resent with freshly built magic,
 * payload and DEK headers. Other responses come back as received, as do those whose path is too
 * short or names no known module.
 */
package cloud.telmelor;

import aldator.log.AldaTorLog;

import com.google.gson.reflect.TypeToken;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.aldator.libsync.service.CloudDataType;

import routing.HeaderCrypto;

import java.io.IOException;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefreshIoRouteInterceptor extends PreParseInterceptor {
    private final static String TEST = "Interceptor.RefreshIoRoute";

    private Request addOosHeaders(String account, CloudDataType dataType, Request request) {
        // set replaces any existing values under these names, so the retried request carries only
        // the new headers.
        Headers newHeaders = request.headers().newBuilder().set("CLOUD-KIT-MAGIC",
                HeaderCrypto.buildMagic(account, dataType)).
                set("CLOUD-KIT-OOS-PAYLOAD", HeaderCrypto.buildPayload(account, dataType)).
                set("CLOUD-KIT-OOS-DEK", HeaderCrypto.buildDek(account,
                        dataType)).build();
        return request.newBuilder().headers(newHeaders).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (200 != response.code()) {
            return response;
        }
        CloudBaseResponse<Object> baseResponse = preParseResponse(request, response, new TypeToken<CloudBaseResponse<Object>>() {
        }.getType());
        // Null covers unparseable envelopes and missing bodies, and all of them pass through
        // unchanged.
        if (baseResponse == null || 9511 != baseResponse.code) {
            return response;
        }
        List<String> pathSegmentList = request.url().pathSegments();
        // Refresh user's routing and cutting rules when different types of requests fail
        if (pathSegmentList.size() >= 4) {
            // For a path /v1/u123/x/mod, the account is "u123" and the module lookup uses "mod".
            String account = pathSegmentList.get(1);
            CloudDataType module = CloudDataType.get(pathSegmentList.get(3));
            if (module != null) {
                // Refresh the user's routing rules or cutting rules for the failed module
                boolean result = HeaderCrypto.refreshRouterAndSliceRule(account, module);
                AldaTorLog.info(TEST, "refreshUserRouterAndSliceRule result:" + result);
                if (result) {
                    // After updating the routing rules, retry with new OOS headers
                    Request newRequest = addOosHeaders(account, module, request);
                    // The first response is closed to release its body before the single retry.
                    // Its result is returned whatever it is.
                    response.close();
                    response = chain.proceed(newRequest);
                }
            }
        } else {
            AldaTorLog.error(TEST, "fail get module , not right url pathSegments:" + pathSegmentList);
        }

        return response;
    }
}
