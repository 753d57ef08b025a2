/*
 * Encrypts the bodies of POST requests marked as needing encryption, using a hybrid scheme. The
 * shared AES key and IV are each RSA-OAEP encrypted with a public key read through CipherUtil, and
 * the request text is AES-CTR encrypted with them. The three parts travel as one dot-joined string
 * in a JSON-typed body. Marked GET requests are only rebuilt as plain GETs. Requests go out
 * unchanged when they lack the mark, have neither a GET nor a POST annotation, or have no body.
 */
package cloud.telmelor;

import android.util.Base64;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudNeedEncrypt;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;

import util.AesCrypto;
import util.AnnotationReader;
import util.CipherUtil;
import util.KeyDecoder;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class EncryptRequestInterceptor implements Interceptor {

    /**
     * Returns "Base64(RSA(key)).Base64(RSA(iv)).AES-CTR(body)". On any exception it prints the
     * stack trace and returns an empty string, which intercept still sends as the new POST body.
     */
    private String encryptBody(RequestBody body) {
        byte[] keyBytes = AesCrypto.keyBytes;
        byte[] ivBytes = AesCrypto.ivBytes;

        try {
            // 1.Read the original request body
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            String data = buffer.readString(StandardCharsets.UTF_8);
            buffer.close();

            // 2.Use RSA public key to encrypt data encryption key and vector
            String publicRemoteKey = CipherUtil.readKeyMaterial();
            final byte[] publicKey = KeyDecoder.decode(publicRemoteKey);
            // The key and IV are wrapped separately, so the receiver must unwrap two RSA
            // ciphertexts to recover the AES pair.
            final byte[] encryptedKeyBytes = CipherUtil.encrypt("RSA/NONE/OAEPPadding", keyBytes, publicKey);
            final byte[] encryptedIvBytes = CipherUtil.encrypt("RSA/NONE/OAEPPadding", ivBytes, publicKey);

            // 3.Encrypt original data using AES symmetric key
            StringBuilder builder = new StringBuilder();
            // NO_WRAP keeps line breaks out of the Base64 text, and Base64 never contains a dot,
            // so the dots stay the only separators.
            builder.append(Base64.encodeToString(encryptedKeyBytes, Base64.NO_WRAP)).append(".");
            builder.append(Base64.encodeToString(encryptedIvBytes, Base64.NO_WRAP)).append(".");
            builder.append(AesCrypto.encryptString("AES/CTR/NoPadding", data, keyBytes, ivBytes));
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CloudNeedEncrypt annotation = AnnotationReader.getAnnotation(request, CloudNeedEncrypt.class);
        if (annotation == null) {
            return chain.proceed(request);
        }
        Annotation anno = null;
        if (AnnotationReader.getAnnotation(request, GET.class) != null) {
            anno = AnnotationReader.getAnnotation(request, GET.class);
        } else {
            anno = AnnotationReader.getAnnotation(request, POST.class);
        }
        if (anno == null) {
            return chain.proceed(request);
        }
        if (anno instanceof GET) {
            // Rebuilding as a GET drops any body, and GET requests are never encrypted here.
            request = request.newBuilder().get().build();
            return chain.proceed(request);
        } else if (anno instanceof POST) {
            if (request.body() == null) {
                return chain.proceed(request);
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), encryptBody(request.body()));
            request = request.newBuilder().post(requestBody).build();
            return chain.proceed(request);
        }
        return chain.proceed(request);
    }
}
