package com.heytap.cloudkit.libcommon.netrequest.taphttp;

import androidx.annotation.Keep;

/**
 * CloudTapHttpSpeedCompat forwards the SpeedListener callbacks with the same method names to this
 * interface.
 */
@Keep
public interface CloudSpeedListener {

    /**
     * 下载速度回调
     *
     * @param currentSpeed 当前下载速度
     * @param averageSped  过去一段时间的平均下载速度
     */
    void downSpeedCallback(double currentSpeed, double averageSped);

    /**
     * 上传速度回调
     *
     * @param currentSpeed 当前上传速度
     * @param averageSped  过去一段时间的平均上传速度
     */
    void upSpeedCallback(double currentSpeed, double averageSped);
}
