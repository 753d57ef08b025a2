/*
 * Declares the Retrofit endpoints the sync library calls on its cloud hosts. These cover file stat
 * and streaming download, metadata record upload, fetch and version report, space preparation and
 * cancellation, small-file and slice upload, large-upload init and completion, and logout. Each
 * method only builds an unexecuted Call, so the caller chooses execute or enqueue and handles
 * failures itself. Path-templated methods place container and dataType into the URL, while methods
 * with a @Url parameter take a complete address from the caller. downloadFile returns the raw
 * body; every other method's reply is wrapped in CloudBaseResponse.
 */
package com.heytap.cloudkit.libsync.netrequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import com.heytap.aldator.libcommon.netrequest.annotation.CalraDexConverter;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudNeedEncrypt;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudRandomHost;
import com.heytap.aldator.libcommon.netrequest.annotation.CloudRetry;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libsync.io.transfer.download.GetFileInfoRspData;
import com.heytap.cloudkit.libsync.io.transfer.upload.CloudSliceFileUploadData;
import com.heytap.cloudkit.libsync.io.transfer.upload.CloudSmallFileUploadData;
import com.heytap.cloudkit.libsync.io.transfer.upload.PrepareUploadRequest;
import com.heytap.cloudkit.libsync.io.transfer.upload.PrepareUploadRspData;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CancelSpaceRequest;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudCompleteUploadRequest;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudCompleteUploadRsp;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudInitUploadRsp;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupRequest;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseData;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudRecoveryRequest;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudRecoveryResponseData;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudReportSysVersionRequest;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Retrofit turns each method into an HTTP request when called through a proxy built from this
 * interface. Its own parsing ignores the library's custom annotations, which simply stay attached
 * to the method.
 */
public interface CloudHostService {
    /**
     * Fills the three path segments from the arguments, so a value containing a slash is
     * percent-encoded rather than splitting the path. The header map is required: Retrofit rejects
     * a null map, or null keys or values inside it, with an IllegalArgumentException.
     */
    @GET("/oos/{container}/v1/{dataType}/stat/{ocloudId}")
    @CloudRandomHost
    Call<CloudBaseResponse<GetFileInfoRspData>> getFileInfo(
            @Path("container")
                    String container,
            @Path("dataType")
                    String dataType,
            @Path("ocloudId")
                    String ocloudId,
            @HeaderMap
                    Map<String, String> headers);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(
            @Url
                    String url,
            @HeaderMap
                    Map<String, String> headers,
            @Header("x-kit-process")
                    String process);


    /**
     * 云快照索引：上传meta数据
     */
    @POST("/ods/{container}/v1/{dataType}/records/operator")
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<CloudBackupResponseData>> uploadBatchMetaData(
            @Path("container")
                    String container,
            @Path("dataType")
                    String dataType,
            @Body
                    CloudBackupRequest cloudBackupRequest
    );

    /**
     * 云快照索引：申请云空间
     */
    @POST("/oos/{container}/v1/{dataType}/prepareUpload")
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<PrepareUploadRspData>> prepareUpload(
            @Path("container")
                    String container,
            @Path("dataType")
                    String dataType,
            @Body
                    PrepareUploadRequest prepareUploadRequest
    );

    /**
     * 云快照索引：取消云空间
     */
    @POST("/oos/{container}/v1/{dataType}/cancelApplySpace")
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<Object>> cancelSpace(
            @Path("container")
                    String container,
            @Path("dataType")
                    String dataType,
            @Body
                    CancelSpaceRequest cancelSpaceRequest
    );

    /**
     * 云快照索引：下载meta数据
     */
    @POST("/ods/{container}/v1/{dataType}/records/fetch")
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<CloudRecoveryResponseData>> downloadBatchMetaData(
            @Path("container")
                    String container,
            @Path("dataType")
                    String dataType,
            @Body
                    CloudRecoveryRequest cloudRecoveryRequest
    );

    /**
     * 云快照索引：上传系统版本号
     */
    @POST("/ods/{container}/v1/{dataType}/records/reportVersion")
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<String>> reportMetaDataSysVersion(
            @Path("container")
                    String container,
            @Path("dataType")
                    String dataType,
            @Body
                    CloudReportSysVersionRequest cloudReportSysVersionRequest
    );

    /**
     * Sends the slice exactly as the given RequestBody, since Retrofit passes RequestBody
     * parameters through without conversion. The target URL comes whole from the caller rather
     * than from a path template.
     */
    @POST
    @CalraDexConverter
    Call<CloudBaseResponse<CloudSliceFileUploadData>> uploadSliceFile(
            @Url
                    String url,
            @HeaderMap
                    Map<String, String> headers,
            @Body
                    RequestBody body
    );

    /**
     * Uses the v2 upload path under the same container and dataType segments as the v1 calls. The
     * caller builds the whole body and every header.
     */
    @POST("/oos/{container}/v2/{dataType}/upload")
    @CalraDexConverter
  @CloudRandomHost
    Call<CloudBaseResponse<CloudSmallFileUploadData>> uploadSmallFile(
            @Path("container")
                    String container,
            @Path("dataType")
                    String dataType,
            @HeaderMap
                    Map<String, String> headers,
            @Body
                    RequestBody body
    );

    @POST("/oos/{container}/v2/{dataType}/initupload")
    @CalraDexConverter
  @CloudRandomHost
    Call<CloudBaseResponse<CloudInitUploadRsp>> initLargerUpload(
            @Path("container")
                    String container,
            @Path("dataType")
                    String dataType,
            @HeaderMap
                    Map<String, String> headers
    );

    /**
     * Unlike the other upload calls, it is tagged with CloudRetry (maxRetryCount 3, retryTypes
     * "1"). Its request object is serialized by the configured converter rather than passed as raw
     * bytes.
     */
    @POST
    @CloudRetry(maxRetryCount = 3, retryTypes = "1")
    Call<CloudBaseResponse<CloudCompleteUploadRsp>> completeLargerUpload(
            @Url
                    String url,
            @HeaderMap
                    Map<String, String> headers,
            @Body
                    CloudCompleteUploadRequest upRequest
    );

    /**
     * 退出登录
     */
    @POST("/basic/unicorn/logout/v1/quit")
    @CloudNeedEncrypt(version = "v1")
    Call<CloudBaseResponse<String>> requestLogout();
}
