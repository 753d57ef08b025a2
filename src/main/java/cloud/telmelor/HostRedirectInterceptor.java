/*
 * Moves traffic to a new host when the server answers HTTP 200 with the HTTP_REDIRECT body code
 * and the new host name in the data field. The first such reply stores the host in the static
 * redirectHost and replays the request there. From then on, each request through any instance goes
 * straight to that host and its response is not inspected. An empty host in the reply leaves the
 * original response untouched for the caller.
 */
package cloud.telmelor;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import java.io.IOException;

import aldator.log.AldaTorLog;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * code 301 域名跳转拦截器：服务端返回301时替换host并重放请求
 * 注意这里的重定向跟Location重定向不一样，新的host在响应内容里返回，
 * 并且值为空表示需要透传给客户端业务处理
 */
public class HostRedirectInterceptor extends PreParseInterceptor {
    //服务端返回的新host，非空时所有请求都替换成该host
    public static volatile String redirectHost = null;

    /**
     * 域名替换成重定向域名
     */
    private Request redirectRequest(Request oldRequest, String newHost) {
        // Only the host changes; the scheme, port, path and query of the original URL are kept.
        HttpUrl newUrl = oldRequest.url()
                .newBuilder()
                .host(newHost)
                .build();

        return oldRequest
                .newBuilder()
                .url(newUrl)
                .build();
    }

    //保存重定向的host
    private static void setRedirectHost(String host) {
        redirectHost = host;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        //已有重定向host时，直接替换host发送
        if (!TextUtils.isEmpty(redirectHost)) {
            // Nothing in this class clears redirectHost, so once a host is stored, this branch
            // handles every later request.
            AldaTorLog.info("Interceptor.Code301", "sHost_301_ReTurned not null, all request need to replace host:" + redirectHost);
            return chain.proceed(redirectRequest(oldRequest, redirectHost));
        }

        Response oldResponse = chain.proceed(oldRequest);
        //状态码是200
        if (CloudHttpStatusCode.HTTP_OK == oldResponse.code()) {
            CloudBaseResponse oldBaseRsp = preParseResponse(oldRequest, oldResponse, new TypeToken<CloudBaseResponse<Object>>() {
            }.getType());
            if (oldBaseRsp != null && CloudHttpStatusCode.HTTP_REDIRECT == oldBaseRsp.code) {
                //获取到新的host
                CloudBaseResponse<String> newBaseRsp = preParseResponse(oldRequest, oldResponse, new TypeToken<CloudBaseResponse<String>>() {
                }.getType());
                // The same response is parsed again with a String data type to read the host, and
                // a body that cannot be parsed yields an empty host.
                String newHost = newBaseRsp == null ? "" : newBaseRsp.data;
                AldaTorLog.info("Interceptor.Code301", "Server return 301 need to replace host and replay request, newhost is: " + newHost);

                if (TextUtils.isEmpty(newHost)) {
                    // 返回空host时不处理，原样返回
                    return oldResponse;
                }
                // The host is stored before the replay, so concurrent requests start using the new
                // host even before this one finishes.
                setRedirectHost(newHost);
                // The old response is closed before the replay: the call refuses a new request
                // while its previous response is still open.
                oldResponse.close();
                Response redirectResponse = chain.proceed(redirectRequest(oldRequest, newHost));

                AldaTorLog.info("Interceptor.Code301", "send new request after replace hosturl");
                return redirectResponse;
            }
        }
        AldaTorLog.info("Interceptor.Code301", "not intercept");
        return oldResponse;
    }
}
