/*
 * Uploads a whole small file in one HTTP request and reports the outcome to the transfer listener.
 * The constructor registers the task as a stop listener on the shared TransferContext. run checks
 * for a stop before sending and again after the response, and keeps the in-flight Retrofit call in
 * a field so onStop can cancel it. It then validates the response and copies the cloud id and
 * check payload onto the file. Each return path of run ends in one onFinish, which also writes the
 * error code and message onto the file.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import aldator.log.AldaTorLog;

import android.text.TextUtils;

import network.ServiceFactory;

import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.bean.ProgressHandler;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.file.CloudFileIOUtil;
import com.heytap.cloudkit.libsync.io.net.CalraDexHttpProxy;
import com.heytap.cloudkit.libsync.io.net.LimitFileProgressHelper;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOTransferListener;
import com.heytap.cloudkit.libsync.io.transfer.ICloudIOTransferTask;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudIStopListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudTransferRequestBody;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 上传小文件
 */
class CloudSmallFileUploadTask implements ICloudIOTransferTask, CloudIStopListener {
    private static final String TAG = "CloudSmallFileUploadTask";

    private final LimitFileProgressHelper mLimitFileProgressHelper;
    private final CalraDexFile calraDexFile;
    private final CloudDataType cloudDataType;
    private final CloudIOTransferListener calraDexTransferListener;
    /**
     * Non-null only while a request is in flight: run sets it, releaseCall clears it, and onStop
     * reads it under the lock to cancel.
     */
    private volatile Call<CloudBaseResponse<CloudSmallFileUploadData>> uploadSmallFileCall;
    private final TransferContext mTransferContext;

    public CloudSmallFileUploadTask(TransferContext transferContext, CalraDexFile calraDexFile, CloudDataType cloudDataType
            , CloudIOTransferListener calraDexTransferListener) {
        this.mLimitFileProgressHelper = new LimitFileProgressHelper(TAG);
        this.calraDexFile = calraDexFile;
        this.cloudDataType = cloudDataType;
        this.calraDexTransferListener = calraDexTransferListener;
        this.mTransferContext = transferContext;

        // Registers this task so that stops on the shared context can reach onStop, which cancels
        // the in-flight call.
        this.mTransferContext.addCloudIStopListener(this);
    }

    /**
     * Returns true after already reporting the stop error through onFinish, so callers only need
     * to return; the error comes from the stop type and limit code saved on the context.
     */
    private boolean checkStop(String loginfo) {
        if (mTransferContext.isStop()) {
            AldaTorLog.info(TAG, "upload small file checkStop stop success , from:" + loginfo + getLogMsg());
            AldaTorError cloudError = CalraDexUploadTask.getUploadStopError(calraDexFile, mTransferContext.getStopType(), mTransferContext.getLimitErrorCode());
            onFinish(cloudError);
            return true;
        }
        return false;
    }

    private String getLogMsg() {
        return CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
    }

    /**
     * Checks in order: the proxy's NETWORK_ERROR code, any other non-200 code (also attaching the
     * server response info), then missing data, bizResult or ocloudId even on 200. Each failure
     * returns a formatted error, otherwise NO_ERROR; a blank checkPayload does not fail here.
     */
    private AldaTorError isUploadSmallFileRspSuccess(CloudBaseResponse<CloudSmallFileUploadData> uploadDataCloudBaseResponse) {
        if (uploadDataCloudBaseResponse.code == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {
            AldaTorError cloudError = AldaTorError.UPLOAD_SMALL_FILE_RSP_NETWORK_ERROR;
            CalraDexLogger.e(TAG, "run upload small file rsp failed code:" + uploadDataCloudBaseResponse.code + ", errMsg:" + uploadDataCloudBaseResponse.errmsg
                    + " innerCode:" + cloudError.getInnerErrorCode() + ", " + getLogMsg());
            return AldaTorError.createByFormat(cloudError, String.valueOf(uploadDataCloudBaseResponse.code), uploadDataCloudBaseResponse.errmsg);
        } else if (uploadDataCloudBaseResponse.code != 200) {
            AldaTorError cloudError = AldaTorError.UPLOAD_SMALL_FILE_RSP_FAIL;
            CalraDexLogger.e(TAG, "run upload small file rsp failed code:" + uploadDataCloudBaseResponse.code + ", errMsg:" + uploadDataCloudBaseResponse.errmsg
                    + " innerCode:" + cloudError.getInnerErrorCode() + ", " + getLogMsg());
            cloudError = AldaTorError.createByFormat(cloudError, String.valueOf(uploadDataCloudBaseResponse.code), uploadDataCloudBaseResponse.errmsg);
            AldaTorError.setServerRspInfo(cloudError, uploadDataCloudBaseResponse);
            return cloudError;
        } else if (uploadDataCloudBaseResponse.data == null
                || uploadDataCloudBaseResponse.data.bizResult == null
                || TextUtils.isEmpty(uploadDataCloudBaseResponse.data.bizResult.ocloudId)) {
            AldaTorError cloudError = AldaTorError.UPLOAD_SMALL_FILE_RSP_ID_EMPTY;
            CalraDexLogger.e(TAG, cloudError.getErrorMsg() + getLogMsg());
            return cloudError;
        }

        return AldaTorError.NO_ERROR;
    }

    /**
     * The error is written onto the file before notifying. The listener gets it combined with the
     * file's sub error code, so any sub code set earlier is carried along.
     */
    private void onFinish(AldaTorError aldaTorError) {
        calraDexFile.setErrorCode(aldaTorError.getInnerErrorCode());
        calraDexFile.setErrorMsg(aldaTorError.getErrorMsg());
        calraDexTransferListener.onFinish(calraDexFile, cloudDataType, AldaTorError.create(aldaTorError, calraDexFile.getSubErrorCode()));
    }

    /**
     * Synchronized with onStop so clearing the field after the request returns cannot interleave
     * with a cancel.
     */
    private synchronized void releaseCall() {
        uploadSmallFileCall = null;
    }

    @Override
    public CloudDataType getCloudDataType() {
        return cloudDataType;
    }

    @Override
    public CalraDexFile getCalraDexFile() {
        return calraDexFile;
    }

    @Override
    public synchronized void onStop(int stopType, int limitErrorCode) {
        if (uploadSmallFileCall != null) {
            CalraDexLogger.i(TAG, "onStop uploadSmallFileCall.cancel stopType:" + stopType + " limitErrorCode:" + limitErrorCode + " " + getLogMsg());
            uploadSmallFileCall.cancel();
        }
    }

    @Override
    public void run() {
        if (checkStop("run upload small file first stop ")) {
            return;
        }
        CalraDexLogger.i(TAG, "run start upload small file " + getLogMsg());
        if (checkStop("run upload small file ready stop ")) {
            return;
        }

        CalraDexLogger.i(TAG, "run start  upload small file get md5 success " + getLogMsg() + ", fileSize:" + calraDexFile.getFileSize());

        Map<String, String> headMap = new HashMap<>();
        headMap.put("CLOUD-KIT-SPACE-APPLYID", calraDexFile.getSpaceId());
        headMap.put("CLOUD-KIT-OOS-RULEID", calraDexFile.getSliceRuleId());
        // The whole file is sent as one chunk, so the chunk size header equals the file size.
        headMap.put("CLOUD-KIT-CHUNK-SIZE", String.valueOf(calraDexFile.getFileSize()));

        // The body starts at offset 0 and spans the file size; each progress tick goes to the
        // transfer listener through this task's limit helper.
        CloudTransferRequestBody body = new CloudTransferRequestBody(calraDexFile, 0L, (int) calraDexFile.getFileSize(), new ProgressHandler() {
            @Override
            public void onProgress(long progress, long total) {
                mLimitFileProgressHelper.onNormalFileTotalProcess(calraDexFile, cloudDataType, progress, calraDexTransferListener);
            }
        });
        // Stored in the field before executing, so a stop arriving during the blocking request can
        // cancel it.
        uploadSmallFileCall = ServiceFactory.createLimitService(CloudHostService.class, calraDexFile.getLimitType()).uploadSmallFile(calraDexFile.getModule(), cloudDataType.getType(), headMap, body);

        // Runs the request synchronously on the calling thread.
        CloudBaseResponse<CloudSmallFileUploadData> uploadDataCloudBaseResponse = CalraDexHttpProxy.execute(uploadSmallFileCall);
        releaseCall();

        // A stop after sending takes priority over the response, so a request cancelled by onStop
        // is reported as a stop error rather than a response failure.
        if (checkStop("run upload small file rsp real stop ")) {
            return;
        }

        // Even a successful server response is reported as a failure if the local file no longer
        // exists.
        if (!CloudFileIOUtil.isExist(mTransferContext.getContext(), calraDexFile)) {
            CalraDexLogger.e(TAG, "run upload small file failed not find local file " + getLogMsg());
            onFinish(AldaTorError.UPLOAD_NOT_FIND_LOCAL_FILE);
            return;
        }

        AldaTorError error = isUploadSmallFileRspSuccess(uploadDataCloudBaseResponse);
        if (!error.isSuccess()) {
            onFinish(error);
            return;
        }
        // Reached only after validation, so data, bizResult and ocloudId are present.
        calraDexFile.setCloudId(uploadDataCloudBaseResponse.data.bizResult.ocloudId);
        calraDexFile.setCheckPayload(uploadDataCloudBaseResponse.data.bizResult.checkPayload);
        // An empty checkPayload is logged but still counts as success.
        if (TextUtils.isEmpty(uploadDataCloudBaseResponse.data.bizResult.checkPayload)) {
            CalraDexLogger.e(TAG, "run upload small file rsp checkPayload is empty");
        }
        CalraDexLogger.i(TAG, "run upload small file success " + getLogMsg());
        onFinish(AldaTorError.NO_ERROR);
    }

    @Override
    public void stop(int stopType, int limitErrorCode) {
        mTransferContext.stop(stopType, limitErrorCode);
    }
}
