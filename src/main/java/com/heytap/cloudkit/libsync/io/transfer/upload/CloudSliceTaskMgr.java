/*
 * Drives a windowed, parallel upload of a large file's slices, and as a future completes itself
 * with the overall result. executeSliceTask submits each INIT slice in a window that starts just
 * past the highest contiguously successful slice. Each submitted slice's finish callback re-enters
 * takNextSlices, which scans the window for running and failed slices and advances the
 * contiguous-success index. It then completes with the first failure, waits, or submits more
 * slices. Both entry points are synchronized on this object, so the shared index is read and
 * advanced under one lock while callbacks arrive from executor threads.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import com.heytap.cloudkit.libcommon.bean.io.CloudSliceStatus;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.helper.CloudOifaceBindHelper;
import com.heytap.cloudkit.libsync.io.CalraDexConfig;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.net.LimitFileProgressHelper;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOTransferListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudSliceFileListener;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudSliceFileResult;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

import executor.BackgroundExecutor;

import app.calradex.dao.CloudSliceFile;

/**
 * Results go through CompletableFuture.complete, so only the first success or failure reaches
 * waiters; later complete calls return false and change nothing.
 */
public class CloudSliceTaskMgr extends CompletableFuture<CloudSliceFileResult> {

    public static final String TAG = "CloudSliceTaskMgr";

    private final ThreadPoolExecutor executorService;
    /**
     * 连续成功包片的最大索引，
     */
    private int accumulatedSuccessMaxSliceIndex;
    /**
     * The windows and accumulatedSuccessMaxSliceIndex are 0-based positions in this list, while
     * each slice's own sliceNumber counts from 1.
     */
    private final List<CloudSliceFileUploadTask> cloudSliceFileUploadTasks;
    private final CalraDexFile calraDexFile;
    private final CloudDataType cloudDataType;
    private final LimitFileProgressHelper limitFileProgressHelper;
    private final CloudIOTransferListener calraDexTransferListener;

    /**
     * accumulatedSuccessMaxSliceIndex is the starting position, so slices up to it count as
     * already uploaded; -1 starts from slice 0, and with an empty list -1 already equals size - 1,
     * so the first executeSliceTask completes with success.
     */
    public CloudSliceTaskMgr(CalraDexFile calraDexFile, CloudDataType cloudDataType, ThreadPoolExecutor excutor
            , int accumulatedSuccessMaxSliceIndex, List<CloudSliceFileUploadTask> cloudSliceFileUploadTasks
            , LimitFileProgressHelper limitFileProgressHelper, CloudIOTransferListener calraDexTransferListener) {
        this.calraDexFile = calraDexFile;
        this.cloudDataType = cloudDataType;
        this.executorService = excutor;
        this.accumulatedSuccessMaxSliceIndex = accumulatedSuccessMaxSliceIndex;
        this.cloudSliceFileUploadTasks = cloudSliceFileUploadTasks;
        this.limitFileProgressHelper = limitFileProgressHelper;
        this.calraDexTransferListener = calraDexTransferListener;
    }

    /**
     * Used only for the failure log; -1 marks a result that carries no slice.
     */
    private int getFailSliceNumber(CloudSliceFileResult cloudSliceFileResult) {
        CloudSliceFile cloudSliceFile = cloudSliceFileResult.cloudSliceFile;
        return (cloudSliceFile == null ? -1 : cloudSliceFile.getSliceNumber());
    }

    private String getFileLogMsg() {
        return " CloudSliceTaskMgr" + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
    }


    /**
     * Expects a non-null slice; the index shown is sliceNumber - 1 because slice numbers start at
     * 1.
     */
    private String getFinishSliceLogInfo(CloudSliceFile cloudSliceFile) {
        return " finishSliceIndex:" + (cloudSliceFile.getSliceNumber() - 1) + " finishSliceNumber:" + cloudSliceFile.getSliceNumber()
                + ",finishSliceErrorCode:" + cloudSliceFile.getErrorCode();
    }

    /**
     * 获取大文件上传窗口大小
     */
    private int getWindowSize() {
        // Read on every scheduling step rather than cached in a field.
        return CalraDexConfig.getMaxParallelSliceCount();
    }

    /**
     * @param isAnySliceFailExistRunning 是否存在正在运行的分片
     * @param cloudSliceFileResult       已经运行失败的任务对应的任务结果
     * @param fileLogMsg                 日志描述
     * @return true 用于说明判断完成，不需要再接着往下面判断
     */
    private boolean isExistFailSlice(boolean isAnySliceFailExistRunning, CloudSliceFileResult cloudSliceFileResult, String fileLogMsg) {
        // A failure with nothing running in the window ends the whole upload with that slice's
        // result. A failure while others still run returns true without completing, so no new
        // slices are submitted, and a later finish callback comes back here to complete it.
        if (!isAnySliceFailExistRunning && cloudSliceFileResult != null) {
            CalraDexLogger.i(TAG, "takNextSlices complete fail failSliceNumber:" + getFailSliceNumber(cloudSliceFileResult) + fileLogMsg);
            complete(cloudSliceFileResult);
            return true;
        } else if (cloudSliceFileResult != null) {
            CalraDexLogger.i(TAG, "takNextSlices slice fail wait for other slice finish" + fileLogMsg);
            return true;
        }
        return false;
    }

    /**
     * 刷新 accumulatedSuccessMaxSliceIndex
     */
    private void refreshAccumulatedSuccessMaxSliceIndex() {
        // Walks forward and stops at the first slice that is not SUCCESS; e.g. with the index at
        // 2, slices 3 and 4 SUCCESS and 5 RUNNING, it ends at 4. It also stops if a slice's
        // sliceNumber - 1 is not exactly one past the current index, so the value only grows in
        // contiguous steps.
        for (int i = accumulatedSuccessMaxSliceIndex + 1; i < cloudSliceFileUploadTasks.size(); i++) {
            CloudSliceFileUploadTask cloudSliceFileUploadTask = cloudSliceFileUploadTasks.get(i);
            CloudSliceFile cloudSliceFile = cloudSliceFileUploadTask.getCloudSliceFile();
            CalraDexLogger.d(TAG, "refreshAccumulatedSuccessMaxSliceIndex sliceIndex:" + i + ", sliceStatus:"
                    + cloudSliceFileUploadTask.getSliceStatus() + ", accumulatedSuccessMaxSliceIndex:" + accumulatedSuccessMaxSliceIndex + getFileLogMsg());
            if (cloudSliceFileUploadTask.getSliceStatus() == CloudSliceStatus.SUCCESS.getStatus()) {
                int currentSliceIndex = cloudSliceFile.getSliceNumber() - 1;
                if (currentSliceIndex - accumulatedSuccessMaxSliceIndex != 1) {
                    return;
                }
                accumulatedSuccessMaxSliceIndex = currentSliceIndex;
            } else {
                return;
            }
        }
    }

    /**
     * 获取下一个可执行的任务
     */
    private synchronized void takNextSlices(CloudSliceFile cloudSliceFile) {
        String fileLogMsg = getFinishSliceLogInfo(cloudSliceFile) + getFileLogMsg();

        // This test runs before the refresh below, so the usual success completion for the final
        // slice happens in executeSliceTask after the index has been refreshed.
        if (accumulatedSuccessMaxSliceIndex == cloudSliceFileUploadTasks.size() - 1) {
            CalraDexLogger.i(TAG, "takNextSlices complete success " + fileLogMsg);
            this.complete(new CloudSliceFileResult(AldaTorError.NO_ERROR));
            return;
        }

        //窗口大小
        int windowSize = getWindowSize();
        int startIndex = accumulatedSuccessMaxSliceIndex + 1;
        // Here the end is start + windowSize inclusive, one slice wider than in executeSliceTask;
        // e.g. index 4, window 3 and 10 slices scans [5,8], while executeSliceTask submits [5,7].
        int endIndex = startIndex + windowSize;
        if (endIndex >= cloudSliceFileUploadTasks.size()) {
            endIndex = cloudSliceFileUploadTasks.size() - 1;
        }
        CalraDexLogger.i(TAG, "takNextSlices find fail slice in [" + (startIndex) + ","
                + (endIndex) + "]" + " sliceCount:" + cloudSliceFileUploadTasks.size()
                + " current accumulatedSuccessMaxSliceIndex:" + accumulatedSuccessMaxSliceIndex + ",windowSize:" + windowSize + fileLogMsg);

        CloudSliceFileResult cloudSliceFileResult = null;
        boolean isAnySliceFailExistRunning = false;

        //遍历窗口内的分片，获取任务运行情况，如果存在执行失败的分片则记录第一个失败任务的结果，如果存在运行中的分片则记为存在运行中的分片
        for (int index = startIndex; index <= endIndex; index++) {
            CloudSliceFileUploadTask cloudSliceFileUploadTask = cloudSliceFileUploadTasks.get(index);
            int sliceStatus = cloudSliceFileUploadTask.getSliceStatus();
            if (sliceStatus == CloudSliceStatus.RUNNING.getStatus()) {
                isAnySliceFailExistRunning = true;
            }
            if (sliceStatus == CloudSliceStatus.FAIL.getStatus() && cloudSliceFileResult == null) {
                cloudSliceFileResult = cloudSliceFileUploadTask.getCloudSliceFileResult();
            }
        }

        long begin = System.currentTimeMillis();
        // The scan above used the old start; refreshing afterwards is what lets the
        // executeSliceTask call below move the window past newly finished slices.
        refreshAccumulatedSuccessMaxSliceIndex();
        CalraDexLogger.i(TAG, "takNextSlices refresh accumulatedSuccessMaxSliceIndex:" + accumulatedSuccessMaxSliceIndex
                + ",cost:" + (System.currentTimeMillis() - begin) + ", hasRunningSlice:"
                + isAnySliceFailExistRunning + ", isFail:" + (cloudSliceFileResult != null) + fileLogMsg);
        //Tip: 需要检测是否存在失败的任务，或者正在执行中的分片才可继续执行,否则需要等待所有的任务执行完毕后，再决定是完成执行还是失败
        if (isExistFailSlice(isAnySliceFailExistRunning, cloudSliceFileResult, fileLogMsg)) {
            return;
        }

        executeSliceTask();
    }

    public synchronized void executeSliceTask() {
        // Done when the contiguous-success index reaches the last position; e.g. 10 slices
        // complete at index 9.
        if (accumulatedSuccessMaxSliceIndex == cloudSliceFileUploadTasks.size() - 1) {
            CalraDexLogger.i(TAG, "executeSliceTask complete success " + getFileLogMsg());
            this.complete(new CloudSliceFileResult(AldaTorError.NO_ERROR));
            return;
        }

        //窗口大小
        int windowSize = getWindowSize();
        int startIndex = accumulatedSuccessMaxSliceIndex + 1;
        // The window holds windowSize positions; e.g. index 4, window 3 and 10 slices gives [5,7],
        // while index 8 gives an end of 9 + 2 = 11, clamped to 9.
        int endIndex = startIndex + windowSize - 1;
        if (endIndex >= cloudSliceFileUploadTasks.size()) {
            endIndex = cloudSliceFileUploadTasks.size() - 1;
        }
        CalraDexLogger.i(TAG, "executeSliceTask find sliceIndex to run in [" + (startIndex) + ","
                + (endIndex) + "]" + " sliceCount:" + cloudSliceFileUploadTasks.size()
                + " accumulatedSuccessMaxSliceIndex:" + accumulatedSuccessMaxSliceIndex
                + ", windowSize:" + windowSize + getFileLogMsg());

        //遍历窗口内的分片，提交尚未开始的分片任务
        for (int index = startIndex; index <= endIndex; index++) {
            CloudSliceFileUploadTask cloudSliceFileUploadTask = cloudSliceFileUploadTasks.get(index);
            CloudSliceFile cloudSliceFile = cloudSliceFileUploadTask.getCloudSliceFile();
            //正在执行或者已经执行成功的切片不在递归执行
            if (cloudSliceFileUploadTask.getSliceStatus() == CloudSliceStatus.INIT.getStatus()) {
                // The listener is attached before submission, so the callback that re-enters
                // takNextSlices is in place before the slice can finish.
                cloudSliceFileUploadTask.setCloudSliceFileListener(new CloudSliceFileListener() {
                    @Override
                    public void onFinish(CalraDexFile calraDexFile, CloudSliceFile cloudSliceFile, AldaTorError cloudError) {
                        // takNextSlices is synchronized, so this waits for any scheduling step
                        // already holding this object's lock.
                        takNextSlices(cloudSliceFile);
                    }

                    @Override
                    public void onProgress(CalraDexFile calraDexFile, CloudSliceFile cloudSliceFile, long currentSize, long totalSize) {
                        limitFileProgressHelper.onLargeFileTotalProcess(calraDexFile, cloudDataType, currentSize, calraDexTransferListener);
                    }
                });
                // Called under this object's lock before submission; its result is only logged,
                // and the task is submitted either way.
                boolean isSetRunningSuccess = cloudSliceFileUploadTask.setRunning();
                CalraDexLogger.i(TAG, "executeSliceTask running setRunningResult:" + isSetRunningSuccess + " sliceIndex:" + index + " "
                        + cloudSliceFile.getSliceFileName() + " " + getFileLogMsg());
                // The per-file bind check decides the flag handed to TaskRunnable along with the
                // task.
                boolean shouldCallBack = CloudOifaceBindHelper.isOifaceBind(calraDexFile);
                executorService.submit(new BackgroundExecutor.TaskRunnable(shouldCallBack, cloudSliceFileUploadTask));
            }
        }
    }

}
