/*
 * Downloads one cloud file, ending every path with a single finish report. It first checks for a
 * stop, reports start and records the task. It then asks the host service for the file's size,
 * download URL and MD5, saves them, fills in a slice rule id if none is set, and checks local free
 * space. It then runs a small-file or large-file task on the same thread. That inner task shares
 * this task's TransferContext, so stop() reaches it. Its finish callback goes through a wrapper
 * that turns any result arriving after a stop into the stop error, reported only once thanks to
 * stopReported.
 */
package com.heytap.cloudkit.libsync.io.transfer.download;

import aldator.log.AldaTorLog;

import android.content.Context;
import android.text.TextUtils;

import network.ServiceFactory;

import config.ContextProvider;

import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.slicerule.CloudSliceRuleController;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOBaseTask;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOTransferListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CalraDexDownloadTask extends CloudIOBaseTask {
    private static final String TAG = "CalraDexDownloadTask";

    private final TransferContext transferContext;
    private final CalraDexFile calraDexFile;
    private final CloudIOTransferListener calraDexTransferListener;
    private final CloudDataType cloudDataType;
    /**
     * Flipped by the first checkStop that sees the stop, so the stop finish is reported once even
     * when stop(), run() and the inner task's finish all notice the same stop.
     */
    private final AtomicBoolean stopReported = new AtomicBoolean(false);

    public CalraDexDownloadTask(Context context, CalraDexFile calraDexFile, CloudDataType cloudDataType, CloudIOTransferListener calraDexTransferListener) {
        this.transferContext = new TransferContext(context);
        this.calraDexFile = calraDexFile;
        this.calraDexTransferListener = calraDexTransferListener;
        this.cloudDataType = cloudDataType;
    }

    /**
     * Returns true whenever the context is stopped, so callers always bail out; only the caller
     * that wins the compareAndSet logs and reports the stop error.
     */
    private boolean checkStop(String from) {
        if (transferContext.isStop()) {
            if (!stopReported.compareAndSet(false, true)) {
                return true;
            }
            AldaTorLog.info(TAG, "download checkStop stop success call finish" +
                    " stopType:" + transferContext.getStopType() +
                    ", limitErrorCode" + transferContext.getLimitErrorCode() +
                    ", from:" + from + getLogMsg());
            onFinishUpdateStatus(getDownloadStopError(calraDexFile, transferContext.getStopType(),
                            transferContext.getLimitErrorCode()),
                    calraDexFile, calraDexTransferListener, cloudDataType);
            return true;
        }
        return false;
    }

    /**
     * Forwards start and progress callbacks unchanged. Finish is checked against the stop state
     * first, so an inner task finishing after a stop delivers the stop error instead of its own
     * result.
     */
    private CloudIOTransferListener createDownloadFileTransferListener(final CloudIOTransferListener calraDexTransferListener) {
        return new CloudIOTransferListener() {
            @Override
            public void onStart(CalraDexFile calraDexFile, CloudDataType cloudDataType) {
                calraDexTransferListener.onStart(calraDexFile, cloudDataType);
            }

            @Override
            public void onProcessLimitCall(CalraDexFile calraDexFile, CloudDataType cloudDataType, long totalSize, long process) {
                calraDexTransferListener.onProcessLimitCall(calraDexFile, cloudDataType, totalSize, process);
            }

            @Override
            public void onProcess(CalraDexFile calraDexFile, CloudDataType cloudDataType, long totalSize, long process) {
                calraDexTransferListener.onProcess(calraDexFile, cloudDataType, totalSize, process);
            }

            @Override
            public void onFinish(CalraDexFile calraDexFile, CloudDataType cloudDataType, AldaTorError error) {
                // When the inner large-file task reports its own stop error, this check returns
                // true, so the stop is reported only once, through checkStop.
                if (checkStop("onFinish download stop")) {
                    return;
                }
                onFinishUpdateStatus(error, calraDexFile, calraDexTransferListener, cloudDataType);
            }

            @Override
            public void onResumeProgress(long process, CalraDexFile calraDexFile, CloudDataType cloudDataType) {
                calraDexTransferListener.onResumeProgress(process, calraDexFile, cloudDataType);
            }
        };
    }

    private CloudDataBase getCloudDataBase() {
        return CloudDataBase.getInstanceForType(cloudDataType);
    }

    /**
     * Maps the stop type to an error, for example stopType 2 gives STOP_DOWNLOAD_LIMIT and any
     * other value, such as 1, gives STOP_DOWNLOAD_MANUAL. As a side effect it writes the error
     * code, message and limitErrorCode (as sub error code) onto the file.
     */
    public static AldaTorError getDownloadStopError(CalraDexFile calraDexFile, int stopType, int limitErrorCode) {
        AldaTorError error;
        // stop type 2 means the transfer was stopped by a limit
        if (stopType == 2) {
            error = AldaTorError.STOP_DOWNLOAD_LIMIT;
        } else {
            error = AldaTorError.STOP_DOWNLOAD_MANUAL;
        }
        calraDexFile.setErrorCode(error.getInnerErrorCode());
        calraDexFile.setErrorMsg(error.getErrorMsg());
        calraDexFile.setSubErrorCode(limitErrorCode);
        return AldaTorError.create(error, limitErrorCode);
    }

    /**
     * Returns an empty map unless the file carries non-empty share info, which is then sent as the
     * CLOUD-KIT-OOS-SHARE header.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(calraDexFile.getShareInfo())) {
            headers.put("CLOUD-KIT-OOS-SHARE", calraDexFile.getShareInfo());
        }
        return headers;
    }

    private String getLogMsg() {
        return CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
    }

    /**
     * Checks run in order and the first failure is returned: network error code, any code other
     * than 200, missing data or bizResult, then an empty download URL. NO_ERROR means size, URL
     * and MD5 can be read from bizResult.
     */
    private AldaTorError isGetFileInfoRspSuccess(CloudBaseResponse<GetFileInfoRspData> response) {
        if (response.code == CloudHttpProxy.ResultCode.NETWORK_ERROR.getCode()) {
            AldaTorError error = AldaTorError.createByFormat(
                    AldaTorError.GET_FILE_RSP_NETWORK_ERROR,
                    String.valueOf(response.code),
                    response.errmsg);
            CalraDexLogger.e(TAG, "getFileInfo failed net error " + error.getErrorMsg() + " " + getLogMsg());
            return error;
        }

        if (response.code != 200) {
            AldaTorError error = AldaTorError.createByFormat(
                    AldaTorError.GET_FILE_RSP_FAIL,
                    String.valueOf(response.code),
                    response.errmsg);
            // Only the non-200 branch copies the server response details onto the error.
            AldaTorError.setServerRspInfo(error, response);
            CalraDexLogger.e(TAG, "getFileInfo failed rsp error " + error.getErrorMsg() + " " + getLogMsg());
            return error;
        }

        if (response.data == null || response.data.bizResult == null) {
            CalraDexLogger.e(TAG, "getFileInfo failed bizResult is null  " + getLogMsg());
            return AldaTorError.GET_FILE_RSP_NULL;
        }

        CalraDexLogger.i(TAG, "getFileInfo rsp " + response.data.bizResult + " " + getLogMsg());
        if (response.data.bizResult.downloadUrl == null || TextUtils.isEmpty(response.data.bizResult.downloadUrl)) {
            CalraDexLogger.e(TAG, "getFileInfo failed downloadUrl is empty " + getLogMsg());
            return AldaTorError.GET_FILE_RSP_DOWNLOAD_URL_NULL;
        }

        return AldaTorError.NO_ERROR;
    }

    private void runRealDownloadTask() {
        boolean isRunSmallFile = false;
        // Non-empty thumb info forces the small-file path whatever the size; otherwise the slice
        // rule decides from the rule id and the file size set by run().
        if (!TextUtils.isEmpty(calraDexFile.getCloudThumbInfo())
                || CloudSliceRuleController.isSmallFile(calraDexFile.getSliceRuleId(), calraDexFile.getFileSize())) {
            isRunSmallFile = true;
        }

        Runnable calraDexTransferRunnable;
        if (isRunSmallFile) {
            CalraDexLogger.i(TAG, "runReal start CloudSmallFileDownloadTask " + getLogMsg());
            calraDexTransferRunnable = new CloudSmallFileDownloadTask(transferContext, calraDexFile, cloudDataType, createDownloadFileTransferListener(calraDexTransferListener));
        } else {
            CalraDexLogger.i(TAG, "runReal start CloudBigFileDownloadTask " + getLogMsg());
            calraDexTransferRunnable = new CloudLargerFileDownloadTask(transferContext, calraDexFile, cloudDataType, createDownloadFileTransferListener(calraDexTransferListener));
        }

        // Runs synchronously on the caller's thread, so run() returns only after the inner
        // download has finished or stopped.
        calraDexTransferRunnable.run();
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
    public void run() {
        // Checked before any side effect, so a task stopped while waiting never calls onStart or
        // writes to the database.
        if (checkStop("run first download stop ")) {
            return;
        }
        CalraDexLogger.i(TAG, "run start " + getLogMsg());
        calraDexTransferListener.onStart(calraDexFile, cloudDataType);
        insertOrUpdateTask(calraDexFile, cloudDataType);
        // Blocking network call; the file's limit type selects which service instance is created.
        CloudBaseResponse<GetFileInfoRspData> response = CloudHttpProxy.execute(ServiceFactory.create(CloudHostService.class, calraDexFile.getLimitType())
                .getFileInfo(calraDexFile.getModule(), cloudDataType.getType(), calraDexFile.getCloudId(), getHeaders()));

        // A stop may arrive while the request is in flight, so it is checked again before the
        // response is used.
        if (checkStop("run real download stop after getFileInfo ")) {
            return;
        }

        AldaTorError getFileResult = isGetFileInfoRspSuccess(response);
        if (!getFileResult.isSuccess()) {
            onFinishUpdateStatus(getFileResult, calraDexFile, calraDexTransferListener, cloudDataType);
            return;
        }

        // Size and URL are set on the file and persisted together; the store's update result is
        // only logged, not checked.
        calraDexFile.setFileSize(response.data.bizResult.size);
        calraDexFile.setIoUrl(response.data.bizResult.downloadUrl);
        CalraDexLogger.i(TAG, "getFileInfo success dbResult:"
                + getCloudDataBase().getCloudDataStore().updateIoUrlAndFileSize(calraDexFile.getIoUrl(), calraDexFile.getFileSize(), calraDexFile)
                + " size:" + response.data.bizResult.size
                + ", downloadUrl:" + response.data.bizResult.downloadUrl + " " + getLogMsg());

        // A mismatch with the local MD5 is only logged; the server MD5 is stored anyway and is
        // what the large-file task verifies against.
        if (response.data.bizResult.md5 != null && !response.data.bizResult.md5.equals(calraDexFile.getMd5())) {
            CalraDexLogger.e(TAG, "getFileInfo bizResult.md5:" + response.data.bizResult.md5 + " not equals " + calraDexFile.getMd5());
        }

        calraDexFile.setServerMd5(response.data.bizResult.md5);
        // The slice rule id must be set before runRealDownloadTask, which passes it to the
        // small-file test. A missing id falls back to the last rule for this module and data type,
        // and the task fails if none exists.
        if (TextUtils.isEmpty(calraDexFile.getSliceRuleId())) {
            String sliceRuleId = CloudSliceRuleController.getLastSliceRuleId(calraDexFile.getModule(), cloudDataType);
            if (TextUtils.isEmpty(sliceRuleId)) {
                CalraDexLogger.e(TAG, "run getLastSliceRuleId failed,  " + getLogMsg());
                onFinishUpdateStatus(AldaTorError.GET_LAST_SLICE_RULE_FAIL, calraDexFile, calraDexTransferListener, cloudDataType);
                return;
            }
            calraDexFile.setSliceRuleId(sliceRuleId);
            CalraDexLogger.i(TAG, "run lastSliceRuleId:" + sliceRuleId + " result:"
                    + getCloudDataBase().getCloudDataStore().updateSliceRuleId(sliceRuleId, calraDexFile));
        }

        if (checkStop("run ready download but real stop ")) {
            return;
        }

        long availableStorage = CloudDownloadCacheUtil.availableStorage();
        // Equality counts as too little space: with 100 bytes free and a minimum of 100 the
        // download fails with both numbers in the message.
        if (availableStorage <= ContextProvider.getConfig().getMinAvailableLocalSpace()) {
            AldaTorError error = AldaTorError.createByFormat(
                    AldaTorError.DOWNLOAD_NOT_LOCAL_SPACE,
                    String.valueOf(availableStorage),
                    String.valueOf(ContextProvider.getConfig().getMinAvailableLocalSpace()));
            CalraDexLogger.e(TAG, "download fail no local space " + error.getErrorMsg() + " " + getLogMsg());
            onFinishUpdateStatus(error, calraDexFile, calraDexTransferListener, cloudDataType);
            return;
        }

        runRealDownloadTask();
    }

    @Override
    public void stop(int stopType, int limitErrorCode) {
        // Reports the stop right away, even while run() is blocked on the network. run()'s later
        // checks then see stopReported already set and just return.
        transferContext.stop(stopType, limitErrorCode);
        checkStop("download stop");
    }
}
