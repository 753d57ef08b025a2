/*
 * Retrofit converter factory that claims only methods annotated with CalraDexConverter and
 * declines the rest by returning null, so Retrofit moves on to later factories. For those methods,
 * request bodies are sent as raw bytes labelled text/plain, unchanged. Responses are decoded by
 * CalraDexResponseBodyConverter, using a Gson adapter built for the declared return type. Only
 * annotation presence is checked, so both directions switch together per method.
 */
package com.heytap.aldator.libcommon.netrequest.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.heytap.aldator.libcommon.netrequest.annotation.CalraDexConverter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import androidx.annotation.Keep;

import retrofit2.Converter;
import retrofit2.Retrofit;

@Keep
public class CalraDexConverterFactory extends Converter.Factory {
    /**
     * Shared by every response converter this factory creates.
     */
    private Gson gson;
    private static final MediaType sMEDIA_TYPE = MediaType.parse("text/plain");

    private CalraDexConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Create an instance using a default {@link Gson} instance (serializing nulls) for conversion.
     */
    public static CalraDexConverterFactory create() {
        // The default Gson keeps null fields in output rather than dropping them.
        return create(new GsonBuilder().serializeNulls().create());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static CalraDexConverterFactory create(Gson gson) {
        return new CalraDexConverterFactory(gson);
    }

    /**
     * Linear scan of the annotation array; an empty array gives false.
     */
    private boolean isIOConverter(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof CalraDexConverter) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (isIOConverter(methodAnnotations)) {
            // Expects the annotated body parameter to be a byte array, which is wrapped without
            // re-encoding.
            return new Converter<byte[], RequestBody>() {
                @Override
                public RequestBody convert(byte[] value) throws IOException {
                    return RequestBody.create(sMEDIA_TYPE, value);
                }
            };
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Response lookup checks the same method annotations, so one @CalraDexConverter covers both
        // directions.
        if (isIOConverter(annotations)) {
            // The adapter is resolved from the full generic type, so a wrapper such as
            // CloudBaseResponse with a type argument gets its own adapter.
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new CalraDexResponseBodyConverter<>(gson, adapter, type);
        }
        return null;
    }
}
