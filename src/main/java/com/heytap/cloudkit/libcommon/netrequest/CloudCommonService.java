/*
 * Declares the Retrofit calls for space info, route and slice rules, SDK init and SDK config. Each
 * returns a Call of CloudBaseResponse, the type that CloudHttpProxy.execute accepts, and custom
 * annotations mark per-request needs.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.POST;

import com.heytap.aldator.libcommon.netrequest.annotation.CloudCheckToken;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudNeedEncrypt;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudNotInit;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.aldator.libcommon.netrequest.bean.CalraDexRouteData;
import com.heytap.aldator.libcommon.netrequest.bean.CloudInitRequest;
import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;
import com.heytap.aldator.libcommon.netrequest.bean.GetRouteAndSliceRuleRequest;
import com.heytap.cloudkit.libsync.service.CloudSpaceInfo;

import androidx.annotation.Keep;

import retrofit2.Call;

/**
 * All four calls use CloudNeedEncrypt v1; only getCloudSpaceInfo has CloudCheckToken(true) and
 * only requestConfig has CloudNotInit. The route call fills both path segments from its arguments,
 * so container a with dataType b posts to /oos/a/v1/b/getRouteAndRenewal with the request as body.
 */
@Keep
public interface CloudCommonService {
    /**
     * 存储空间信息查询
     */
    @POST("/quota/space/v1/getSpaceInfo")
    @CloudCheckToken(true)
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<CloudSpaceInfo>> getCloudSpaceInfo();

    /**
     * 获取路由及分片规则
     *
     * @param container 容器名
     * @return 站点及分片规则
     */
    @POST("/oos/{container}/v1/{dataType}/getRouteAndRenewal")
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<CalraDexRouteData>> getRouteAndSliceRule(@Path("container") String container,
                                                                     @Path("dataType") String dataType,
                                                                     @Body GetRouteAndSliceRuleRequest params);

    /**
     * SDK 初始化
     */
    @POST("/basic/unicorn/sdk/v1/init")
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<String>> requestInit(@Body CloudInitRequest cloudInitRequest);

    /**
     * SDK 获取配置信息
     */
    @POST("/basic/unicorn/sdk/v1/config")
    @CloudNeedEncrypt(version = "v1")
    @CloudNotInit
    Call<CloudBaseResponse<CloudServerConfig>> requestConfig();
}
