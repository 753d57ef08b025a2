/*
 * Compresses request bodies with gzip when the server config enables it and the body is larger
 * than the configured size, and marks the request with a Content-Encoding header. Requests without
 * a body, with an encoding already set, or with no gzip config are passed on unchanged.
 */
package cloud.telmelor;

import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;

import java.io.IOException;

import aldator.log.AldaTorLog;
import appcontext.ContextProvider;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * 请求体gzip压缩，按服务端配置的开关和大小阈值决定是否压缩
 */
public class GzipRequestInterceptor implements Interceptor {

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // -1 means the length is unknown, since the compressed size is only known after
                // writing; as a result, the log below always reports -1 as the new size.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip stream finishes it by writing the gzip trailer; without this
                // step the server would receive a truncated stream.
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        //body为空，或者已配置过压缩
        if (oldRequest.body() == null || oldRequest.header("Content-Encoding") != null) {
            AldaTorLog.info("Interceptor.GzipRequest", "not interceptor!");
            return chain.proceed(oldRequest);
        }
        //读取服务端的gzip配置
        CloudServerConfig.Gzip gzip = ContextProvider.getServerConfig() == null
                ? null : ContextProvider.getServerConfig().gzip;
        if (gzip == null) {
            AldaTorLog.info("Interceptor.GzipRequest", "not interceptor!  gzip config null");
            return chain.proceed(oldRequest);
        }

        long oldSize = oldRequest.body().contentLength();
        // The threshold is exclusive: with size 1024, a 1024-byte body stays plain and a 1025-byte
        // body is compressed; a body reporting -1 (unknown) is never compressed while size is
        // non-negative.
        if (!gzip.enable || oldSize <= gzip.size) {
            AldaTorLog.info("Interceptor.GzipRequest", "not interceptor!  " + gzip.enable + " ,bodylength: " + oldSize + " ,serverSize:" + gzip.size);
            return chain.proceed(oldRequest);
        }
        //需要压缩
        Request newRequest = oldRequest
                .newBuilder()
                .header("Content-Encoding", "gzip")
                .method(oldRequest.method(), gzipBody(oldRequest.body()))
                .build();
        AldaTorLog.info("Interceptor.GzipRequest", "compressed, body size from " + oldSize + " to " + newRequest.body().contentLength());

        return chain.proceed(newRequest);
    }
}
