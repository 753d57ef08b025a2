/*
 * Adds the IO-specific headers to each request, deriving the module and data type from the URL
 * path, and can point the request at a different endpoint. The magic header needs a known data
 * type. The payload and dek headers are added for every request, with null arguments when the path
 * is too short or the type is unknown.
 */
package cloud.telmelor;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudRandomHost;
import com.heytap.aldator.libsync.service.CloudDataType;

import java.io.IOException;
import java.util.List;

import aldator.log.AldaTorLog;
import header.HeaderCrypto;
import util.AnnotationReader;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * IO请求添加CLOUD-KIT-MAGIC、CLOUD-KIT-OOS-PAYLOAD、CLOUD-KIT-OOS-DEK等header，
 * 并按CloudRandomHost注解替换请求的host
 */
public class IoHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newBuilder = request.newBuilder();

        // 从url路径中取出模块名和数据类型
        List<String> pathParams = request.url().pathSegments();
        String aldaTorModule = null;
        CloudDataType cloudDataType = null;
        // Segment 1 is the module and segment 3 is the data type; for example, /v1/notes/x/record
        // gives module notes and type record, while fewer than four segments leave both null.
        if (pathParams.size() >= 4) {
            aldaTorModule = pathParams.get(1);
            String dataType = pathParams.get(3);
            cloudDataType = CloudDataType.get(dataType);

            if (cloudDataType != null) {
                newBuilder.addHeader("CLOUD-KIT-MAGIC", HeaderCrypto.magic(aldaTorModule, cloudDataType));
            } else {
                AldaTorLog.error("Interceptor.IOHeader", "fail get module , cloudDataType not find dataType:" + dataType);
            }

            //随机主机机制
            CloudRandomHost randomAnnotation = AnnotationReader.getAnnotation(request, CloudRandomHost.class);
            if (randomAnnotation != null && cloudDataType != null) {
                HttpUrl url = request.url();
                HttpUrl targetUrl = HttpUrl.parse(HeaderCrypto.endpoint(aldaTorModule, cloudDataType));
                // The scheme, host and port come from the endpoint returned for this module and
                // type, while the path and query stay from the original URL.
                newBuilder = newBuilder.url(url.newBuilder().scheme(targetUrl.scheme()).host(targetUrl.host()).port(targetUrl.port()).build());
            }
        } else {
            AldaTorLog.error("Interceptor.IOHeader", "fail get module , not right url pathSegments:" + pathParams);
        }

        // 添加payload和dek header
        newBuilder.addHeader("CLOUD-KIT-OOS-PAYLOAD", HeaderCrypto.payload(aldaTorModule, cloudDataType));
        // addHeader appends, so any payload or dek value already on the request is kept alongside
        // the new one.
        newBuilder.addHeader("CLOUD-KIT-OOS-DEK", HeaderCrypto.dek(aldaTorModule, cloudDataType));
        return chain.proceed(newBuilder.build());
    }
}
