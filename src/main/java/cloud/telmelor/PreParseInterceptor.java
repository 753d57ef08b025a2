/*
 * Base class for interceptors that inspect a successful response's envelope without consuming it.
 * preParseResponse deserializes into the caller's type from one of two sources: a Base64 JSON
 * header, or a buffered copy of the body. It returns null for non-OK responses, a missing body or
 * any parse error.
 */
package cloud.telmelor;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import aldator.log.AldaTorLog;

import com.google.gson.Gson;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

public abstract class PreParseInterceptor implements Interceptor {

    public Gson gson = new Gson();

    public CloudBaseResponse preParseResponse(Request request, Response response, Type requestType) {
        if (response == null || CloudHttpStatusCode.HTTP_OK != response.code()) {
            return null;
        }
        try {
            // A result carried in the download header takes precedence over the body
            String downloadBody = response.headers().get("CLOUD-KIT-OOS-DOWNLOAD");
            if (downloadBody != null && !TextUtils.isEmpty(downloadBody)) {
                String body = new String(Base64.decode(downloadBody, Base64.NO_WRAP));
                return gson.fromJson(body, requestType);
            } else if (response.body() == null) {
                return null;
            } else {
                BufferedSource source = response.body().source();
                // Asking for Long.MAX_VALUE bytes makes the source buffer the whole body up to its
                // end, so the clone below sees all of it.
                source.request(Long.MAX_VALUE);
                // Parse a copy so the body can still be consumed downstream
                String body = source.buffer().clone().readString(StandardCharsets.UTF_8);
                return gson.fromJson(body, requestType);
            }
        } catch (Exception e) {
            AldaTorLog.error("CloudPreParseInterceptor",
                    "preParseResponse exception :" + Log.getStackTraceString((e)));
        }
        return null;
    }
}
