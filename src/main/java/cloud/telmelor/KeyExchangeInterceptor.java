/*
 * Handles a transport-level HTTP_ILLEGAL_PUBLIC_KEY status by reading a new key from the response
 * body, storing it through CipherUtil.setKey and sending the request once more. Responses with
 * other statuses, with no body, or with a key that cannot be decoded are returned as they are.
 */
package cloud.telmelor;

import android.text.TextUtils;
import android.util.Base64;

import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import java.io.IOException;

import aldator.log.AldaTorLog;
import util.CipherUtil;
import util.KeyDecoder;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * code 222 key交换拦截器：服务端返回222时解析新的key，保存后重新发送请求
 */
public class KeyExchangeInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = chain.proceed(request);

		//code 222
		if (CloudHttpStatusCode.HTTP_ILLEGAL_PUBLIC_KEY != response.code()) {
			AldaTorLog.info("Interceptor.Code222", "not intercept");
			return response;
		}
		if (response.body() == null) {
			AldaTorLog.info("Interceptor.Code222", "Server Code 222 but body null return.");
			return response;
		}

		//解析响应内容中的key
		byte[] content = Base64.decode(response.body().bytes(), Base64.NO_WRAP);
		// The key is decoded from the body after Base64 decoding without line wraps; bytes() has
		// already consumed the body at this point.
		String key = KeyDecoder.decode(content);
		if (TextUtils.isEmpty(key)) {
			AldaTorLog.info("Interceptor.Code222", "decode key failed then return");
			return response;
		}
		CipherUtil.setKey(key);

		AldaTorLog.info("Interceptor.Code222", "Server Code 222 create newRequest proceed request.");
		// The replay is a rebuilt copy of the original request, sent after the new key is stored.
		Request newRequest = request.newBuilder()
				.build();
		return chain.proceed(newRequest);
	}
}
