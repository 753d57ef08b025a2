/*
 * Recovers from the server's uninitialized-client reply: when an HTTP 200 response carries the
 * HTTP_UNINIT_CLOUD body code, one thread sends an init request with the stored initKey and the
 * others wait for its outcome. The winning thread claims the static refreshing flag with
 * compareAndSet, records the result in initSuccess, clears the flag and then wakes the waiters
 * through refreshListeners. On success each thread replays its own request with newly computed
 * auth headers. On failure or after a 20-second wait, each thread returns a local response built
 * from the init call's body or from a local HTTP_UNINIT_CLOUD error. The flags, the listener list
 * and initKey are static, so all instances share one init round.
 */
package cloud.telmelor;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.interceptor.CloudHeaderInterceptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import network.ServiceFactory;
import aldator.log.AldaTorLog;
import okhttp3.Request;
import okhttp3.Response;
import request.CallFactory;

/**
 * code 428 客户端初始化拦截器：服务端要求重新初始化时，只让一个线程发送初始化请求，
 * 其他线程等待初始化结果后再重试
 */
public class ClientInitInterceptor extends AnnotatedInterceptor {

	private static List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();
	private static volatile AtomicBoolean refreshing = new AtomicBoolean(false);
	private static volatile AtomicBoolean initSuccess = new AtomicBoolean(false);
	private static String initKey = null;
	/**
	 * Written by sendInitRequest and read afterwards by both the winning and the waiting paths to
	 * forward the init call's body; unlike the static fields above, it belongs to this instance.
	 */
	private retrofit2.Response<CloudBaseResponse<String>> initResponse = null;

	/**
	 * 等待其他线程的初始化结果，最多等待20秒
	 */
	private void awaitInit() {
		try {
			AldaTorLog.info("Interceptor.Code428", Thread.currentThread() + " prepare to wait");
			final CountDownLatch latch = new CountDownLatch(1);
			// The listener is registered before waiting. If the initializing thread has already
			// finished, the listener is removed again and the wait is skipped.
			RefreshListener listener = new RefreshListener() {
				@Override
				public void onRefresh(boolean result) {
					AldaTorLog.info("Interceptor.Code428", Thread.currentThread() + "other request, in callback to countdown: " + result);
					refreshListeners.remove(this);
					latch.countDown();
				}
			};
			refreshListeners.add(listener);
			if (!refreshing.get()) {
				refreshListeners.remove(listener);
				return;
			}
			latch.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化失败时的本地错误响应
	 */
	private CloudBaseResponse<String> errorResponse(int code) {
		CloudBaseResponse<String> response = new CloudBaseResponse<>();
		response.code = code;
		response.data = null;
		response.errmsg = "init failed, client denied, code: " + code;

		return response;
	}

	//添加鉴权header
	private Request requestWithInitHeaders(Request oldRequest) {
		// A fresh timestamp is taken and the signature is computed over the original request with
		// that same timestamp, so the TIMESTAMP and SIGN headers match; header() replaces any
		// values already present under those names.
		String timeStamp = String.valueOf(TimeUtil.now());
		Request newRequest = oldRequest
				.newBuilder()
				.header("CLOUD-KIT-SCHR", CloudHeaderInterceptor.getSchrHeader())
				.header("CLOUD-KIT-TIMESTAMP", timeStamp)
				.header("CLOUD-KIT-SIGN", CloudHeaderInterceptor.calculateSign(oldRequest, "HMAC1_SK", timeStamp))
				.build();
		return newRequest;
	}

	/**
	 * 监听
	 */
	public interface RefreshListener {
		void onRefresh(boolean val);
	}

	/**
	 * 服务端是否返回428，需要重新初始化
	 */
	private boolean needsInit(Request oldRequest, Response oldResponse) {
		// Only a body whose code equals HTTP_UNINIT_CLOUD triggers init; a body that cannot be
		// parsed is logged as server code 0 and passed through.
		CloudBaseResponse disableRsp = preParseResponse(oldRequest, oldResponse, new TypeToken<CloudBaseResponse<Object>>() {}.getType());
		if(disableRsp != null && CloudHttpStatusCode.HTTP_UNINIT_CLOUD == disableRsp.code) {
			return true;
		}
		int code = disableRsp == null ? 0 : disableRsp.code;
		AldaTorLog.info("Interceptor.Code428", "not intercept " + Thread.currentThread() + ", ServerCode:" + code);

		return false;
	}

	private boolean sendInitRequest() {
		CloudCommonService service = ServiceFactory.create(CloudCommonService.class);
		retrofit2.Response<CloudBaseResponse<String>> initResponse = CallFactory.newCall("Interceptor.Code428", service, initKey);
		// The response is stored before it is validated, so a failed init still leaves its
		// response for intercept to forward.
		this.initResponse = initResponse;
		// Success needs four things: a response, HTTP 200 on the transport, a body whose code is
		// HTTP_OK, and non-empty data; any other outcome returns false.
		if (null == initResponse || CloudHttpStatusCode.HTTP_OK != initResponse.code()) {
			AldaTorLog.info("Interceptor.Code428", "sendInitRequest result:" + false);
			return false;
		}
		 CloudBaseResponse<String> result = initResponse.body();
		if (null == result || CloudHttpStatusCode.HTTP_OK != result.code ||  TextUtils.isEmpty(result.data)) {
			AldaTorLog.info("Interceptor.Code428", "sendInitRequest result:" + false);
			return false;
		}

		AldaTorLog.info("Interceptor.Code428", "sendInitRequestsucess");
		return true;
	}

	public static void setInitKey(String appKey) {
		initKey = appKey;
	}

	private void notifyRefreshListeners(boolean result) {
		try {
			// The copy-on-write list iterates over a snapshot, so a listener that removes itself
			// inside onRefresh does not disturb the loop; because the catch sits outside the loop,
			// an exception from one listener skips the listeners after it.
			for (RefreshListener item : refreshListeners) {
				item.onRefresh(result);
			}
		}catch (Throwable e) {
			AldaTorLog.error("Interceptor.Code428", Thread.currentThread()+ " triggerRefreshListener exception " + e.getMessage());
		}
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request oldRequest = chain.request();
		//第一步请求真实的服务器请求
		Response oldResponse = chain.proceed(oldRequest);
		// Only transport-level 200 responses are inspected, because the init signal lives in the
		// JSON body code, not in the HTTP status.
		if (CloudHttpStatusCode.HTTP_OK != oldResponse.code()) {
			AldaTorLog.info("Interceptor.Code428", "not intercept, " + Thread.currentThread() + ", Code:" + oldResponse.code());
			return oldResponse;
		}
		//服务端判断是否需要重新初始化，true进入原请求重试；false不处理等于透传
		boolean needReplay = needsInit(oldRequest, oldResponse);
		if (!needReplay) {
			return oldResponse;
		}

		// 临界区, 用原子锁去保证只有一个线程在调用初始化接口
		if (refreshing.compareAndSet(false, true)) {
			AldaTorLog.info("Interceptor.Code428", Thread.currentThread() + ", isRefreshing:" + refreshing.get() + "   got refresh init");
			boolean result = this.sendInitRequest();
			// initSuccess is set before refreshing is cleared, so a thread that finds the flag
			// already false reads this round's result.
			initSuccess.set(result);
			refreshing.set(false);
			if (initSuccess.get()) {
				AldaTorLog.info("Interceptor.Code428", Thread.currentThread() + ", isInitSucess:"+ initSuccess);
				Request newRequest = requestWithInitHeaders(oldRequest);
				// 释放之前的response
				oldResponse.close();
				notifyRefreshListeners(true);

				// 用新的鉴权header重新请求api
				return chain.proceed(newRequest);
			} else {
				AldaTorLog.info("Interceptor.Code428", Thread.currentThread() + ", isInitSucess:"+ initSuccess + ", intercept fail,response:" + this.initResponse);
				notifyRefreshListeners(false);

				// 初始化失败对错误码进行透传
				CloudBaseResponse<String> errorRsp = this.errorResponse(CloudHttpStatusCode.HTTP_UNINIT_CLOUD);
				// When the init call returned a response with a body, that body replaces the local
				// 428 error, so the server's code reaches the caller.
				if (null != initResponse && null != initResponse.body()) {
					errorRsp = initResponse.body();
				}
				Response returnResponse = buildLocalResponse(oldRequest, errorRsp);
				// 释放之前的response
				oldResponse.close();

				return returnResponse;
			}
		}
		//其他线程等待初始化结果
		awaitInit();
		// Whether the wait ended by countdown, timeout or interrupt, the choice below depends only
		// on the current initSuccess value, and a false value leads to the local error response.
		AldaTorLog.info("Interceptor.Code428", Thread.currentThread() + "other request, after await, waitsize: " + refreshListeners.size() + ", isInitSucess: " + initSuccess.get());
		// 其他请求初始化成功，使用新的header重试
		if (initSuccess.get()) {
			AldaTorLog.info("Interceptor.Code428", Thread.currentThread() + "other request retry same request");
			// Each waiting thread rebuilds its own headers, so its timestamp and signature reflect
			// the moment of its own replay.
			Request newRequest = requestWithInitHeaders(oldRequest);
			// 释放之前的response
			oldResponse.close();
			return chain.proceed(newRequest);
		}

		// 等待超时或初始化失败直接走错误处理
		AldaTorLog.info("Interceptor.Code428", Thread.currentThread() + "other request init failed, not retry, return initResponse:" + initResponse);
		// 初始化失败对错误码进行透传
		CloudBaseResponse<String> errorRsp = this.errorResponse(CloudHttpStatusCode.HTTP_UNINIT_CLOUD);
		if (null != initResponse && null != initResponse.body()) {
			errorRsp = initResponse.body();
		}
		Response retryResponse =  buildLocalResponse(oldRequest, errorRsp);
		// 释放之前的response
		oldResponse.close();
		return retryResponse;
	}
}
