/*
 * Generic response envelope with a code, an error message, typed data, a delayed-retry time and an
 * mgc string.
 */
package com.heytap.aldator.libcommon.netrequest.bean;

import androidx.annotation.Keep;

@Keep
public class CloudBaseResponse<T> {
    public int code;

    public String errmsg;

    /**
     * Null when the server sends no data.
     */
    public T data;

    /**
     * 设置一个延后重试的时间给接入端
     */
    public long delayRetryTime;

    public String mgc;

    @Override
    public String toString() {
        // A null data prints as the text null instead of throwing.
        return "CloudBaseResponse{" +
                "code=" + code +
                ", errmsg='" + errmsg + '\'' +
                ", data='" + (data != null ? data.toString() : data) + '\'' +
                ", delayRetryTime=" + delayRetryTime +
                ", mgc='" + mgc + "'" +
                '}';
    }
}
