/*
 * Uploads one slice of a larger file as a Callable. call() checks the shared TransferContext for a
 * stop or an earlier slice failure, builds headers with the rule id, part number, part size, chunk
 * size and total size, sends chunkSize bytes from the slice offset to the file's IO URL, and maps
 * the response to an error. Every outcome passes through setUploadSliceResult, which writes status
 * and error to the slice row, marks the whole transfer failed on any error, stores the result and
 * notifies the listener. The task registers as a stop listener so onStop can cancel the request in
 * flight.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import android.content.Context;

import network.ServiceFactory;

import com.heytap.cloudkit.libcommon.bean.io.CloudSliceStatus;
import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.bean.ProgressHandler;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.file.CloudFileIOUtil;
import com.heytap.cloudkit.libsync.io.net.CalraDexHttpProxy;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudIStopListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudSliceFileListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudSliceFileResult;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudTransferRequestBody;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Call;

import app.calradex.dao.CloudSliceFile;

class CloudSliceFileUploadTask implements Callable<CloudSliceFileResult>, CloudIStopListener, ProgressHandler {

    private static final String TAG = "CloudSliceFileUploadTask";

    private final Context context;
    private final CloudSliceFile cloudSliceFile;

    private final CalraDexFile calraDexFile;

    private final CloudDataType cloudDataType;

    /**
     * Set in call() and cleared by releaseCall; volatile because onStop may read it from another
     * thread.
     */
    private volatile Call<CloudBaseResponse<CloudSliceFileUploadData>> uploadSliceFileCall;

    /**
     * Null when the five-argument constructor is used; setUploadSliceResult and onProgress call it
     * unchecked, so setCloudSliceFileListener must run before call().
     */
    private CloudSliceFileListener cloudSliceFileListener;

    private final TransferContext transferContext;

    /**
     * Null until call() ends and set back to null by setRunning, so a null value means no finished
     * attempt.
     */
    private volatile CloudSliceFileResult cloudSliceFileResult;

    public CloudSliceFileUploadTask(
            Context context, TransferContext transferContext, CloudSliceFile cloudSliceFile, CalraDexFile calraDexFile, CloudDataType cloudDataType
    ) {
        this(context, transferContext, cloudSliceFile, calraDexFile, cloudDataType, null);
    }

    public CloudSliceFileUploadTask(
            Context context, TransferContext transferContext, CloudSliceFile cloudSliceFile, CalraDexFile calraDexFile, CloudDataType cloudDataType, CloudSliceFileListener cloudSliceFileListener
    ) {
        this.context = context;
        this.cloudSliceFile = cloudSliceFile;
        this.calraDexFile = calraDexFile;
        this.cloudDataType = cloudDataType;
        this.cloudSliceFileListener = cloudSliceFileListener;
        this.transferContext = transferContext;
        // Registered at construction, so stops on the context reach this task even before call()
        // starts.
        this.transferContext.addCloudIStopListener(this);
    }

    private boolean checkStop() {
        return transferContext.isStop();
    }

    public CloudSliceFileResult getCloudSliceFileResult() {
        return cloudSliceFileResult;
    }

    public int getSliceStatus() {
        return cloudSliceFile.getStatus();
    }

    /**
     * Marks the slice RUNNING in memory and in the DB row keyed by task id and part number, and
     * clears any earlier result. Returns false when no row was updated, for example when the slice
     * row is missing.
     */
    public boolean setRunning() {
        cloudSliceFile.setStatus(CloudSliceStatus.RUNNING.getStatus());
        int updateResult = getCloudDataBase().getCloudSliceDao().updateStatus(
                CloudSliceStatus.RUNNING.getStatus(),
                cloudSliceFile.getTaskId(),
                cloudSliceFile.getPartNumber());
        cloudSliceFileResult = null;
        return updateResult > 0;
    }

    /**
     * Changes the in-memory slice only: there is no DB write and no listener call.
     */
    public void setSliceSuccessResult() {
        String errorMsg = AldaTorError.NO_ERROR.getErrorMsg();
        this.cloudSliceFile.setErrorCode(AldaTorError.NO_ERROR.getInnerErrorCode());
        this.cloudSliceFile.setErrorMsg(errorMsg);
        this.cloudSliceFile.setStatus(CloudSliceStatus.SUCCESS.getStatus());
    }

    @Override
    public CloudSliceFileResult call() {
        // Stop is checked before fail, so a stopped transfer reports STOP_SLICE even when a
        // sibling slice has already failed.
        if (checkStop()) {
            return setUploadSliceResult(AldaTorError.createByFormat(AldaTorError.UPLOAD_BIG_FILE_STOP_SLICE, " from upload slice stop"));
        }

        // The fail flag is set by a sibling slice's error in setUploadSliceResult, so the
        // remaining slices abort without sending anything.
        if (transferContext.isFail()) {
            return setUploadSliceResult(AldaTorError.UPLOAD_BIG_FILE_ABORT_SLICE);
        }
        CalraDexLogger.i(TAG, "upload slice start " + getLogMsg());
        if (checkStop()) {
            return setUploadSliceResult(AldaTorError.createByFormat(AldaTorError.UPLOAD_BIG_FILE_STOP_SLICE, "from upload slice stop2"));
        }
        // partNumber chunkSize partSize

        Map<String, String> header = new HashMap<>();
        // These headers tell the server which rule, which part and which sizes the body belongs
        // to; the total size comes from the file, not the slice.
        header.put("CLOUD-KIT-OOS-RULEID", calraDexFile.getSliceRuleId());
        header.put("CLOUD-KIT-OOS-PART-NUMBER", String.valueOf(cloudSliceFile.getPartNumber()));
        header.put("CLOUD-KIT-OOS-PART-SIZE", String.valueOf(cloudSliceFile.getPartSize()));
        header.put("CLOUD-KIT-CHUNK-SIZE", String.valueOf(cloudSliceFile.getChunkSize()));
        header.put("CLOUD-KIT-OOS-SIZE", String.valueOf(calraDexFile.getFileSize()));

        // The body reads chunkSize bytes starting at the slice offset and reports progress back
        // through this task's onProgress.
        CloudTransferRequestBody uploadSliceRequestBody = new CloudTransferRequestBody(calraDexFile, cloudSliceFile.getOffset(), (int) cloudSliceFile.getChunkSize(), this);
        // The call is stored in the field before it runs, so onStop can cancel it while it is in
        // flight.
        uploadSliceFileCall = ServiceFactory.create(CloudHostService.class, calraDexFile.getLimitType()).uploadSliceFile(
                calraDexFile.getIoUrl(), header, uploadSliceRequestBody);
        CloudBaseResponse<CloudSliceFileUploadData> uploadRsp = CalraDexHttpProxy.execute(uploadSliceFileCall);
        // Released as soon as execute returns, so a later onStop does not cancel a call that has
        // already finished.
        releaseCall();
        // A stop during the request, including one that cancelled it, takes priority over whatever
        // response came back.
        if (checkStop()) {
            return setUploadSliceResult(AldaTorError.createByFormat(AldaTorError.UPLOAD_BIG_FILE_STOP_SLICE, "from upload slice stop3"));
        }
        // Checked before the response code, so a vanished local file is reported even if the
        // server accepted the slice.
        if (!CloudFileIOUtil.isExist(context, calraDexFile)) {
            CalraDexLogger.e(TAG, "upload slice failed not find local file " + getLogMsg());
            return setUploadSliceResult(AldaTorError.UPLOAD_NOT_FIND_LOCAL_FILE);
        } else if (uploadRsp.code == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {
            return setUploadSliceResult(AldaTorError.createByFormat(AldaTorError.UPLOAD_BIG_FILE_SLICE_NETWORK_ERROR, String.valueOf(uploadRsp.code), uploadRsp.errmsg));
        } else if (uploadRsp.code != 200) {
            AldaTorError serverError = AldaTorError.createByFormat(AldaTorError.UPLOAD_BIG_FILE_SLICE_FAIL,
                    String.valueOf(uploadRsp.code),
                    uploadRsp.errmsg);
            AldaTorError.setServerRspInfo(serverError, uploadRsp);
            return setUploadSliceResult(serverError);
        }
        return setUploadSliceResult(AldaTorError.NO_ERROR);
    }

    /**
     * The single exit of call(). An error is any inner error code other than NO_ERROR's; it sets
     * FAIL both in memory and in the DB, while success sets SUCCESS.
     */
    private CloudSliceFileResult setUploadSliceResult(AldaTorError cloudSyncError) {
        String errorMsg = cloudSyncError.getErrorMsg();
        this.cloudSliceFile.setErrorCode(cloudSyncError.getInnerErrorCode());
        this.cloudSliceFile.setErrorMsg(errorMsg);
        if (cloudSyncError.getInnerErrorCode() != AldaTorError.NO_ERROR.getInnerErrorCode()) {
            // Failing the shared context makes every slice that has not yet started abort at its
            // isFail check.
            transferContext.setFail(cloudSyncError.getInnerErrorCode(), errorMsg);
            this.cloudSliceFile.setStatus(CloudSliceStatus.FAIL.getStatus());
            CalraDexLogger.e(TAG, "upload slice file fail db.result:" + getCloudDataBase().getCloudSliceDao().updateResult(
                    CloudSliceStatus.FAIL.getStatus(),
                    cloudSliceFile.getErrorCode(),
                    cloudSliceFile.getErrorMsg(),
                    cloudSliceFile.getTaskId(),
                    cloudSliceFile.getPartNumber()) + " setUploadSliceResult " + getLogMsg());
        } else {
            this.cloudSliceFile.setStatus(CloudSliceStatus.SUCCESS.getStatus());
            CalraDexLogger.i(TAG, "upload slice file success db.result:" + getCloudDataBase().getCloudSliceDao().updateResult(
                    CloudSliceStatus.SUCCESS.getStatus(),
                    cloudSliceFile.getErrorCode(),
                    cloudSliceFile.getErrorMsg(),
                    cloudSliceFile.getTaskId(),
                    cloudSliceFile.getPartNumber()) + " setUploadSliceResult " + getLogMsg());
        }
        // The result is stored before the listener is notified, so getCloudSliceFileResult is
        // non-null while onFinish runs.
        cloudSliceFileResult = new CloudSliceFileResult(this.calraDexFile, this.cloudSliceFile, cloudSyncError);
        cloudSliceFileListener.onFinish(this.calraDexFile, cloudSliceFile, cloudSyncError);
        return cloudSliceFileResult;
    }

    @Override
    public void onProgress(long progress, long total) {
        cloudSliceFileListener.onProgress(calraDexFile, cloudSliceFile, progress, total);
    }

    /**
     * Synchronized with onStop, so cancellation and clearing never interleave on the same
     * reference.
     */
    private synchronized void releaseCall() {
        uploadSliceFileCall = null;
    }

    @Override
    public synchronized void onStop(int stopType, int limitErrorCode) {
        // The field is null before sending and after release; in that case there is nothing to
        // cancel, and call() relies on its checkStop checks.
        if (uploadSliceFileCall != null) {
            CalraDexLogger.i(TAG, "onStop cancel " + cloudSliceFile);
            uploadSliceFileCall.cancel();
        }
    }

    private String getLogMsg() {
        return cloudSliceFile + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
    }

    private CloudDataBase getCloudDataBase() {
        return CloudDataBase.getInstanceForType(cloudDataType);
    }

    public void setCloudSliceFileListener(CloudSliceFileListener cloudSliceFileListener) {
        this.cloudSliceFileListener = cloudSliceFileListener;
    }

    public CloudSliceFile getCloudSliceFile() {
        return cloudSliceFile;
    }
}
