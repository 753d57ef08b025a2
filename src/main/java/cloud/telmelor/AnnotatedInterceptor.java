/*
 * Supplies the shared helpers of the annotation-aware interceptors. It can build a local HTTP 200
 * response from any object instead of calling the server, and it reads the CloudForceAllow and
 * CloudNotInit annotations attached to a request. Subclasses call these helpers from their
 * intercept methods, and the JSON serializer gson comes from the parent class.
 */
package cloud.telmelor;

import android.util.Base64;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudForceAllow;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudNotInit;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode;

import util.AnnotationReader;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AnnotatedInterceptor extends PreParseInterceptor {

	private final String downloadHeaderName = "CLOUD-KIT-OOS-DOWNLOAD";
	private final MediaType jsonType = MediaType.parse("application/json; charset=UTF-8");

	/**
	 * 返回一个本地的Response来返回请求(需要先转JSON)
	 */
	public Response buildLocalResponse(Request request, Object object) {
		// The object is serialized once, and the same JSON feeds both the plain body and the
		// Base64 header, so the two always carry identical content.
		String json = gson.toJson(object);
		byte[] errBytes = Base64.encode(json.getBytes(), Base64.NO_WRAP);
		String foo = new String(errBytes);
		ResponseBody responseBody = ResponseBody.create(jsonType, json);
		return new Response.Builder().body(responseBody).request(request)
				// header中附带base64编码的响应内容
				.header(downloadHeaderName, foo)
				.protocol(Protocol.HTTP_1_1)
				.code(CloudHttpStatusCode.HTTP_OK).message("").build();
	}

	/**
	 * 注解取值，是否强制放行
	 */
	public boolean isForceAllow(Request oldRequest) {
		// A request without the annotation counts as not force-allowed, so the result defaults to
		// false.
		CloudForceAllow annotation = AnnotationReader.getAnnotation(oldRequest, CloudForceAllow.class);
		if (annotation != null) {
			return annotation.value();
		}
		return false;
	}

	/**
	 * 注解取值，是否不可初始化
	 */
	public boolean isNotInit(Request oldRequest) {
		CloudNotInit annotation = AnnotationReader.getAnnotation(oldRequest, CloudNotInit.class);
		if (annotation != null) {
			return annotation.value();
		}
		return false;
	}
}
