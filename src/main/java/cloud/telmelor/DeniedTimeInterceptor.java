/*
 * Blocks every request while the current time lies inside the server-configured forbidden window,
 * and answers locally instead of calling the server. The window bounds come from the server
 * config. A CloudForceAllow annotation or the user-wide force flag lets a request through
 * regardless. Blocked requests get a local HTTP 200 response whose body carries
 * HTTP_SERVER_LIMIT_DURATION and a retry delay.
 */
package cloud.telmelor;

import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode.BizFocusServerCode;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;

import java.io.IOException;
import java.util.Random;

import aldator.log.AldaTorLog;
import appcontext.ContextProvider;
import okhttp3.Request;
import okhttp3.Response;

/**
 * code 100001 禁止访问时间段，该时间段内所有接口调用都不允许
 */
public class DeniedTimeInterceptor extends AnnotatedInterceptor {

	/**
	 * 禁止访问期间返回的本地响应，延迟重试时间加上随机值
	 */
	private CloudBaseResponse<String> deniedResponse() {
		CloudBaseResponse<String> response = new CloudBaseResponse<>();
		response.code = BizFocusServerCode.HTTP_SERVER_LIMIT_DURATION;
		response.data = null;
		response.errmsg = "in server deny duration time";
		//随机值
		Random randomVal = new Random();
		// The delay is the window length plus a random spread of up to four hours in milliseconds;
		// for example, start 1,000 and end 5,000 give 4,000 plus 0 to 14,399,999.
		response.delayRetryTime = randomVal.nextInt(1000 * 3600 * 4) + deniedEndTime() - deniedStartTime();

		return response;
	}

	/**
	 * 禁用开始时间
	 */
	private long deniedStartTime() {
		// A missing config or a missing forbidden entry yields 0 for both bounds, so the window
		// holds only instant 0 and requests pass.
		return ContextProvider.getServerConfig() == null
				|| ContextProvider.getServerConfig().clientForbidden == null ? 0 : ContextProvider.getServerConfig().clientForbidden.startTime;
	}

	/**
	 * 禁用结束时间
	 */
	private long deniedEndTime() {
		return ContextProvider.getServerConfig() == null
				|| ContextProvider.getServerConfig().clientForbidden == null ? 0 : ContextProvider.getServerConfig().clientForbidden.endTime;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request oldRequest = chain.request();
		//注解是否强制放行
		boolean forceAllow = isForceAllow(oldRequest);
		//用户是否标记了强制放行
		boolean isUserForceMark = CloudHeaderInterceptor.isForceAllow();
		//非强制放行的前提下，再对比拦截时间
		long currentTime = System.currentTimeMillis();
		long startTime = deniedStartTime();
		long endTime = deniedEndTime();
		// Both bounds are inclusive, so a request at exactly startTime or endTime is blocked.
		boolean isInDenyDuration = (currentTime >= startTime) && (currentTime <= endTime);

		AldaTorLog.info("Interceptor.DeniedTime", "isForceAllow :" + forceAllow + ", isUserForceMark:"
				+ isUserForceMark + ", isInDeniedDuration:" + isInDenyDuration + ", begin："
				+ startTime + ", end:" + endTime + ", curr:" + currentTime);
		if (!forceAllow && !isUserForceMark && isInDenyDuration) {
			CloudBaseResponse<String> localResponse = deniedResponse();
			Response newResponse = buildLocalResponse(oldRequest, localResponse);
			AldaTorLog.info("Interceptor.DeniedTime", "intercept !!!!!!!!! :" + localResponse.toString());
			return newResponse;
		}
		AldaTorLog.info("Interceptor.DeniedTime", "not intercept");
		return chain.proceed(oldRequest);
	}
}
