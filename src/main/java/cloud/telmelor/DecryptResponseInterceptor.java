/*
 * Decrypts response bodies for requests marked as needing encryption. The request goes down the
 * chain first. Unless the server answered with status 222, the whole body is then read as a
 * string, AES-CTR decrypted with the shared static key and IV, and put back as a JSON body.
 * Unmarked requests and 222 responses come back unchanged.
 */
package cloud.telmelor;

import android.text.TextUtils;

import aldator.log.AldaTorLog;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudNeedEncrypt;

import java.io.IOException;

import util.AesCrypto;
import util.AnnotationReader;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptResponseInterceptor implements Interceptor {

    private final String cipherTransformation = "AES/CTR/NoPadding";
    private final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Responses with this status skip decryption, so their body reaches callers exactly as sent.
     */
    private static final int HTTP_STATUS_CODE_WEBSERVER_ERROR = 222;
    /**
     * These are the same AesCrypto key and IV that EncryptRequestInterceptor uses for request
     * bodies.
     */
    private static byte[] aesKey = AesCrypto.keyBytes;
    private static byte[] aesIv = AesCrypto.ivBytes;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        CloudNeedEncrypt annotation = AnnotationReader.getAnnotation(request, CloudNeedEncrypt.class);
        if (annotation == null) {
            return response;
        }
        if (HTTP_STATUS_CODE_WEBSERVER_ERROR == response.code()) {
            return response;
        }
        // string() consumes the original body, so the response has to be rebuilt with a new body
        // afterwards. An empty result is logged but is still returned as the body.
        String decryptedBody = AesCrypto.decryptString(cipherTransformation, response.body().string(), aesKey, aesIv);
        if (TextUtils.isEmpty(decryptedBody)) {
            AldaTorLog.error("Interceptor.RespDecrypt", "intercept decryptedBody is empty");
        }
        ResponseBody responseBody = ResponseBody.create(jsonMediaType, decryptedBody);
        return response.newBuilder().body(responseBody).build();
    }
}
