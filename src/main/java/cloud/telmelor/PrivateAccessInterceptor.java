/*
 * Detects requests whose fourth path segment is "private", ignoring case, and logs them; every
 * request, private or not, is sent on unchanged.
 */
package cloud.telmelor;

import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;

import java.io.IOException;
import java.util.List;

import aldator.log.AldaTorLog;
import appcontext.ContextProvider;
import okhttp3.Request;
import okhttp3.Response;

/**
 * code 403 私有域的URL拦截器，目前只记录日志，不做拦截
 */
public class PrivateAccessInterceptor extends AnnotatedInterceptor {

	private static Object lock = new Object();

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request oldRequest = chain.request();
		List<String> pathParams = oldRequest.url().pathSegments();
		// Paths with fewer than four segments count as not private; for example, /a/b/c/PRIVATE
		// matches and /a/b/c does not.
		String privateStr = pathParams.size() < 4 ? "" : pathParams.get(3);
		boolean isPrivate = "private".equalsIgnoreCase(privateStr);

		if (!isPrivate) { //非私有域的url，不做处理
			AldaTorLog.info("Interceptor.Code403", "not intercept  isPrivate:" + isPrivate);
			return chain.proceed(oldRequest);
		}

		String token = oldRequest.header("CLOUD-KIT-TOKEN");
		CloudServerConfig config = ContextProvider.getServerConfig();
		boolean active = false;
		//最后把请求发送出去，然后返回，不处理
		AldaTorLog.info("Interceptor.Code403", "not intercept config active:" + active);
		return chain.proceed(oldRequest);
	}
}
