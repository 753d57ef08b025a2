/*
 * Downloads a large file in slices, resuming from slice records left by earlier runs. run() gets a
 * cache file, stores its URI and drops old slice records when the cache file is new. It then
 * submits every slice not yet marked SUCCESS to a bounded executor and waits for all of them. Next
 * it checks the cache file's MD5 against the server MD5, deletes the slice records and reports
 * success. The shared TransferContext is checked between phases. Each failure or stop ends in
 * onFinish, which writes the error onto the file and calls the listener; the phase methods then
 * return false so no later phase runs.
 */
package com.heytap.cloudkit.libsync.io.transfer.download;

import android.net.Uri;
import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.bean.io.CloudSliceStatus;
import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.helper.CloudOifaceBindHelper;
import com.heytap.cloudkit.libsync.io.CalraDexConfig;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.file.CloudFileIOUtil;
import com.heytap.cloudkit.libsync.io.net.LimitFileProgressHelper;
import com.heytap.cloudkit.libsync.io.slicerule.CloudSliceHelper;
import com.heytap.cloudkit.libsync.io.slicerule.CloudSliceRuleController;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOTransferListener;
import com.heytap.cloudkit.libsync.io.transfer.ICloudIOTransferTask;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudSliceFileListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudSliceFileResult;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import app.calradex.dao.CloudSliceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import executor.BackgroundExecutor;

class CloudLargerFileDownloadTask implements ICloudIOTransferTask {
    private static final String TAG = "CloudLargerFileDownloadTask";

    private final TransferContext transferContext;
    private final CalraDexFile calraDexFile;
    private final CloudIOTransferListener calraDexTransferListener;
    private final CloudDataType cloudDataType;
    /**
     * Set at the start of run() and used only to log the total download cost.
     */
    private long startDownloadTs;
    /**
     * One pool per task instance, sized by the configured maximum parallel slice count, so at most
     * that many slices download at once.
     */
    private final ExecutorService executorService;
    /**
     * Combines per-slice progress and the already-finished bytes into file-level progress for the
     * listener.
     */
    private final LimitFileProgressHelper limitFileProgressHelper = new LimitFileProgressHelper(TAG);

    public CloudLargerFileDownloadTask(TransferContext transferContext, CalraDexFile calraDexFile, CloudDataType cloudDataType, CloudIOTransferListener calraDexTransferListener) {
        this.transferContext = transferContext;
        this.calraDexFile = calraDexFile;
        this.calraDexTransferListener = calraDexTransferListener;
        this.cloudDataType = cloudDataType;
        this.executorService = BackgroundExecutor.createExecutor(CalraDexConfig.getMaxParallelSliceCount());
    }

    /**
     * Unlike the outer task this has no once-guard: every call that sees the stop calls onFinish
     * with the stop error. The wrapping listener in the outer task keeps that from being reported
     * twice.
     */
    private boolean checkStop(String from) {
        if (transferContext.isStop()) {
            CalraDexLogger.i(TAG, "download big file stop success by " + from + getLogMsg());
            onFinish(CalraDexDownloadTask.getDownloadStopError(calraDexFile, transferContext.getStopType(),
                    transferContext.getLimitErrorCode()));
            return true;
        }
        return false;
    }

    /**
     * Returns true only when every submitted slice finished without error; on false the failure or
     * stop has already been passed to onFinish.
     */
    private boolean downloadSlices() {
        if (checkStop("download big file downloadSlices1 checkStop ")) {
            return false;
        }

        long fileSize = calraDexFile.getFileSize();
        long sliceSize = CloudSliceRuleController.getSliceSize(calraDexFile.getSliceRuleId(), fileSize);
        // A non-positive slice size cannot be cut into slices, so the download fails here before
        // any slice records are touched.
        if (sliceSize <= 0) {
            CalraDexLogger.e(TAG, "download big file downloadSlices get slice size fail " + getLogMsg());
            onFinish(AldaTorError.DOWNLOAD_BIG_FILE_GET_SIZE_FAIL);
            return false;
        }

        // reset fail slice result for resume slice file download
        int resetFailSliceResultCount = getCloudDataBase().getSliceFileDao().resetSliceStatus(CloudSliceStatus.INIT.getStatus(), 0, "", calraDexFile.getId(), CloudSliceStatus.FAIL.getStatus());
        int sliceCount = CloudSliceRuleController.getSliceCount(fileSize, sliceSize);

        // Each entry carries its own status, so slices marked SUCCESS in an earlier run are
        // skipped and failed ones, just reset to INIT, are resubmitted.
        List<CloudSliceFile> allCloudSliceFileList = CloudSliceHelper.getAllCloudSliceFileList(fileSize, sliceSize, sliceCount, calraDexFile, cloudDataType);
        CalraDexLogger.i(TAG, "download big file downloadSlices calraDexFileId:" + calraDexFile.getId()
                + " db.allCloudSliceFileList.size: " + allCloudSliceFileList.size()
                + " sliceCount:" + sliceCount
                + " resetFailSliceResultCount:" + resetFailSliceResultCount
        );
        ArrayList<Future<CloudSliceFileResult>> futureList = new ArrayList<>();
        List<Integer> resumeSliceIndexList = new ArrayList<>();
        List<Integer> successSliceIndexList = new ArrayList<>();
        long byteSuccessCount = 0;

        for (int index = 0; index < allCloudSliceFileList.size(); index++) {
            CloudSliceFile ss = allCloudSliceFileList.get(index);
            // Example: three 4 MB slices with only index 0 marked SUCCESS give byteSuccessCount 4
            // MB, successSliceIndexList [0] and resumeSliceIndexList [1, 2].
            if (ss.getStatus() != CloudSliceStatus.SUCCESS.getStatus()) {
                resumeSliceIndexList.add(index);
                CloudSliceFileDownloadTask task = new CloudSliceFileDownloadTask(transferContext, ss, calraDexFile,
                        cloudDataType, new CloudSliceFileListener() {
                    // Left empty because slice results are collected from the futures in
                    // waitCloudSliceDownloadTaskResult.
                    @Override
                    public void onFinish(CalraDexFile calraDexFile, CloudSliceFile cloudSliceFile, AldaTorError error) {
                    }

                    @Override
                    public void onProgress(CalraDexFile calraDexFile, CloudSliceFile cloudSliceFile, long totalSize, long process) {
                        limitFileProgressHelper.onLargeFileTotalProcess(calraDexFile, cloudDataType, totalSize, calraDexTransferListener);
                    }
                });
                Future<CloudSliceFileResult> future = BackgroundExecutor.submit(this.executorService, CloudOifaceBindHelper.isOifaceBind(calraDexFile), task);
                futureList.add(future);
            } else {
                byteSuccessCount += ss.getSize();
                successSliceIndexList.add(index);
            }
        }
        CalraDexLogger.i(TAG, "download big file downloadSlices alreadySuccessSliceCount:" + successSliceIndexList.size()
                + ", resumeSliceCount:" + resumeSliceIndexList.size()
                + ", byteSuccessCount:" + byteSuccessCount
                + ",successSliceIndexList:" + successSliceIndexList
                + ", resumeSliceIndexList:" + resumeSliceIndexList
                + getLogMsg());
        // Reports the bytes of already-finished slices only after all pending slices have been
        // submitted, so slice tasks may already be reporting progress.
        limitFileProgressHelper.resumePreProgress(calraDexFile, cloudDataType, byteSuccessCount, calraDexTransferListener);
        return waitCloudSliceDownloadTaskResult(futureList);
    }

    private void downloadSuccess() {
        if (checkStop("download big file downloadSuccess checkStop")) {
            return;
        }

        // Slice records are removed only after the MD5 check has passed.
        int deleteResultCount = getCloudDataBase().getSliceFileDao().deleteByFileId(calraDexFile.getId());
        long downloadCost = System.currentTimeMillis() - startDownloadTs;

        CalraDexLogger.i(TAG, "download big file and save success downloadCost:" + downloadCost
                + ", deleteSliceResultCount:" + deleteResultCount
                + getLogMsg());
        onFinish(AldaTorError.NO_ERROR);
    }

    private CloudDataBase getCloudDataBase() {
        return CloudDataBase.getInstanceForType(cloudDataType);
    }

    private String getLogMsg() {
        return " fileTaskId:" + calraDexFile.getId() + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
    }

    /**
     * The sub error code comes from the file; on stop paths getDownloadStopError has just set it
     * to the limit error code, otherwise it is whatever the file already held.
     */
    private void onFinish(AldaTorError error) {
        calraDexFile.setErrorCode(error.getInnerErrorCode());
        calraDexFile.setErrorMsg(error.getErrorMsg());
        calraDexTransferListener.onFinish(calraDexFile,
                cloudDataType,
                AldaTorError.create(error, calraDexFile.getSubErrorCode()));
    }

    /**
     * Returns true without hashing when the server MD5 is empty. A failed hash leaves an empty
     * string, which is reported as DOWNLOAD_BIG_FILE_GET_MD5_NULL.
     */
    private boolean validDownloadFileMd5() {
        if (checkStop("download big file validDownloadFileMd5 checkStop ")) {
            return false;
        }

        if (TextUtils.isEmpty(calraDexFile.getServerMd5())) {
            CalraDexLogger.i(TAG, "download big file serverMd5 is empty no need validDownloadFileMd5, " + getLogMsg());
            return true;
        }

        String calculateFileMd5 = "";
        try {
            long calculateMD5StartTime = System.currentTimeMillis();
            Uri fileUri = Uri.parse(calraDexFile.getCacheUri());
            CalraDexLogger.d(TAG, "download big file calculateMd5 start " + fileUri);
            calculateFileMd5 = CloudFileIOUtil.getMd5(transferContext.getContext(), fileUri);

            CalraDexLogger.i(TAG, "download big file calculateMd5 " + calculateFileMd5
                    + " cost:" + (System.currentTimeMillis() - calculateMD5StartTime)
                    + getLogMsg());
        } catch (Exception e) {
            CalraDexLogger.e(TAG, "download big file calculateMd5 getMd5 exception " + e.getMessage());
            calculateFileMd5 = "";
        }

        // Hashing a large file can take a while, so a stop that arrived meanwhile wins over the
        // MD5 result.
        if (checkStop("download big file validDownloadFileMd5 checkStop ")) {
            return false;
        }

        if (TextUtils.isEmpty(calculateFileMd5)) {
            CalraDexLogger.e(TAG, "download big file calculateFileMd5 is null, " + getLogMsg());
            onFinish(AldaTorError.DOWNLOAD_BIG_FILE_GET_MD5_NULL);
            return false;
        }

        // Plain case-sensitive string comparison of the two MD5 values.
        boolean validMD5Success = calculateFileMd5.equals(calraDexFile.getServerMd5());
        if (!validMD5Success) {
            CalraDexLogger.e(TAG, "download big file md5 not match server, calculateFileMd5:"
                    + calculateFileMd5 + ", ServerMd5:"
                    + calraDexFile.getServerMd5()
                    + getLogMsg());
            onFinish(AldaTorError.DOWNLOAD_BIG_FILE_NOT_MATCH_MD5);
        }
        return validMD5Success;
    }

    /**
     * Waits on every future in submission order, even after one fails, so all slice tasks have
     * ended before returning. Only the first error is kept, and an exception from get() becomes
     * DOWNLOAD_BIG_FILE_SLICE_FUTURE_FAIL.
     */
    private boolean waitCloudSliceDownloadTaskResult(ArrayList<Future<CloudSliceFileResult>> futureList) {
        CloudSliceFileResult errorResult = null;
        for (Future<CloudSliceFileResult> future : futureList) {
            try {
                CloudSliceFileResult result = future.get();
                if (result.getCloudSyncError().getInnerErrorCode() != AldaTorError.NO_ERROR.getInnerErrorCode() && errorResult == null) {
                    errorResult = result;
                }
            } catch (Exception e) {
                if (errorResult == null) {
                    errorResult = new CloudSliceFileResult(AldaTorError.DOWNLOAD_BIG_FILE_SLICE_FUTURE_FAIL);
                }
                CalraDexLogger.e(TAG, "download big file downloadSlices fail exception :" + e.getMessage() + getLogMsg());
            }
        }

        // A stop seen after all slices end takes precedence over any slice error.
        if (checkStop("download big file downloadSlices checkStop ")) {
            return false;
        }

        if (errorResult != null) {
            CalraDexLogger.e(TAG, "download big file downloadSlices fail " + getLogMsg());
            onFinish(errorResult.getCloudSyncError());
            return false;
        }

        return true;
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
        if (checkStop("download big file first checkStop ")) {
            return;
        }
        this.startDownloadTs = System.currentTimeMillis();
        GetDownloadCacheFileResult downloadResult = CloudDownloadCacheUtil.getDownloadCacheFile(this.transferContext.getContext(), this.calraDexFile);
        if (!downloadResult.isSuccess) {
            AldaTorError error = AldaTorError.DOWNLOAD_BIG_FILE_CACHE_DIR_FAIL;
            String msg = String.format(error.getErrorMsg(), downloadResult.errorMsg);
            CalraDexLogger.e(TAG, msg + getLogMsg());
            // A cache failure due to lack of space gets its own error; any other failure formats
            // the helper's message into the cache-dir error.
            onFinish(downloadResult.isNoSpace ? AldaTorError.DOWNLOAD_BIG_FILE_NO_LOCAL_SPACE : AldaTorError.createByFormat(error, msg));
            return;
        }

        CalraDexLogger.i(TAG, "download big file cache file: " + downloadResult.file + getLogMsg());
        // Stored as a file URI string, which validDownloadFileMd5 later parses to read the
        // downloaded bytes.
        calraDexFile.setCacheUri(downloadResult.file.toURI().toString());

        getCloudDataBase().getCloudDataStore().updateCacheUri(calraDexFile.getCacheUri(), calraDexFile);
        // A new cache file holds none of the earlier bytes, so old slice records are deleted and
        // no slice counts as already downloaded.
        if (!downloadResult.isContinue) {
            int deleteCount = getCloudDataBase().getSliceFileDao().deleteByFileId(calraDexFile.getId());
            CalraDexLogger.i(TAG, "download big file new cache file, delete preSliceCount:" + deleteCount
                    + getLogMsg());
        }

        // Each phase has already reported its own failure or stop before returning false, so run()
        // just returns.
        if (!downloadSlices()) {
            return;
        }

        if (!validDownloadFileMd5()) {
            return;
        }

        downloadSuccess();
    }

    @Override
    public void stop(int stopType, int limitErrorCode) {
        // Only marks the context; the stop is reported when the running code next calls checkStop.
        this.transferContext.stop(stopType, limitErrorCode);
    }
}
