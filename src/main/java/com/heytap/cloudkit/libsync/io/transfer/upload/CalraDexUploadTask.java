/*
 * Runs one file upload from start to finish. run() first checks for a stop and notifies the
 * listener. It then confirms the source URI exists, releasing space and deleting DB rows when it
 * does not, records the file size and calls the prepare step. If the file has no slice rule id,
 * run() fills one in, then hands off to a small-file or larger-file task chosen by the slice rule.
 * The sub-task reports back through a wrapping listener that either re-runs the whole upload for
 * certain server sub error codes or passes the final result to onFinishUpdateStatus. A
 * TransferContext shared with stop() and the sub-task carries the stop and fail state, and
 * stopReported makes sure a stop is reported only once.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import aldator.log.AldaTorLog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import com.heytap.cloudkit.libcommon.bean.io.CloudSliceStatus;
import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.file.CloudFileIOUtil;
import com.heytap.cloudkit.libsync.io.slicerule.CloudSliceRuleController;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOBaseTask;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOTransferListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

public class CalraDexUploadTask extends CloudIOBaseTask {

    private static final String TAG = "CalraDexUploadTask";

    private final CalraDexFile calraDexFile;

    private final CloudIOTransferListener calraDexTransferListener;

    private final TransferContext transferContext;

    private final CloudDataType cloudDataType;

    /**
     * Set by the first checkStop call that sees a stop. This way stop(), run() and the sub-task's
     * onFinish, possibly on different threads, report the stop finish only once; later calls still
     * return true but stay silent.
     */
    private final AtomicBoolean stopReported = new AtomicBoolean(false);

    /**
     * Each counter allows one whole-upload retry for its server sub error code. doRetryUploadError
     * decrements it, so a second occurrence of the same code finishes normally. doRetryUpload does
     * not reset these counters, so the limit holds across re-runs.
     */
    private int maxTry9532Count = 1;
    private int maxTry9539Count = 1;
    private int maxTry9405Count = 1;

    public CalraDexUploadTask(Context context, CalraDexFile calraDexFile, CloudDataType cloudDataType, CloudIOTransferListener calraDexTransferListener) {
        this.calraDexFile = calraDexFile;
        this.cloudDataType = cloudDataType;
        this.calraDexTransferListener = calraDexTransferListener;
        // A new context per task; it is passed to the sub-task and reset before a retry.
        this.transferContext = new TransferContext(context);
    }

    @Override
    public CloudDataType getCloudDataType() {
        return cloudDataType;
    }

    @Override
    public CalraDexFile getCalraDexFile() {
        return calraDexFile;
    }

    /**
     * Returns true whenever the context is stopped, whether or not this call did the reporting, so
     * callers can simply return. Only the call that wins compareAndSet logs and finishes with the
     * stop error; `from` names the call site for the log.
     */
    private boolean checkStop(String from) {
        if (transferContext.isStop()) {
            if (!stopReported.compareAndSet(false, true)) {
                return true;
            }
            AldaTorLog.info(TAG, "upload checkStop stop success call finish stopType:"
                    + transferContext.getStopType() + ", limitErrorCode" + transferContext.getLimitErrorCode()
                    + ", from:" + from + getLogMsg());
            onFinishUpdateStatus(getUploadStopError(calraDexFile, transferContext.getStopType(), transferContext.getLimitErrorCode()),
                    calraDexFile, calraDexTransferListener, cloudDataType);
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        // Checked before onStart, so a task stopped while queued finishes without ever reporting a
        // start.
        if (checkStop("run upload first stop ")) {
            return;
        }
        CalraDexLogger.i(TAG, "run start " + getLogMsg());
        calraDexTransferListener.onStart(calraDexFile, cloudDataType);
        CloudDataBase cloudDataBase = CloudDataBase.getInstanceForType(cloudDataType);
        // May be null when the file has no DB record yet; isExist and insertOrUpdateTask receive
        // it either way.
        CalraDexFile dbCalraDexFileForUpload = cloudDataBase.getCloudDataStore().queryCalraDexFile(calraDexFile);
        Uri sourceFileUri = Uri.parse(calraDexFile.getFileUri());
        // When the source is missing, isExist has already released server space and deleted the
        // rows if a record existed.
        if (!isExist(dbCalraDexFileForUpload, sourceFileUri)) {
            CalraDexLogger.e(TAG, "run not exist failed " + getLogMsg());
            onFinishUpdateStatus(AldaTorError.UPLOAD_NOT_FIND_LOCAL_FILE, calraDexFile, calraDexTransferListener, cloudDataType);
            return;
        }
        // The task row is written only after the file is known to exist.
        insertOrUpdateTask(calraDexFile, dbCalraDexFileForUpload, cloudDataType);
        long fileSize = CloudFileIOUtil.readFileSize(transferContext.getContext(), sourceFileUri);
        // A size of zero or a negative size ends the task with READ_FILE_SIZE, so empty files are
        // never sent.
        if (fileSize <= 0) {
            CalraDexLogger.e(TAG, "run readFileSize failed size:" + fileSize + getLogMsg());
            onFinishUpdateStatus(AldaTorError.READ_FILE_SIZE, calraDexFile, calraDexTransferListener, cloudDataType);
            return;
        }
        if (checkStop("run upload real stop ")) {
            return;
        }
        // The size is kept in memory and in the database before prepare, which receives this
        // calraDexFile.
        calraDexFile.setFileSize(fileSize);
        CalraDexLogger.i(TAG, "run get size success " + fileSize + " dbResult:" +
                cloudDataBase.getCloudDataStore().updateFileSize(fileSize, calraDexFile) + getLogMsg());
        PrepareUploadResult prepareInfo = PrepareUploadController.doProcess(calraDexFile, cloudDataType);
        // Both a failed prepare and a file the server already has end the task here, with the
        // error that prepare returned.
        if (!prepareInfo.isSuccess() || prepareInfo.isExist()) {
            onFinishUpdateStatus(prepareInfo.getCloudSyncError(), calraDexFile, calraDexTransferListener, cloudDataType);
            return;
        }
        // A file without a slice rule takes the module's last rule id. The id is saved in memory
        // and in the DB, and the task fails if none is available.
        if (TextUtils.isEmpty(calraDexFile.getSliceRuleId())) {
            String sliceRuleId = CloudSliceRuleController.getLastSliceRuleId(calraDexFile.getModule(), cloudDataType);
            if (TextUtils.isEmpty(sliceRuleId)) {
                CalraDexLogger.e(TAG, "run getLastSliceRuleId failed,  " + getLogMsg());
                onFinishUpdateStatus(AldaTorError.GET_LAST_SLICE_RULE_FAIL, calraDexFile, calraDexTransferListener, cloudDataType);
                return;
            }
            calraDexFile.setSliceRuleId(sliceRuleId);
            CalraDexLogger.i(TAG, "run lastSliceRuleId:" + sliceRuleId + " result:" +
                    cloudDataBase.getCloudDataStore().updateSliceRuleId(sliceRuleId, calraDexFile));
        }
        // Decided from the final rule id and the size set above, so both must be in place before
        // this line.
        boolean isSmallFile = CloudSliceRuleController.isSmallFile(calraDexFile.getSliceRuleId(), calraDexFile.getFileSize());
        CalraDexLogger.i(TAG, "run getSliceRuleId:" + calraDexFile.getSliceRuleId() + ", isSmallFile:" + isSmallFile + " " + getLogMsg());

        // Last stop check before hand-off; after this point, stops reach the task through the
        // wrapping listener's onFinish.
        if (checkStop("run ready upload but real stop ")) {
            return;
        }

        runRealUploadTask(isSmallFile);
    }

    @Override
    public void stop(int stopType, int limitErrorCode) {
        // Marks the shared context stopped, then tries to report at once; stopReported keeps a
        // concurrent run() or onFinish from reporting the stop a second time.
        transferContext.stop(stopType, limitErrorCode);
        checkStop("upload stop");
    }

    /**
     * stopType 2 maps to STOP_UPLOAD_LIMIT and every other value to STOP_UPLOAD_MANUAL. The error
     * is also written onto calraDexFile, and limitErrorCode becomes its sub code.
     */
    public static AldaTorError getUploadStopError(CalraDexFile calraDexFile, int stopType, int limitErrorCode) {
        // For example, stopType 2 with limitErrorCode 7 gives STOP_UPLOAD_LIMIT with sub code 7,
        // and stopType 1 gives STOP_UPLOAD_MANUAL with the given code.
        AldaTorError aldaTorError;
        if (stopType == 2) {
            aldaTorError = AldaTorError.STOP_UPLOAD_LIMIT;
        } else {
            aldaTorError = AldaTorError.STOP_UPLOAD_MANUAL;
        }
        calraDexFile.setErrorCode(aldaTorError.getInnerErrorCode());
        calraDexFile.setErrorMsg(aldaTorError.getErrorMsg());
        calraDexFile.setSubErrorCode(limitErrorCode);
        return AldaTorError.create(aldaTorError, limitErrorCode);
    }

    /**
     * Returns true when the URI resolves. Otherwise, if a DB record exists, it frees that record's
     * server space by module and spaceId and deletes the record and its slices before returning
     * false.
     */
    private boolean isExist(CalraDexFile calraDexFileForUpload, Uri sourceFileUri) {
        if (!CloudFileIOUtil.isExist(transferContext.getContext(), sourceFileUri)) {
            if (calraDexFileForUpload != null) {
                boolean releaseSpace = CloudSpaceController.releaseSpace(calraDexFileForUpload.getModule(), cloudDataType, calraDexFileForUpload.getSpaceId());
                CalraDexLogger.i(TAG, "run not exist releaseSpace " + calraDexFileForUpload.getSpaceId() + ", result:" + releaseSpace + getLogMsg());
                deleteDbRecord(calraDexFileForUpload);
            }
            return false;
        }
        return true;
    }

    /**
     * Deletes the file row, then every slice row whose task id equals the file's id.
     */
    private void deleteDbRecord(CalraDexFile calraDexFile) {
        boolean calraDexFileDeleteResult = getCloudDataBase().getCloudDataStore().deleteCalraDexFile(calraDexFile);
        CalraDexLogger.i(TAG, "deleteDbRecord calraDexFileDeleteResult:" + calraDexFileDeleteResult + getLogMsg());
        int deleteSliceCount = getCloudDataBase().getCloudSliceDao().deleteByTaskId(calraDexFile.getId());
        CalraDexLogger.i(TAG, "deleteDbRecord taskId:" + calraDexFile.getId() + ", deleteSliceCount:" + deleteSliceCount + getLogMsg());
    }

    /**
     * Runs the chosen sub-task synchronously on this thread. The sub-task shares transferContext
     * and calraDexFile, and its onFinish passes through the wrapper below.
     */
    private void runRealUploadTask(boolean isSmallFile) {
        CloudIOBaseTask calraDexBaseTask;
        if (isSmallFile) {
            calraDexBaseTask = new CloudSmallFileUploadTask(transferContext, calraDexFile, cloudDataType, createUploadFileTransferListener(calraDexTransferListener));
        } else {
            calraDexBaseTask = new CloudLargerFileUploadTask(transferContext, calraDexFile, cloudDataType, createUploadFileTransferListener(calraDexTransferListener));
        }
        calraDexBaseTask.run();
    }

    /**
     * Every callback is passed straight to the caller's listener except onFinish, which adds stop
     * handling and retries.
     */
    private CloudIOTransferListener createUploadFileTransferListener(CloudIOTransferListener calraDexTransferListener) {
        return new CloudIOTransferListener() {
            @Override
            public void onStart(CalraDexFile calraDexFile, CloudDataType cloudDataType) {
                calraDexTransferListener.onStart(calraDexFile, cloudDataType);
            }

            @Override
            public void onFinish(CalraDexFile calraDexFileUpload, CloudDataType cloudDataType, AldaTorError cloudSyncError) {
                // The stop check comes first, so a stopped upload reports the stop error rather
                // than the sub-task's error, and it is never retried.
                if(checkStop("onFinish upload stop ")) {
                    return;
                }
                if (doRetryUploadError(cloudSyncError)) {
                    return;
                }
                onFinishUpdateStatus(cloudSyncError, calraDexFileUpload, calraDexTransferListener, cloudDataType);
            }

            @Override
            public void onProcess(CalraDexFile calraDexFileUpload, CloudDataType cloudDataType, long callCount, long totalCount) {
                calraDexTransferListener.onProcess(calraDexFileUpload, cloudDataType, callCount, totalCount);
            }

            @Override
            public void onProcessLimitCall(CalraDexFile calraDexFile, CloudDataType cloudDataType, long current, long total) {
                calraDexTransferListener.onProcessLimitCall(calraDexFile, cloudDataType, current, total);
            }

            @Override
            public void onResumeProgress(long current, CalraDexFile calraDexFile, CloudDataType cloudDataType) {
                calraDexTransferListener.onResumeProgress(current, calraDexFile, cloudDataType);
            }
        };
    }

    /**
     * Checks the sub server error code against each listed code in turn. For example, a first 9532
     * drops its counter from 1 to 0, re-runs the upload and returns true; a second 9532 returns
     * false and the task finishes with that error. Different codes each have their own budget.
     */
    private boolean doRetryUploadError(AldaTorError error) {
        if (error.getSubServerErrorCode() == 9532
                && maxTry9532Count > 0) {
            AldaTorLog.error(TAG, "doRetryUploadError 9532 try upload doRetryUpload " + getLogMsg());
            maxTry9532Count--;
            doRetryUpload();
            return true;
        }
        if (error.getSubServerErrorCode() == 9539
                && maxTry9539Count > 0) {
            AldaTorLog.error(TAG, "doRetryUploadError 9539 try upload doRetryUpload " + getLogMsg());
            maxTry9539Count--;
            doRetryUpload();
            return true;
        }
        if (error.getSubServerErrorCode() == 9405
                && maxTry9405Count > 0) {
            AldaTorLog.error(TAG, "doRetryUploadError 9405 try upload doRetryUpload " + getLogMsg());
            maxTry9405Count--;
            doRetryUpload();
            return true;
        }
        return false;
    }

    /**
     * Clears the server-assigned init fields in memory and in the DB, and returns every slice of
     * this task to INIT status so the next prepare starts fresh. It then resets the shared context
     * and re-enters run() on the same thread, nested inside the sub-task's onFinish callback.
     */
    private void doRetryUpload() {
        calraDexFile.setSpaceId("");
        calraDexFile.setCloudId("");
        calraDexFile.setCheckPayload("");
        calraDexFile.setIoUrl("");
        calraDexFile.setCompleteUrl("");
        // The DB update reads the cleared getters, so the stored values match the emptied
        // in-memory ones.
        boolean clearLocalInitInfo = getCloudDataBase().getCloudDataStore()
                .updateInitInfo(calraDexFile.getSpaceId(), calraDexFile.getCloudId(),
                        calraDexFile.getCheckPayload(), calraDexFile.getIoUrl(), calraDexFile.getCompleteUrl(), calraDexFile);
        // Resets the slices by task id, which is the file's id; the other two fields are set to 0
        // and an empty string.
        int resetSliceResultCount = getCloudDataBase().getCloudSliceDao().updateStatusByTaskId(CloudSliceStatus.INIT.getStatus(), 0, "", calraDexFile.getId());
        CalraDexLogger.i(TAG, "doRetryUpload clearLocalInitInfo result:" + clearLocalInitInfo
                + ", resetSliceResultCount:" + resetSliceResultCount + " " + getLogMsg());
        transferContext.reset();
        run();
    }

    /**
     * Looked up on every call from the data type rather than cached.
     */
    private CloudDataBase getCloudDataBase() {
        return CloudDataBase.getInstanceForType(cloudDataType);
    }

    private String getLogMsg() {
        return CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
    }

}
