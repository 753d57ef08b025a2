/*
 * Runs a Retrofit call synchronously and turns every outcome into a CloudBaseResponse, whether
 * success, HTTP error, server error or thrown exception. Callers then check one code field instead
 * of catching, and ResultCode supplies the negative local codes used when there is no server code.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import aldator.log.AldaTorLog;

import android.text.TextUtils;

import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;

import crypto.HeaderCrypto;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.Response;

@Keep
public class CloudHttpProxy {

    private static final String TAG = "CloudHttpProxy";

    /**
     * Blocks the calling thread. The returned code is 200 only on full success; otherwise it is
     * the body code, the HTTP status, -1 for an empty body, or -5 or -4 from
     * CloudNetworkException.doException when the call throws.
     */
    public static<T> CloudBaseResponse<T> execute(Call<CloudBaseResponse<T>> call) {
        try {
            Response<CloudBaseResponse<T>> response = call.execute();
            if (response.code() == CloudHttpStatusCode.HTTP_OK) {
                CloudBaseResponse<T> dataResponse = response.body();
                if (null == dataResponse) {
                    CloudBaseResponse<T> errorResponse = new CloudBaseResponse<T>();
                    errorResponse.code = ResultCode.RSP_NULL.getCode();
                    errorResponse.errmsg = "response is null";
                    return errorResponse;
                } else if (dataResponse.code != CloudHttpStatusCode.HTTP_OK) {
                    // Keeps the server's code but rewrites errmsg, e.g. code 1001 with msg x
                    // becomes "ServerError code:1001, msg x".
                    dataResponse.errmsg = String.format("ServerError code:%s, msg %s", dataResponse.code, dataResponse.errmsg);
                    return dataResponse;
                } else {
                    // The mgc value goes to HeaderCrypto only on a fully successful response; an
                    // empty one is logged and the response is still returned.
                    if (!TextUtils.isEmpty(dataResponse.mgc)) {
                        HeaderCrypto.updateMgc(dataResponse.mgc);
                    } else {
                        AldaTorLog.warn(TAG, "execute rsp mgc is empty");
                    }
                    return dataResponse;
                }
            } else {
                CloudBaseResponse<T> errorResponse = new CloudBaseResponse<T>();
                errorResponse.code = response.code();
                errorResponse.errmsg = String.format("HTTP_STATUS code:%s, msg %s", response.code(), response.message());
                return errorResponse;
            }
        } catch (Exception e) {
            CloudBaseResponse<T> errorResponse = new CloudBaseResponse<T>();
            AldaTorLog.error(TAG, "send exception msg: " + e.getMessage());
            errorResponse.code = CloudNetworkException.doException(e);
            errorResponse.errmsg = "request is exception msg:" + e.getMessage();
            return errorResponse;
        }


    }

    /**
     * Negative, which keeps them apart from the positive HTTP and server codes in
     * CloudHttpStatusCode.
     */
    public enum ResultCode {
        /**
         * 未获得正常数据
         */
        RSP_NULL(-1),
        RSP_DATA_NULL(-2),
        STOP(-3),
        EXCEPTION(-4),
        NETWORK_ERROR(-5);

        ResultCode(int code) {
            this.code = code;
        }

        private final int code;

        public int getCode() {
            return code;
        }
    }
}
