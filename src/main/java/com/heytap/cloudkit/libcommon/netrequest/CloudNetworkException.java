/*
 * Maps a thrown exception to one of two CloudHttpProxy.ResultCode values: NETWORK_ERROR (-5) for
 * timeouts, unknown hosts, broken or reset connections, and SSL and socket failures, and EXCEPTION
 * (-4) for anything else. isNetworkException reuses the same mapping as a boolean.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import aldator.log.AldaTorLog;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.internal.http2.StreamResetException;

import androidx.annotation.Keep;

@Keep
public class CloudNetworkException {

    private static final String TAG = "CloudNetworkException";

    public CloudNetworkException() {
    }

    /**
     * 处理网络middle exception
     *
     * @param throwable throwable
     * @return ResultCode
     */
    public static int doException(Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            AldaTorLog.error(TAG, "--------->SocketTimeoutException");
            return CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode();
        } else if (throwable instanceof UnknownHostException) {
            AldaTorLog.error(TAG, "--------->UnknownHostException");
            return CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode();
        } else {
            // The message test runs before the remaining type tests, so an exception whose message
            // matches counts as a network error whatever its type and is logged as Broken pipe.
            String msg = throwable.getMessage();
            // "Broken pipe" must start the message, while the other two phrases may appear
            // anywhere in it; a null message skips this test.
            if (msg != null && (msg.indexOf("Broken pipe") == 0 || msg.contains("Connection reset") || msg.contains("unexpected end of stream on Connection"))) {
                AldaTorLog.error(TAG, "--------->Broken pipe");
                return CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode();
            } else if (throwable instanceof ConnectException) {
                AldaTorLog.error(TAG, "--------->ConnectException");
                return CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode();
            } else if (throwable instanceof SSLException) {
                AldaTorLog.error(TAG, "--------->SSLException");
                return CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode();
            } else if (throwable instanceof StreamResetException) {
                AldaTorLog.error(TAG, "--------->StreamResetException");
                return CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode();
            } else if (throwable instanceof SocketException) {
                AldaTorLog.error(TAG, "--------->SocketException");
                return CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode();
            } else {
                AldaTorLog.error(TAG, "send exception msg: " + throwable.getMessage());
                return CloudHttpProxy.ResultCode.EXCEPTION.getCode();
            }
        }

    }

    /**
     * Delegates the whole mapping, so each call also writes doException's error log line.
     */
    public static boolean isNetworkException(Exception e) {
        return doException(e) == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode();
    }
}
