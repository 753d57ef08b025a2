package com.heytap.cloudkit.libcommon.netrequest.error;

import androidx.annotation.Keep;

/**
 * 业务错误码
 *
 * @description <pre>
 * 0 表示成功;
 * 1 表示失败;
 * 2 表示断网;
 * 3 表示手动模式下停止;
 * 4 表示限流模式下停止;
 * 5 表示本地空间不足;
 * 6 表示超出限制;
 * 7 表示任务正在运行中;
 * 8 表示参数有误;
 * 9 表示开关不支持;
 * 10 表示绑定 cloud app 服务失败
 * 11 表示调用 cloud app 失败
 * 12 表示未找到本地文件
 * 13 表示请求相同【文件+任务类型】任务重复执行
 * 14 表示服务不支持该地区的请求
 * 15 表示服务关闭
 * 16 表示旧版 cloud app 不可用
 * </pre>
 */
@Keep
public enum CloudBizError {
    /**
     * Each constant's code is stored explicitly, so reordering constants does not change lookups,
     * as long as the codes stay the same.
     */
    SUCCESS(0), FAIL(1), NETWORK(2), MANUAL_STOP(3), LIMIT_STOP(4), NO_LOCAL_SPACE(5), EXCEED_LIMIT(6),
    ALREADY_RUNNING(7), INVALID_PARAM(8), SWITCH_NOT_SUPPORT(9), BIND_SERVICE(10), CALL_SERVICE(11), NO_FIND_LOCAL_FILE(12),
    REPEAT_FILE_TRANSFER(13), REGION_NOT_SUPPORTED(14), SERVER_SHUTDOWN(15), OLD_CLOUD_APP_DISABLE(16);

    private final int code;

    CloudBizError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any code not listed, such as -1 or 17, falls back to FAIL, so this never returns null.
     */
    public static CloudBizError getByCode(int code) {
        for (CloudBizError cloudBizError : CloudBizError.values()) {
            if (cloudBizError.getCode() == code) {
                return cloudBizError;
            }
        }
        return FAIL;
    }
}
