/*
 * Redirects requests whose service method carries a host-replacement annotation. The annotation's
 * URL supplies a new scheme, host and port, and the request's path, query, headers and body stay
 * as they were. Requests without the annotation pass through untouched.
 */
package cloud.telmelor;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudReplaceHost;

import java.io.IOException;

import util.AnnotationReader;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CloudHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CloudReplaceHost cloudReplaceHost = AnnotationReader.getAnnotation(request, CloudReplaceHost.class);
        if (cloudReplaceHost != null) {
            // HttpUrl.parse returns null for text it cannot read as an absolute http or https URL,
            // so hostUrl must be a full URL such as a scheme plus host.
            HttpUrl newHttpUrl = HttpUrl.parse(cloudReplaceHost.hostUrl());
            return chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder()
                            .scheme(newHttpUrl.scheme())
                            .host(newHttpUrl.host())
                            .port(newHttpUrl.port()).build())
                    .build());
        } else {
            return chain.proceed(request);
        }
    }
}
