/*
 * Applies per-endpoint throttling. When the server's body code is HTTP_REQUEST_TOO_FREQUENT, the
 * encoded path is stored in the static limitMap with a start time and the server-given duration,
 * and the caller gets a local response instead. Later requests to the same path inside that window
 * are answered locally with the remaining time and do not reach the server, unless a
 * CloudForceAllow annotation or the user force flag lets them through. An entry whose window has
 * passed is removed on the next request to that path.
 */
package cloud.telmelor;

import com.google.gson.reflect.TypeToken;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode.BizFocusServerCode;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import aldator.log.AldaTorLog;
import okhttp3.Request;
import okhttp3.Response;

/**
 * code 429 服务端接口级别流控，按接口路径控制是否继续访问
 */
public class RateLimitInterceptor extends AnnotatedInterceptor {

	//接口流控缓冲表
	private static ConcurrentHashMap<String, LimitEntry> limitMap = new ConcurrentHashMap<>();

	/**
	 * 流控本地透传Response响应
	 */
	private CloudBaseResponse<String> rateLimitResponse(int code, long delayRetryTime) {
		CloudBaseResponse<String> response = new CloudBaseResponse<>();
		response.code = code;
		response.data = null;
		response.errmsg = "request too frequently, still in delay duration, please retry after " + delayRetryTime + " millseconds";
		response.delayRetryTime = delayRetryTime;
		return response;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request oldRequest = chain.request();
		String encodedPath = oldRequest.url().encodedPath();
		//注解是否强制放行
		boolean forceAllow = isForceAllow(oldRequest);
		//用户是否标记了强制放行
		boolean isUserForceMark = CloudHeaderInterceptor.isForceAllow();

		//没被强制放行，在限流期间， 按照接口维度开始流控
		LimitEntry entry = limitMap.get(encodedPath);
		if (null != entry) {
			long startTime = entry.startTime;
			long duration = entry.duration;
			// The window excludes its end: with start 10,000 and duration 5,000, a request at
			// 12,000 is blocked with 3,000 ms left, and one at 15,000 passes.
			boolean isInDelayDuration = System.currentTimeMillis() < startTime + duration;

			AldaTorLog.info("Interceptor.Code429", "Url in limitMap, isForceAllow:" + forceAllow
					+ "  isUserForceMark:" + isUserForceMark + "  isInDelayDuration:" + isInDelayDuration);
			if (!forceAllow && !isUserForceMark && isInDelayDuration) { //被流控的情况
				//返回本地Response
				CloudBaseResponse localResponse = rateLimitResponse(CloudHttpStatusCode.HTTP_SERVER_LIMIT_IN_DELAY, (startTime + duration - System.currentTimeMillis()));
				Response newResponse = buildLocalResponse(oldRequest, localResponse);
				AldaTorLog.info("Interceptor.Code429", "return locallimitResponse:" + localResponse.toString());
				return newResponse;
			}
			//如果在被限流期间，却是被强制放行的，放行了
			//没有被限流期间, remove掉
			if (!isInDelayDuration) {
				// The two-argument remove deletes the key only while it still maps to this entry,
				// so a fresh entry stored by another thread in the meantime survives.
				limitMap.remove(encodedPath, entry);
				AldaTorLog.info("Interceptor.Code429", "removed in limitmap: " + encodedPath);
			}
		}

		Response oldResponse = chain.proceed(oldRequest);
		// Unlike the other interceptors, this one parses the body whatever the HTTP status is.
		CloudBaseResponse oldBaseRsp =  preParseResponse(oldRequest, oldResponse, new TypeToken<CloudBaseResponse<Object>>() {}.getType());
		//服务端返回429，记录该接口的流控时间
		if (null != oldBaseRsp && BizFocusServerCode.HTTP_REQUEST_TOO_FREQUENT == oldBaseRsp.code) {
			CloudBaseResponse<Long> limitRsp = preParseResponse(oldRequest, oldResponse, new TypeToken<CloudBaseResponse<Long>>() {}.getType());
			LimitEntry entry1 =  new LimitEntry();
			// A missing or unparsed duration becomes 0, which makes the entry expire at once, so
			// it is removed on the next request.
			entry1.duration = (null == limitRsp || null == limitRsp.data) ? 0L : limitRsp.data;
			entry1.startTime = System.currentTimeMillis();
			//加入
			limitMap.put(encodedPath, entry1);
			//返回本地Response
			CloudBaseResponse localResponse = rateLimitResponse(BizFocusServerCode.HTTP_REQUEST_TOO_FREQUENT, entry1.duration);
			Response newResponse = buildLocalResponse(oldRequest, localResponse);
			oldResponse.close();
			AldaTorLog.info("Interceptor.Code429", "Server return 429 prepare to limit:" + encodedPath
					+ "  limitStartTime:" + entry1.startTime + "  limitDuration:" + entry1.duration);
			return newResponse;
		}

		AldaTorLog.info("Interceptor.Code429", "not intercept");
		return oldResponse;
	}

	private static class LimitEntry{
		public long startTime;
		public long duration;
	}
}
