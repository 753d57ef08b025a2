/*
 * Recovers from a signature rejection. When an HTTP 200 response carries the HTTP_SIGN_ERROR body
 * code and a server timestamp, the timestamp is passed to TimeUtil.setOffset and the request is
 * replayed with a new timestamp and signature. Any other response, and a sign error whose server
 * time is missing or not positive, is returned unchanged.
 */
package cloud.telmelor;

import com.google.gson.reflect.TypeToken;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;

import java.io.IOException;

import aldator.log.AldaTorLog;
import okhttp3.Request;
import okhttp3.Response;

/**
 * code 402 时间校准拦截器：本地时间和服务器时间对不上时，对齐服务器时间并重新签名请求
 */
public class TimeReplayInterceptor extends PreParseInterceptor {

    /**
     * 添加签名相关字段header
     */
    private Request withSignHeaders(Request oldRequest) {
        // Only the timestamp and signature headers are renewed, and the signature is computed over
        // the original request with that same timestamp.
        String timeStamp = String.valueOf(TimeUtil.now());
        Request newRequest = oldRequest
                .newBuilder()
                .header("CLOUD-KIT-TIMESTAMP", timeStamp)
                .header("CLOUD-KIT-SIGN", CloudHeaderInterceptor.calculateSign(oldRequest, "HMAC1_SK", timeStamp))
                .build();
        return newRequest;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        Response oldResponse = chain.proceed(oldRequest);

        //code 402
        if (CloudHttpStatusCode.HTTP_OK == oldResponse.code()) {
            CloudBaseResponse oldBaseRsp = preParseResponse(oldRequest, oldResponse, new TypeToken<CloudBaseResponse<Object>>() {
            }.getType());

            if (oldBaseRsp != null && CloudHttpStatusCode.HTTP_SIGN_ERROR == oldBaseRsp.code) {
                //获取服务端真实的时间
                CloudBaseResponse<Long> serverBaseRsp = preParseResponse(oldRequest, oldResponse, new TypeToken<CloudBaseResponse<Long>>() {
                }.getType());
                // The same response is parsed again with a Long data type; a missing body or data
                // field becomes 0, which the check below treats as invalid.
                long serverTimeStamps = serverBaseRsp == null || serverBaseRsp.data == null ? 0L : serverBaseRsp.data;
                AldaTorLog.info("Interceptor.Code402", " Server return 402 need to replace time:" + serverTimeStamps);

                //服务端返回的时间无效时，不处理，原样返回
                if (serverTimeStamps <= 0L) {
                    return oldResponse;
                }
                // The offset is set before withSignHeaders runs, so the new timestamp is read
                // after the update.
                TimeUtil.setOffset(serverTimeStamps, 0L);

                Request newRequest = withSignHeaders(oldRequest);
                AldaTorLog.info("Interceptor.Code402", " send new request after replace request and sign");
                oldResponse.close();
                Response newResponse = chain.proceed(newRequest);
                return newResponse;
            }
        }
        AldaTorLog.info("Interceptor.Code402", " not intercept");
        return oldResponse;
    }
}
