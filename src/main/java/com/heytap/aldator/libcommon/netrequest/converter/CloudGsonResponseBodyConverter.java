/*
 * Decodes a response body as JSON into the declared type with Gson, logging parse failures and
 * returning null instead of throwing.
 */
package com.heytap.aldator.libcommon.netrequest.converter;

import aldator.log.AldaTorLog;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import androidx.annotation.Keep;

import retrofit2.Converter;

@Keep
public class CloudGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "CloudGsonResponseBodyConverter";

    private Gson gson;
    private Type type;

    CloudGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reads the entire body into memory as one string before parsing.
        String response = value.string();
        T result = null;
        try {
            result = gson.fromJson(response, type);
        } catch (Exception e) {
            AldaTorLog.error(TAG, "convert Exception " + e.getMessage());
        } finally {
            // Closes the body whether parsing succeeds or fails.
            value.close();
        }

        return result;
    }
}
