/*
 * Sends metadata backup uploads, recovery downloads and system version reports to CloudHostService
 * through a process-wide singleton. Each upload or download call is stored in a concurrent map
 * under a key built from data type, container and zone while it runs, so stopUpload and
 * stopDownload can look it up, record the stop and cancel it. Async variants take the call out of
 * the map when it completes. They then turn HTTP status, a missing body or the body's own code
 * into either onResponse with the data or onFailure with an AldaTorError. Sync variants return the
 * raw response from CloudHttpProxy.execute.
 */
package com.heytap.cloudkit.libsync.metadata.repository;

import android.text.TextUtils;

import network.ServiceFactory;

import aldator.log.AldaTorLog;

import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.metadata.helper.Utils;
import com.heytap.cloudkit.libsync.metadata.track.CloudMetaDataTrack;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupRequest;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseData;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudRecoveryRequest;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudRecoveryResponseData;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudReportSysVersionRequest;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudMetaDataRepository {
    private static final String TAG = "CloudMetaDataRepository";

    /**
     * At most one in-flight call is kept per key: a new request for the same key replaces the
     * stored entry. A concurrent map is used because the request, callback and stop paths all add,
     * read and remove entries.
     */
    private final Map<String, Call<CloudBaseResponse<CloudBackupResponseData>>> mBackupCallMap = new ConcurrentHashMap<>();
    private final Map<String, Call<CloudBaseResponse<CloudRecoveryResponseData>>> mRecoveryCallMap = new ConcurrentHashMap<>();

    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed instance to
     * threads that skip the lock.
     */
    private static volatile CloudMetaDataRepository sInstance;

    public static CloudMetaDataRepository getInstance() {
        if (sInstance == null) {
            synchronized (CloudMetaDataRepository.class) {
                if (sInstance == null) {
                    sInstance = new CloudMetaDataRepository();
                }
            }
        }
        return sInstance;
    }

    private CloudMetaDataRepository() {
    }

    /**
     * 异步获取恢复数据
     * 参数帮助类：RequestParamWrapper.getDownloadBatchMetaDataParam
     *
     * @param containerId               目标容器id
     * @param zone                      业务空间
     * @param requestSource             请求来源
     * @param cloudDataTypeAnnotation   数据类型标识
     * @param sysVersion                同步时间戳
     * @param isFullRecovery            是否全量恢复
     * @param requestDataOriginType     记录类型版本
     * @param uiCallBack                回调
     */
    public void downloadBatchMetaDataAsync(String containerId,
                                           String zone,
                                           String requestSource,
                                           CloudDataType cloudDataTypeAnnotation,
                                           long sysVersion,
                                           boolean isFullRecovery,
                                           int requestDataOriginType,
                                           IResultCallback<CloudRecoveryResponseData> uiCallBack) {
        // cloudDataTypeAnnotation must not be null, since getType() and the map key both use it.
        final RequestParam<CloudRecoveryRequest> param = RequestParamWrapper.getDownloadBatchMetaDataParam(zone,
                requestSource, sysVersion, isFullRecovery, requestDataOriginType);
        final CloudHostService cloudHostService = ServiceFactory.create(CloudHostService.class);
        final Call<CloudBaseResponse<CloudRecoveryResponseData>> call = cloudHostService.downloadBatchMetaData(
                containerId, cloudDataTypeAnnotation.getType(), param.getParam());
        // The call is registered before enqueue, so stopDownload can find and cancel it as soon as
        // it is sent.
        mRecoveryCallMap.put(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);
        call.enqueue(new Callback<CloudBaseResponse<CloudRecoveryResponseData>>() {
            @Override
            public void onFailure(Call<CloudBaseResponse<CloudRecoveryResponseData>> call, Throwable t) {
                // The two-argument remove deletes the entry only if it still maps to this call. If
                // a later request for the same key has already replaced it, that newer call stays
                // in the map and can still be stopped.
                mRecoveryCallMap.remove(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);
                // With no callback the request still runs and the map is cleaned up; only the
                // result is dropped.
                if (null == uiCallBack) {
                    return;
                }

                // A cancel from stopDownload arrives here with isCanceled true and is reported as
                // a manual stop, not as a generic recovery error.
                if (call.isCanceled()) {
                    uiCallBack.onFailure(AldaTorError.ERROR_RECOVERY_STOPPED_MANUAL);
                } else {
                    final AldaTorError aldaTorError = AldaTorError.createByFormat(AldaTorError.ERROR_RECOVERY_OTHER, t.toString());
                    uiCallBack.onFailure(aldaTorError);
                }
            }

            @Override
            public void onResponse(Call<CloudBaseResponse<CloudRecoveryResponseData>> call,
                                   Response<CloudBaseResponse<CloudRecoveryResponseData>> response) {
                mRecoveryCallMap.remove(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);
                if (null == uiCallBack) {
                    return;
                }

                // Any HTTP status outside the success range is reported with its code and message
                // formatted into the error.
                if (!response.isSuccessful()) {
                    final AldaTorError aldaTorError = AldaTorError.createByFormat(
                            AldaTorError.ERROR_RECOVERY_RESPONSE_STATUS_CODE, String.valueOf(response.code()), response.message());
                    uiCallBack.onFailure(aldaTorError);
                    return;
                }

                final CloudBaseResponse<CloudRecoveryResponseData> body = response.body();
                if (null == body) {
                    uiCallBack.onFailure(AldaTorError.ERROR_RECOVERY_RESPONSE_NULL);
                    return;
                }

                // The body's own result code decides success; the flag is false here and true in
                // the upload path.
                final AldaTorError aldaTorError = ResponseCodeConvertor.convert(false, body);
                if (aldaTorError == AldaTorError.NO_ERROR) {
                    uiCallBack.onResponse(body.data);
                } else {
                    uiCallBack.onFailure(aldaTorError);
                }
            }
        });
    }

    /**
     * 同步获取恢复数据，可能会有耗时
     * 参数帮助类：RequestParamWrapper.getDownloadBatchMetaDataParam
     *
     * @param containerId        目标容器id
     * @param zone               业务空间
     * @param requestSource      请求来源
     * @param cloudDataTypeAnnotation 数据类型标识
     * @param sysVersion         同步时间戳
     * @param isFullRecovery     是否全量恢复
     * @param requestDataOriginType 记录类型版本
     */
    public CloudBaseResponse<CloudRecoveryResponseData> downloadBatchMetaDataSync(String containerId,
                                                                                          String zone,
                                                                                          String requestSource,
                                                                                          CloudDataType cloudDataTypeAnnotation,
                                                                                          long sysVersion,
                                                                                          boolean isFullRecovery,
                                                                                          int requestDataOriginType) {
        // Blocks the calling thread until the request finishes. The call stays registered for that
        // time so stopDownload can cancel it.
        final RequestParam<CloudRecoveryRequest> param = RequestParamWrapper.getDownloadBatchMetaDataParam(
                zone, requestSource, sysVersion, isFullRecovery, requestDataOriginType);
        final CloudHostService cloudHostService = ServiceFactory.create(CloudHostService.class);
        final Call<CloudBaseResponse<CloudRecoveryResponseData>> call = cloudHostService.downloadBatchMetaData(
                containerId, cloudDataTypeAnnotation.getType(), param.getParam());
        mRecoveryCallMap.put(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);

        CloudBaseResponse<CloudRecoveryResponseData> response = CloudHttpProxy.execute(call);

        // As in the async path, the two-argument remove leaves a newer call for the same key in
        // place.
        mRecoveryCallMap.remove(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);

        return response;
    }

    /**
     * 同步上报元数据的系统版本号，可能会有耗时
     * 参数帮助类：RequestParamWrapper.getReportMetaDataSysVersionParam
     *
     * @param containerId 目标容器id
     * @param zone        业务空间
     * @param sysVersion  同步时间戳
     */
    public CloudBaseResponse<String> reportMetaDataSysVersion(String containerId, String zone, CloudDataType cloudDataTypeAnnotation,
                                                 long sysVersion, long totalCount) {
        // This call is never put in either map, so stopUpload and stopDownload cannot cancel it.
        final RequestParam<CloudReportSysVersionRequest> param = RequestParamWrapper.getReportMetaDataSysVersionParam(
                zone, sysVersion, totalCount);
        final CloudHostService cloudHostService = ServiceFactory.create(CloudHostService.class);
        final Call<CloudBaseResponse<String>> call = cloudHostService.reportMetaDataSysVersion(
                containerId, cloudDataTypeAnnotation.getType(), param.getParam());
        return CloudHttpProxy.execute(call);
    }

    /**
     * 停止下载数据
     * @param fullKey 由类型、容器id、业务空间组成的key
     * @param stopReason 停止原因
     * @param stopSource 停止来源
     */
    public void stopDownload(String fullKey, int stopReason, int stopSource) {
        // An empty key records nothing and cancels nothing.
        if (TextUtils.isEmpty(fullKey)) {
            return;
        }

        // The stop is recorded before the lookup, so it is tracked even when no download is in
        // flight for this key.
        CloudMetaDataTrack.stopRecovery(
                Utils.getContainerFromFullKey(fullKey),
                Utils.getZoneFromFullKey(fullKey),
                stopReason, stopSource);

        final Call<CloudBaseResponse<CloudRecoveryResponseData>> call = mRecoveryCallMap.get(fullKey);
        if (null != call) {
            // The entry is removed before cancel. For an async call, cancel then leads to
            // onFailure with the manual-stop error, and that callback's own remove finds nothing
            // left to delete.
            mRecoveryCallMap.remove(fullKey);
            call.cancel();
            AldaTorLog.info(TAG, "stopDownload, key = " + fullKey);
        }
    }

    /**
     * 停止上传数据
     * @param fullKey 由类型、容器id、业务空间组成的key
     * @param stopReason 停止原因
     * @param stopSource 停止来源
     */
    public void stopUpload(String fullKey, int stopReason, int stopSource) {
        if (TextUtils.isEmpty(fullKey)) {
            return;
        }

        // As with downloads, the stop is tracked whether or not an upload call is found for the
        // key.
        CloudMetaDataTrack.stopBackup(
                Utils.getContainerFromFullKey(fullKey),
                Utils.getZoneFromFullKey(fullKey),
                stopReason, stopSource);

        final Call<CloudBaseResponse<CloudBackupResponseData>> call = mBackupCallMap.get(fullKey);
        if (null != call) {
            mBackupCallMap.remove(fullKey);
            call.cancel();
            AldaTorLog.info(TAG, "stopUpload, key = " + fullKey);
        }
    }

    /**
     * 异步批量上传元数据
     * 参数帮助类：RequestParamWrapper.getUploadBatchMetaDataParam
     * @param containerId             目标容器id
     * @param zone                    业务空间
     * @param requestSource           请求来源
     * @param cloudDataTypeAnnotation 数据类型标识
     * @param records                 上传的元数据
     * @param transparent             同步时间戳，写入请求的透传参数
     * @param requestDataOriginType   记录类型版本
     * @param uiCallBack               回调
     */
    public void uploadBatchMetaDataAsync(String containerId, String zone, String requestSource,
                                         CloudDataType cloudDataTypeAnnotation, List<CloudMetaDataRecord> records,
                                         long transparent, int requestDataOriginType, IResultCallback<CloudBackupResponseData> uiCallBack) {
        // transparent is handed to the parameter builder as the sync version and ends up in the
        // request's JSON transparent field.
        final RequestParam<CloudBackupRequest> param = RequestParamWrapper.getUploadBatchMetaDataParam(zone,
                requestSource, records, transparent, requestDataOriginType);
        final CloudHostService cloudHostService = ServiceFactory.create(CloudHostService.class);
        final Call<CloudBaseResponse<CloudBackupResponseData>> call = cloudHostService.uploadBatchMetaData(
                containerId, cloudDataTypeAnnotation.getType(), param.getParam());
        // Registered before enqueue so stopUpload can reach it at once; a second upload for the
        // same key replaces this entry.
        mBackupCallMap.put(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);
        call.enqueue(new Callback<CloudBaseResponse<CloudBackupResponseData>>() {
            @Override
            public void onFailure(Call<CloudBaseResponse<CloudBackupResponseData>> call, Throwable t) {
                // The two-argument remove only deletes this call's entry, and a cancel by
                // stopUpload becomes the manual backup-stop error below.
                mBackupCallMap.remove(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);
                if (null == uiCallBack) {
                    return;
                }

                if (call.isCanceled()) {
                    uiCallBack.onFailure(AldaTorError.ERROR_BACKUP_STOPPED_MANUAL);
                } else {
                    final AldaTorError aldaTorError = AldaTorError.createByFormat(AldaTorError.ERROR_BACKUP_OTHER, t.toString());
                    uiCallBack.onFailure(aldaTorError);
                }
            }

            @Override
            public void onResponse(Call<CloudBaseResponse<CloudBackupResponseData>> call,
                                   Response<CloudBaseResponse<CloudBackupResponseData>> response) {
                mBackupCallMap.remove(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);
                if (null == uiCallBack) {
                    return;
                }

                if (!response.isSuccessful()) {
                    final AldaTorError aldaTorError = AldaTorError.createByFormat(
                            AldaTorError.ERROR_BACKUP_RESPONSE_STATUS_CODE, String.valueOf(response.code()), response.message());
                    uiCallBack.onFailure(aldaTorError);
                    return;
                }

                final CloudBaseResponse<CloudBackupResponseData> body = response.body();
                if (null == body) {
                    uiCallBack.onFailure(AldaTorError.ERROR_BACKUP_RESPONSE_NULL);
                    return;
                }

                // Same conversion as recovery but with the flag true, so the converter is told
                // this is a backup response.
                final AldaTorError aldaTorError = ResponseCodeConvertor.convert(true, body);
                if (aldaTorError == AldaTorError.NO_ERROR) {
                    uiCallBack.onResponse(body.data);
                } else {
                    uiCallBack.onFailure(aldaTorError);
                }
            }
        });
    }

    /**
     * 同步批量上传元数据，可能会有耗时
     * 参数帮助类：RequestParamWrapper.getUploadBatchMetaDataParam
     *
     * @param containerId 目标容器id
     * @param zone        业务空间
     * @param requestData 上传的元数据
     * @return 服务器返回结果
     */
    public CloudBaseResponse<CloudBackupResponseData> uploadBatchMetaDataSync(String containerId,
                                                                                    String zone,
                                                                                    String requestSource,
                                                                                    CloudDataType cloudDataTypeAnnotation,
                                                                                    long transparent,
                                                                                    int requestDataOriginType,
                                                                                    List<CloudMetaDataRecord> requestData) {
        // Blocking counterpart of uploadBatchMetaDataAsync. The call is registered only while
        // CloudHttpProxy.execute runs, so stopUpload can cancel it.
        final RequestParam<CloudBackupRequest> param = RequestParamWrapper.getUploadBatchMetaDataParam(
                zone, requestSource, requestData, transparent, requestDataOriginType);
        final CloudHostService cloudHostService = ServiceFactory.create(CloudHostService.class);
        final Call<CloudBaseResponse<CloudBackupResponseData>> call = cloudHostService.uploadBatchMetaData(
                containerId, cloudDataTypeAnnotation.getType(), param.getParam());
        mBackupCallMap.put(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);

        CloudBaseResponse<CloudBackupResponseData> response = CloudHttpProxy.execute(call);

        mBackupCallMap.remove(Utils.getKey(cloudDataTypeAnnotation, containerId, zone), call);

        return response;
    }
}
