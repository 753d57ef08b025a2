/*
 * Holds int code constants: standard HTTP statuses plus server result codes, split between the
 * base class and the nested BizFocusServerCode. Both classes have private constructors and only
 * static fields, so they serve purely as namespaces.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import androidx.annotation.Keep;

/**
 * @Desc Http code相关配置
 */
@Keep
public class CloudHttpStatusCode {

    private CloudHttpStatusCode() {
    }

    /**
     * CloudHttpProxy compares HTTP_OK against both the transport status and the body code, so 200
     * means success at both levels.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_REDIRECT = 301;
    public static final int HTTP_MISSING_PARAMS = 400;
    public static final int HTTP_UNAUTHORZID_RECOURSE = 401;
    public static final int HTTP_SIGN_ERROR = 402;
    public static final int HTTP_SERVER_TIMEOUT = 408;
    public static final int HTTP_SERVER_INVALID_RUNTIME_ENV = 406;
    public static final int HTTP_SERVER_ERROR = 500;
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;
    public static final int HTTP_UNINIT_CLOUD = 428;
    // 标记关闭时导致的限流
    public static final int HTTP_SERVER_LIMIT_QPS = 100000;
    // 记录周期内导致的限流
    public static final int HTTP_SERVER_LIMIT_IN_DELAY = 100002;
    /**
     * 222 and 239 lie in the 2xx range but are not success here, because CloudHttpProxy treats any
     * body code other than 200 as an error.
     */
    public static final int HTTP_ILLEGAL_PUBLIC_KEY = 222;
    public static final int HTTP_IO_SPEED_DOWN = 239;

    //文件SHA1校验失败
    public static final int HTTP_MD5_NOT_MATCH = 9405;

    /**
     * The 9xxx and 100000-range values exceed three digits, so they can only match
     * CloudBaseResponse.code taken from a body, never an HTTP status line.
     */
    public static final int HTTP_IO_ROUTE_EXPIRE = 9511;

    public static final int HTTP_UPLOAD_EXPIRE = 9539;

    public static final int HTTP_IO_COMPLETE_SPACE_EXPIRE = 9532;

    public static final int HTTP_MISSING_SLICES = 9549;



    /**
     * 业务侧所关心的errorCode
     */
    @Keep
    public static class BizFocusServerCode {

        /**
         * CloudHttpProxy puts a non-200 HTTP status and a server body code into the same code
         * field, so a value such as 403 or 429 matches whichever source produced it.
         */
        private BizFocusServerCode() {
        }

        // token 失败
        public static final int HTTP_INVALID_USER_TOKEN = 403;
        // 客户端关闭了云空间的同步能力
        public static final int HTTP_CLIENT_CLOUD_SHUT_DOWN = 100005;
        // 未登录
        public static final int HTTP_CLIENT_NOT_LOGIN_IN = 100003;
        // 没有签署隐私协议
        public static final int HTTP_CLIENT_NOT_ACCEPT_CTA = 100004;
        // 持续关闭时的限流
        public static final int HTTP_SERVER_LIMIT_DURATION = 100001;
        // 业务方token 异常
        public static final int HTTP_METADATA_LIMIT_ERROR = 1001;
        // 后台内部接口错误，如时间戳，nonce 等
        public static final int HTTP_METADATA_INNER_ERROR = 1002;
        // 业务方正在做数据迁移操作，该操作不支持
        public static final int HTTP_METADATA_MIGRATION_ERROR = 1003;

        // 存储空间未创建
        public static final int HTTP_NO_CLOUD_SPACE = 9530;
        // token域名/站点问题
        public static final int HTTP_IO_SERVER_ERROR = 9500;
        // token生成失败
        public static final int HTTP_IO_SERVER_TIMEOUT = 9504;
        // 文件保存失败
        public static final int HTTP_IO_SAVE_FILE_ERROR = 9521;

        public static final int HTTP_REQUEST_TOO_FREQUENT = 429;

        public static final int HTTP_DATA_COLD_STANDBY = 423;
        //上传的文件URL已经过期
        public static final int HTTP_RECORD_FILE_UPLOAD_EXPIRED = 1108;
        //业务方脏数据，需拉取后再上传
        public static final int HTTP_RECORD_NEED_FETCH = 1202;

    }
}
