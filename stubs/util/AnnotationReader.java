package util;

import java.lang.annotation.Annotation;

import okhttp3.Request;
import retrofit2.Invocation;

/** Stand-in for the sync SDK's helper that reads an annotation of the service method that made a request. */
public final class AnnotationReader {
    private AnnotationReader() {
    }

    public static <T extends Annotation> T getAnnotation(Request request, Class<T> type) {
        Invocation invocation = request.tag(Invocation.class);
        return invocation == null ? null : invocation.method().getAnnotation(type);
    }
}
