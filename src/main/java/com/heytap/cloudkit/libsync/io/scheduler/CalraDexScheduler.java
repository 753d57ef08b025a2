/*
 * Schedules file upload and download transfers on a background executor, tracks each queued or
 * running transfer by file key, and stops or deletes transfers along with their stored file
 * records, slice records and download cache files. Every public method only submits work to
 * BackgroundExecutor and returns, and the matching *Impl method does the work off the caller's
 * thread. A transfer flows from transferFile to transferFileImpl (repeat check, then duplicate
 * check) to execute (build the task, enqueue it) and ends in onFinishCall, which notifies
 * listeners, drops the map entry and records the result. Stop and delete paths share
 * executingCalraDexFileTaskMap with that flow, and every delete except the expired-data cleanup
 * stops matching transfers before removing data. init must run before transfers and before
 * single-file or module deletes, since those read the context field it sets.
 */
package com.heytap.cloudkit.libsync.io.scheduler;

import android.annotation.SuppressLint;
import android.content.Context;

import com.heytap.aldator.libcommon.bean.io.CalraDexType;
import com.heytap.aldator.libcommon.db.CloudDataBase;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.helper.CloudOifaceBindHelper;
import com.heytap.cloudkit.libsync.io.CalraDexConfig;
import com.heytap.cloudkit.libsync.io.CalraDexFileListener;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.report.CalraDexTrack;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOTransferFactory;
import com.heytap.cloudkit.libsync.io.transfer.CloudReportTransferTaskListener;
import com.heytap.cloudkit.libsync.io.transfer.ICloudIOTransferTask;
import com.heytap.cloudkit.libsync.io.transfer.download.CloudDownloadCacheUtil;
import com.heytap.cloudkit.libsync.io.transfer.upload.CloudSpaceController;
import com.heytap.aldator.libsync.io.scheduler.CloudRepeatTransferInterceptor;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import executor.BackgroundExecutor;

import appcontext.ContextProvider;

/**
 * Reached only through getInstance; the private constructor keeps one scheduler, so every caller
 * shares one task map and one listener manager.
 */
public class CalraDexScheduler {

    private static final String TAG = "CalraDexScheduler";

    /**
     * Holder idiom: the instance is created when getInstance first touches this nested class, and
     * JVM class initialization makes that creation happen once even under concurrent first calls.
     */
    private static class CalraDexSchedulerHolder {
        /**
         * The lint suppression covers the singleton holding an Android Context in a static field
         * once init has run.
         */
        @SuppressLint("StaticFieldLeak")
        public static final CalraDexScheduler calraDexScheduler = new CalraDexScheduler();
    }

    private CalraDexScheduler() {
    }

    /**
     * Stays null until init assigns it. execute passes it to CloudIOTransferFactory.create, and
     * deleteImpl and both module deletes pass it to the cache utility, so those paths depend on
     * init having been called.
     */
    private Context context = null;
    /**
     * Holds callbacks per file and data type: transferFileImpl adds them, and progress from
     * execute's listener and the final result from onFinishCall go out through it.
     */
    private final CalraDexFileListenerMgr calraDexFileListenerMgr = new CalraDexFileListenerMgr();
    /**
     * Keyed by calraDexFile.getKey(cloudDataType). An entry is added only after a successful
     * enqueue and removed in onFinishCall. It therefore covers tasks still waiting in the queue as
     * well as running ones.
     */
    private final Map<String, BackgroundExecutor.TaskFuture<?>> executingCalraDexFileTaskMap = new ConcurrentHashMap<>();

    /**
     * The stop runs first and blocks in get on any matching task that had already left the queue,
     * so those transfers have ended before their records are deleted.
     */
    private void deleteAllImpl() {
        CalraDexLogger.i(TAG, "deleteAllImpl ");
        //先停止所有的传输任务
        stopAllImpl(1, 0);
        //删除所有的传输任务
        CloudDataType.forEach(this::deleteAllImpl);
    }

    private void deleteByDataTypeImpl(CloudDataType cloudDataType) {
        CalraDexLogger.i(TAG, "deleteByDataTypeImpl " + cloudDataType);
        //先停止所有的传输任务
        stopByDataTypeImpl(cloudDataType, 1, 0);
        //删除对应的数据库文件
        deleteAllImpl(cloudDataType);
    }

    /**
     * Stale-data cleanup with no stop step. Expired records are looked up only in the PRIVATE
     * database, while repeat-transfer records are pruned for both PUBLIC and PRIVATE at the end.
     */
    private void deleteExpireDataImpl() {
        int expiredDay = CalraDexConfig.getExpiredDay();
        long currentTimeMillis = System.currentTimeMillis();
        // Example: expiredDay 7 gives 86400 * 7 * 1000 = 604,800,000 ms, so any record older than
        // seven days before now counts as expired.
        long expiredTs = currentTimeMillis - 86400 * expiredDay * 1000L;
        //先删除私有数据库失效的数据
        CloudDataBase database = CloudDataBase.getInstanceForType(CloudDataType.PRIVATE);
        List<CalraDexFile> expiredCloudList = database.getCloudDataStore().queryExpiredFiles(expiredTs);

        CalraDexLogger.i(TAG, "deleteExpireDataImpl currentTs:" + currentTimeMillis
                + ",expiredDay:" + expiredDay + ", expiredTs:" + expiredTs + ", expiredCloudList.size:" + expiredCloudList.size());
        //删除记录
        for (CalraDexFile calraDexFile : expiredCloudList) {
            // Only download records have a local cache file to remove; upload records just lose
            // their file and slice rows.
            if (calraDexFile.getType() == CalraDexType.DOWNLOAD.getType()) {
                CloudDownloadCacheUtil.deleteDownloadCacheFile(ContextProvider.getContext(), calraDexFile);
            }
            // Each expired file is reported, then its file row and its slice rows (by file id) are
            // deleted; the delete result is only logged.
            CalraDexTrack.fileTimeExpire(calraDexFile);
            int result = database.getCloudDataStore().deleteFileRecord(calraDexFile);
            database.getIoFileDao().deleteSlicesByFileId(calraDexFile.getId());
            CalraDexLogger.w(TAG, "deleteExpireDataImpl expiredTask result:" + result + " "
                    + CalraDexLogger.getPrintLog(calraDexFile));
        }

        // Counted after the expired rows are gone. If the remaining count still reaches
        // getExpiredFileDbCount, every file row and slice row in the private database is wiped;
        // with a limit of 1000 and 1000 rows left, 1000 >= 1000 triggers the wipe.
        int fileCount = database.getCloudDataStore().countFiles();
        if (fileCount >= CalraDexConfig.getExpiredFileDbCount()) {
            CalraDexTrack.fileTaskCountExceed(fileCount);
            database.getCloudDataStore().deleteAllFiles();
            int sliceCount = database.getIoFileDao().deleteAllSlices();
            CalraDexLogger.w(TAG, "deleteExpireDataImpl fileCount:" + fileCount + ", sliceCount:"
                    + sliceCount);
        }

        // Runs even when the file wipe above did not, so slice rows are bounded by their own
        // limit, getExpiredSliceFileDbCount, independent of the file count.
        int sliceCount = database.getIoFileDao().countSlices();
        if (sliceCount >= CalraDexConfig.getExpiredSliceFileDbCount()) {
            CalraDexTrack.fileSliceRecordCountExceed(sliceCount);
            database.getIoFileDao().deleteAllSlices();
            CalraDexLogger.w(TAG, "deleteExpireDataImpl sliceCount:" + sliceCount);
        }

        // Sweeps cache files by age using the same now and expiredDay, separate from database
        // records; a positive count is reported and logged.
        int deleteDownloadCacheFileCount = CloudDownloadCacheUtil.deleteExpiredDownloadCacheFile(ContextProvider.getContext(),
                currentTimeMillis, expiredDay);
        if (deleteDownloadCacheFileCount > 0) {
            CalraDexTrack.fileDownloadFileCountExceed(deleteDownloadCacheFileCount);
            CalraDexLogger.w(TAG, "deleteExpireDataImpl deleteDownloadCacheFileCount:" + deleteDownloadCacheFileCount);
        }
        // Prunes stale entries kept by the repeat-transfer interceptor for both data types.
        CloudRepeatTransferInterceptor.removeExpiredRecord(CloudDataType.PUBLIC);
        CloudRepeatTransferInterceptor.removeExpiredRecord(CloudDataType.PRIVATE);
    }

    /**
     * Deletes one file: stops its transfer, waiting if it already runs, then removes the stored
     * record, its cache file and its slices.
     */
    private void deleteImpl(CalraDexFile calraDexFile, CloudDataType cloudDataType) {
        CalraDexLogger.i(TAG, "deleteImpl " + cloudDataType + " " + CalraDexLogger.getPrintLog(calraDexFile));
        //删除数据库内容
        CloudDataBase database = CloudDataBase.getInstanceForType(cloudDataType);

        //停止数据传输
        stopTransferFileImpl(1, calraDexFile, cloudDataType, 0);

        // From here on the stored record is used, including its id for the slice delete, instead
        // of the caller's object.
        CalraDexFile queryResultCalraDexFile =
                database.getCloudDataStore().queryExistFile(calraDexFile);
        if (queryResultCalraDexFile == null) {
            CalraDexLogger.e(TAG, "deleteImpl error, queryExistCalraDexFile fail " + CalraDexLogger.getPrintLog(calraDexFile));
            return;
        }

        // Unlike the expired-data path, cache deletion here is not limited to download records,
        // and it uses the context field set by init.
        CloudDownloadCacheUtil.deleteDownloadCacheFile(context, queryResultCalraDexFile);

        int result = database.getCloudDataStore().deleteFileRecord(queryResultCalraDexFile);
        CalraDexLogger.i(TAG, "deleteImpl deleteDbFile result:" + result + " " + CalraDexLogger.getPrintLog(queryResultCalraDexFile));

        int cloudSliceFileCount = database.getIoFileDao().deleteSlicesByFileId(queryResultCalraDexFile.getId());
        CalraDexLogger.i(TAG, "deleteImpl cloudSliceFileCount:" + cloudSliceFileCount);
    }

    /**
     * Module delete across all data types. The stop matches tasks by module alone, and
     * stopModuleImpl's releasable-file query runs before these rows are deleted.
     */
    private void deleteModuleImpl(String module) {
        CalraDexLogger.i(TAG, "deleteModuleImpl1 module:" + module);
        //先停止所有的传输任务
        stopModuleImpl(module, 1, 0);
        //删除对应的数据库文件
        CloudDataType.forEach(cloudDataType -> deleteModuleImpl(module, cloudDataType));
    }

    /**
     * Wipes one data type's file and slice rows. The cache call gets only a context, not
     * cloudDataType, so it is not limited to this type and runs once per type when called from
     * deleteAllImpl().
     */
    private void deleteAllImpl(CloudDataType cloudDataType) {
        CloudDataBase database = CloudDataBase.getInstanceForType(cloudDataType);
        int cloudFileResult = database.getCloudDataStore().deleteAllFiles();
        CalraDexLogger.i(TAG, "deleteAllImpl cloudFileResult:" + cloudFileResult + "," + cloudDataType);

        int cloudSliceFileResult = database.getIoFileDao().deleteAllSlices();
        CalraDexLogger.i(TAG, "deleteAllImpl cloudSliceFileResult:" + cloudSliceFileResult + "," + cloudDataType);

        CloudDownloadCacheUtil.deleteAllDownloadCacheFile(ContextProvider.getContext());
    }

    /**
     * Same as the module-only overload but narrowed to one module and zone, stopping through
     * stopModuleZoneImpl.
     */
    private void deleteModuleImpl(String module, String zone) {
        CalraDexLogger.i(TAG, "deleteModuleImpl1 module:" + module);
        //先停止所有的传输任务
        stopModuleZoneImpl(module, zone, 1, 0);
        //删除对应的数据库文件
        CloudDataType.forEach(cloudDataType -> deleteModuleImpl(module, zone, cloudDataType));
    }

    /**
     * Slices and cache files are removed per file before the file rows, because the file list read
     * first supplies the ids; deleting the file rows first would leave nothing to look up.
     */
    private void deleteModuleImpl(String module, String zone, CloudDataType cloudDataType) {
        CloudDataBase database = CloudDataBase.getInstanceForType(cloudDataType);
        List<CalraDexFile> calraDexFileList = database.getCloudDataStore().queryFilesByModuleZone(module, zone);

        for (CalraDexFile calraDexFile : calraDexFileList) {
            CloudDownloadCacheUtil.deleteDownloadCacheFile(context, calraDexFile);

            int cloudSliceFileCount = database.getIoFileDao().deleteSlicesByFileId(calraDexFile.getId());
            CalraDexLogger.i(TAG, "deleteModuleImpl2 module:" + module
                    + " " + cloudDataType + ", cloudSliceFileCount:" + cloudSliceFileCount);
        }

        int calraDexFileCount = database.getCloudDataStore().deleteFilesByModuleZone(module, zone);
        CalraDexLogger.i(TAG, "deleteModuleImpl3 module:" + module
                + " " + cloudDataType + ", calraDexFileCount:" + calraDexFileCount);
    }

    /**
     * Module-only version of the module-and-zone delete above, in the same order: read the files,
     * drop their cache and slices, then delete the file rows.
     */
    private void deleteModuleImpl(String module, CloudDataType cloudDataType) {
        CloudDataBase database = CloudDataBase.getInstanceForType(cloudDataType);
        List<CalraDexFile> calraDexFileList = database.getCloudDataStore().queryFilesByModule(module);

        for (CalraDexFile calraDexFile : calraDexFileList) {
            CloudDownloadCacheUtil.deleteDownloadCacheFile(context, calraDexFile);

            int cloudSliceFileCount = database.getIoFileDao().deleteSlicesByFileId(calraDexFile.getId());
            CalraDexLogger.i(TAG, "deleteModuleImpl2 module:" + module
                    + " " + cloudDataType + ", cloudSliceFileCount:" + cloudSliceFileCount);
        }

        int calraDexFileCount = database.getCloudDataStore().deleteFilesByModule(module);
        CalraDexLogger.i(TAG, "deleteModuleImpl3 module:" + module
                + " " + cloudDataType + ", calraDexFileCount:" + calraDexFileCount);
    }

    /**
     * 创建传输任务并放入队列，队列已满时回调失败并返回null
     */
    private BackgroundExecutor.TaskFuture<Void> execute(CalraDexFile calraDexFile, CloudDataType cloudDataType,
                                                        CalraDexFileListener callback) {
        // The listener ties the task back to the scheduler: completion goes through onFinishCall
        // and progress goes to the listener manager. The callback argument itself is not handed to
        // the task.
        ICloudIOTransferTask iCalraDexTransferTask = CloudIOTransferFactory.create(context, calraDexFile, cloudDataType,
                new CloudReportTransferTaskListener() {

                    @Override
                    public void onFinish(CalraDexFile calraDexFile, CloudDataType cloudDataType, AldaTorError aldaTorError) {
                        // Keeps whatever the parent listener does on finish before the scheduler's
                        // own bookkeeping runs.
                        super.onFinish(calraDexFile, cloudDataType, aldaTorError);
                        CalraDexLogger.d(TAG, "onFinish " + aldaTorError + " " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
                        // onFinishCall is synchronized on the scheduler, so removing the map entry
                        // cannot interleave with transferFileImpl's check-and-put.
                        onFinishCall(calraDexFile, cloudDataType, aldaTorError);
                    }

                    // Progress is a fraction from double division: 512 of 2048 bytes gives 0.25. A
                    // fileSize of 0 does not throw; it yields Infinity or NaN.
                    @Override
                    public void onProcessLimitCall(CalraDexFile calraDexFile, CloudDataType cloudDataType,
                                                   long processSize, long fileSize) {
                        // 进度回调
                        calraDexFileListenerMgr.onProgress(calraDexFile, cloudDataType,
                                (double) processSize / fileSize);
                    }
                });
        // Read once so the same limit drives both the enqueue and the error's format argument;
        // with a limit of 50, a rejected task's error carries "50".
        int maxWaitQueueFileCount = CalraDexConfig.getMaxWaitQueueFileCount();
        // The token wraps the transfer task. Its first argument is the isOifaceBind flag for this
        // file, the same flag transferFile passes to submit.
        BackgroundExecutor.TaskFuture<Void> token = new BackgroundExecutor.TaskFuture<>(
                CloudOifaceBindHelper.isOifaceBind(calraDexFile), iCalraDexTransferTask, null);
        // Returns false when the wait queue already holds maxWaitQueueFileCount tasks. Waiting
        // tasks are ordered by CalraDexComparator, with at most getMaxParallelFileCount running at
        // once.
        boolean enqueue = BackgroundExecutor.enqueue(
                token, CalraDexConfig.getMaxParallelFileCount(), maxWaitQueueFileCount,
                new CalraDexComparator());
        // A rejected task never enters executingCalraDexFileTaskMap and its callback is never
        // registered with the listener manager, so the failure is reported straight to the
        // callback here.
        if (!enqueue) {
            final AldaTorError aldaTorError;
            // Any type other than DOWNLOAD gets the upload limit error.
            if (calraDexFile.getType() == CalraDexType.DOWNLOAD.getType()) {
                aldaTorError = AldaTorError.createByFormat(AldaTorError.DOWNLOAD_EXCEED_LIMIT,
                        String.valueOf(maxWaitQueueFileCount));
            } else {
                aldaTorError = AldaTorError.createByFormat(AldaTorError.UPLOAD_EXCEED_LIMIT,
                        String.valueOf(maxWaitQueueFileCount));
            }
            CalraDexLogger.e(TAG, "execute fail exceedMaxWaitQueue maxWaitQueueFileCount:" + maxWaitQueueFileCount
                    + " " + aldaTorError + " " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
            onFinish(aldaTorError, calraDexFile, cloudDataType, callback);
            // Null tells transferFileImpl to record nothing, since the failure was already
            // reported.
            return null;
        }
        return token;
    }

    /**
     * Returns the shared instance; init must still be called separately to set the context.
     */
    public static CalraDexScheduler getInstance() {
        return CalraDexSchedulerHolder.calraDexScheduler;
    }

    /**
     * transferFileImpl relies on this to attach a second request for the same key to the existing
     * task instead of enqueuing a duplicate.
     */
    private boolean isRunning(CalraDexFile calraDexFile, CloudDataType cloudDataType) {
        String key = calraDexFile.getKey(cloudDataType);
        return executingCalraDexFileTaskMap.containsKey(key);
    }

    /**
     * Reports a failure to one callback without touching the map or the listener manager; the
     * error passed on is rebuilt with the file's sub error code.
     */
    private void onFinish(AldaTorError aldaTorError, CalraDexFile calraDexFile, CloudDataType cloudDataType,
                          CalraDexFileListener callback) {
        // The error is written onto the file object first, so the callback sees it on calraDexFile
        // as well as in the error.
        calraDexFile.setErrorCode(aldaTorError.getInnerErrorCode());
        calraDexFile.setErrorMsg(aldaTorError.getErrorMsg());
        callback.onFinish(calraDexFile, cloudDataType, AldaTorError.create(aldaTorError, calraDexFile.getSubErrorCode()));
    }

    /**
     * Synchronized with transferFileImpl, so a new request for the same key either attaches its
     * listener before this runs or, once this is done, starts a fresh task. Listeners are notified
     * before the entry is removed, and the result is recorded for the repeat-transfer interceptor
     * last.
     */
    private synchronized void onFinishCall(CalraDexFile calraDexFile, CloudDataType cloudDataType
            , AldaTorError aldaTorError) {
        String printLog = CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
        CalraDexLogger.d(TAG, "onFinishCall start " + aldaTorError + " " + printLog);

        //回调对应的监听
        calraDexFileListenerMgr.finish(calraDexFile, cloudDataType, aldaTorError);
        //移除任务
        executingCalraDexFileTaskMap.remove(calraDexFile.getKey(cloudDataType));

        CloudRepeatTransferInterceptor.recordTransferResult(cloudDataType, calraDexFile, aldaTorError);
        CalraDexLogger.d(TAG, "onFinishCall end executing.size:" + executingCalraDexFileTaskMap.size()
                + " " + aldaTorError + " calraDexFile:" + printLog);
    }

    /**
     * Shared stop loop. Each matching task is removed from the queue if still waiting and is told
     * to stop; a false removal is treated as a running task and kept to wait on. All stops are
     * issued before any wait, so no stop is delayed by waiting on an earlier task.
     */
    private void stop(int stopType, int limitErrorCode, IStopMatcher iStopMatcher) {
        List<BackgroundExecutor.TaskFuture> realRunningTaskList = new ArrayList<>();
        String callMethod = iStopMatcher.getCallMethod();
        CalraDexLogger.i(TAG, "stop " + callMethod + " stopType:" + stopType + ",limitErrorCode:" + limitErrorCode
                + " executing.size" + executingCalraDexFileTaskMap.size());

        // Iterates the ConcurrentHashMap directly; entries removed by onFinishCall during the loop
        // do not break the iteration.
        for (Map.Entry<String, BackgroundExecutor.TaskFuture<?>> entry
                : executingCalraDexFileTaskMap.entrySet()) {
            //移除掉对应的任务
            BackgroundExecutor.TaskFuture taskFuture = entry.getValue();
            // Every map value wraps an ICloudIOTransferTask, since execute builds each token from
            // one.
            ICloudIOTransferTask iCalraDexTransferTask = (ICloudIOTransferTask) taskFuture.getTask();
            if (iStopMatcher.isStop(iCalraDexTransferTask)) {
                boolean removeResult = BackgroundExecutor.removeFromQueue(taskFuture);
                CalraDexLogger.i(TAG, "stop removeQueueResult:" + removeResult + " stop "
                        + CalraDexLogger.getPrintLog(iCalraDexTransferTask.getCalraDexFile()));
                iCalraDexTransferTask.stop(stopType, limitErrorCode);

                if (!removeResult) {
                    realRunningTaskList.add(taskFuture);
                }
            }
        }

        CalraDexLogger.i(TAG, "stop " + callMethod + " realRunningTaskList.size:" + realRunningTaskList.size());
        // Blocks this background thread until each running task ends. Exceptions from get are only
        // logged, so the remaining waits and the space release still run.
        for (BackgroundExecutor.TaskFuture futureTask : realRunningTaskList) {
            String printLog = CalraDexLogger.getPrintLog(((ICloudIOTransferTask) futureTask.getTask()).getCalraDexFile());
            try {
                CalraDexLogger.d(TAG, "stop cloudFutureTask get start " + printLog);
                futureTask.get();
                CalraDexLogger.d(TAG, "stop cloudFutureTask get end " + printLog);
            } catch (Exception e) {
                CalraDexLogger.e(TAG, "stop stop get exception " + e.getMessage() + printLog);
            }
        }

        // Space is released after the waits, per data type, for the files the matcher lists; a
        // null or empty list skips the call.
        CloudDataType.forEach(cloudDataType -> {
            List<CalraDexFile> calraDexFileList = iStopMatcher.getReleaseSpaceFiles(cloudDataType);
            if (calraDexFileList != null && !calraDexFileList.isEmpty()) {
                CloudSpaceController.releaseSpace(cloudDataType, calraDexFileList);
            }
        });

        CalraDexLogger.i(TAG, "stop over " + callMethod + " stopType:"
                + stopType + ",  limitErrorCode:" + limitErrorCode);
    }

    /**
     * Matches every task and releases space for every stored file of every data type.
     */
    private void stopAllImpl(int stopType, int limitErrorCode) {
        stop(stopType, limitErrorCode, new IStopMatcher() {
            @Override
            public boolean isStop(ICloudIOTransferTask iCalraDexTransferTask) {
                return true;
            }

            @Override
            public List<CalraDexFile> getReleaseSpaceFiles(CloudDataType cloudDataType) {
                CloudDataBase database = CloudDataBase.getInstanceForType(cloudDataType);
                return database.getCloudDataStore().queryAllFiles();
            }

            @Override
            public String getCallMethod() {
                return "stopAllImpl";
            }
        });
    }

    /**
     * Data types are compared by their getType() value. For any other data type
     * getReleaseSpaceFiles returns an empty list, which stop skips.
     */
    private void stopByDataTypeImpl(CloudDataType cloudDataType, int stopType, int limitErrorCode) {
        stop(stopType, limitErrorCode, new IStopMatcher() {
            @Override
            public boolean isStop(ICloudIOTransferTask iCalraDexTransferTask) {
                return iCalraDexTransferTask.getCloudDataType().getType().equals(cloudDataType.getType());
            }

            @Override
            public List<CalraDexFile> getReleaseSpaceFiles(CloudDataType threadCloudDataType) {
                if (threadCloudDataType.getType().equals(cloudDataType.getType())) {
                    CloudDataBase database = CloudDataBase.getInstanceForType(cloudDataType);
                    return database.getCloudDataStore().queryAllFiles();
                }
                return new ArrayList<>();
            }

            @Override
            public String getCallMethod() {
                return "stopByDataTypeImpl";
            }
        });
    }

    /**
     * Matches on the task file's module; releasable files come from a per-type module query.
     */
    private void stopModuleImpl(String module, int stopType, int limitErrorCode) {
        stop(stopType, limitErrorCode, new IStopMatcher() {
            @Override
            public boolean isStop(ICloudIOTransferTask iCalraDexTransferTask) {
                return iCalraDexTransferTask.getCalraDexFile().getModule().equals(module);
            }

            @Override
            public List<CalraDexFile> getReleaseSpaceFiles(CloudDataType cloudDataType) {
                CloudDataBase database = CloudDataBase.getInstanceForType(cloudDataType);
                return database.getCloudDataStore().queryReleasableByModule(module);
            }

            @Override
            public String getCallMethod() {
                return "stopModuleImpl2 module:" + module;
            }
        });
    }

    /**
     * Both module and zone must match; a task with the same module in another zone keeps running.
     */
    private void stopModuleZoneImpl(String module, String zone, int stopType, int limitErrorCode) {
        stop(stopType, limitErrorCode, new IStopMatcher() {
            @Override
            public boolean isStop(ICloudIOTransferTask iCalraDexTransferTask) {
                return iCalraDexTransferTask.getCalraDexFile().getModule().equals(module)
                        && iCalraDexTransferTask.getCalraDexFile().getZone().equals(zone);
            }

            @Override
            public List<CalraDexFile> getReleaseSpaceFiles(CloudDataType cloudDataType) {
                CloudDataBase database = CloudDataBase.getInstanceForType(cloudDataType);
                return database.getCloudDataStore().queryReleasableByModuleZone(module, zone);
            }

            @Override
            public String getCallMethod() {
                return "stopModuleZoneImpl module:" + module + ", zone:" + zone;
            }
        });
    }

    /**
     * Stops at most one task: the first whose file key, computed with the caller's cloudDataType,
     * equals the requested key. Space for that task's file is released before any wait.
     */
    private void stopTransferFileImpl(int stopType, CalraDexFile calraDexFile, CloudDataType cloudDataType, int limitErrorCode) {

        String key = calraDexFile.getKey(cloudDataType);

        Iterator<Map.Entry<String, BackgroundExecutor.TaskFuture<?>>> iterator =
                executingCalraDexFileTaskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BackgroundExecutor.TaskFuture<?>> entry = iterator.next();
            BackgroundExecutor.TaskFuture cloudFutureTask = entry.getValue();
            ICloudIOTransferTask iCalraDexTransferTask = (ICloudIOTransferTask) cloudFutureTask.getTask();

            if (iCalraDexTransferTask.getCalraDexFile().getKey(cloudDataType).equals(key)) {
                String printLog = CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
                boolean removeResult = BackgroundExecutor.removeFromQueue(cloudFutureTask);
                CalraDexLogger.i(TAG, "stopTransferFileImpl stop removeQueueResult:" + removeResult + " " + printLog);
                iCalraDexTransferTask.stop(stopType, limitErrorCode);
                CloudSpaceController.releaseSpace(iCalraDexTransferTask.getCalraDexFile(), cloudDataType);
                // A task taken off the queue never ran, so there is nothing to wait for; a running
                // one is awaited through get below.
                if (removeResult) {
                    return;
                }
                try {
                    CalraDexLogger.d(TAG, "stopTransferFileImpl cloudFutureTask get start"
                            + printLog);
                    cloudFutureTask.get();
                    CalraDexLogger.i(TAG, "stopTransferFileImpl cloudFutureTask get success end"
                            + printLog);
                } catch (Exception e) {
                    CalraDexLogger.e(TAG, "stopTransferFileImpl cloudFutureTask get exception " + e.getMessage() + printLog);
                }
                return;
            }
        }
        // Reached when no entry matches, for example after onFinishCall has already removed the
        // key.
        CalraDexLogger.i(TAG, "stopTransferFileImpl fail, already finish " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
    }

    /**
     * Synchronized with onFinishCall so the running check and the put form one step. The repeat
     * interceptor can reject the file at once; a file already queued or running only gains another
     * listener; otherwise a new task is enqueued and recorded.
     */
    private synchronized void transferFileImpl(CalraDexFile calraDexFile, CloudDataType cloudDataType,
                                               CalraDexFileListener callback) {
        String printLog = CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
        // An intercepted file fails with IO_REPEAT_FILE_TRANSFER_ERROR through onFinish and never
        // reaches the queue.
        if (CloudRepeatTransferInterceptor.intercept(cloudDataType, calraDexFile)) {
            CalraDexLogger.e(TAG, "transferFileImpl intercept true " + printLog);
            onFinish(AldaTorError.IO_REPEAT_FILE_TRANSFER_ERROR, calraDexFile, cloudDataType, callback);
            return;
        }

        if (isRunning(calraDexFile, cloudDataType)) {
            CalraDexLogger.i(TAG, "transferFileImpl already run executing.size:" + executingCalraDexFileTaskMap.size()
                    + " " + printLog);
            //回调放到最后
            calraDexFileListenerMgr.addCalraDexFileListener(calraDexFile, cloudDataType, callback);
            return;
        }

        // The map entry and listener are added only after a successful enqueue; on failure execute
        // has already invoked the callback.
        BackgroundExecutor.TaskFuture<Void> cloudFutureTask = execute(calraDexFile, cloudDataType, callback);
        if (cloudFutureTask != null) {
            executingCalraDexFileTaskMap.put(calraDexFile.getKey(cloudDataType), cloudFutureTask);
            //回调放到最后
            calraDexFileListenerMgr.addCalraDexFileListener(calraDexFile, cloudDataType, callback);
            CalraDexLogger.i(TAG, "transferFileImpl execute success executing.size:" + executingCalraDexFileTaskMap.size() + " " + printLog);
        } else {
            CalraDexLogger.i(TAG, "transferFileImpl execute fail executing.size:" + executingCalraDexFileTaskMap.size()
                    + " " + printLog);
        }
    }

    /**
     * Each public entry point submits its *Impl work and returns at once, so returning does not
     * mean the deletion has finished.
     */
    public void delete(CalraDexFile calraDexFile, CloudDataType cloudDataType) {
        BackgroundExecutor.submit(() -> deleteImpl(calraDexFile, cloudDataType));
    }

    public void delete(String module) {
        BackgroundExecutor.submit(() -> deleteModuleImpl(module));
    }

    public void delete(String module, String zone) {
        BackgroundExecutor.submit(() -> deleteModuleImpl(module, zone));
    }

    public void deleteAll() {
        CalraDexLogger.i(TAG, "deleteAll ");
        BackgroundExecutor.submit(() -> deleteAllImpl());
    }

    public void deleteByDataType(CloudDataType cloudDataType) {
        BackgroundExecutor.submit(() -> deleteByDataTypeImpl(cloudDataType));
    }

    /**
     * Unlike the other deletes, this has no stop step; see deleteExpireDataImpl.
     */
    public void deleteExpireData() {
        BackgroundExecutor.submit(() -> deleteExpireDataImpl());
    }

    /**
     * Must run before transferFile and before the single-file or module deletes, which read this
     * context.
     */
    public void init() {
        this.context = ContextProvider.getContext();
    }

    /**
     * stopType and limitErrorCode are forwarded unchanged to each matching task's stop.
     */
    public void stopAll(final int stopType, final int limitErrorCode) {
        CalraDexLogger.i(TAG, "stopAll stopType:" + stopType + ",  limitErrorCode:" + limitErrorCode);
        BackgroundExecutor.submit(() -> stopAllImpl(stopType, limitErrorCode));
    }

    public void stopByDataType(CloudDataType cloudDataType, final int stopType, final int limitErrorCode) {
        CalraDexLogger.i(TAG, "stopByDataType cloudDataType:" + cloudDataType + ",stopType:"
                + stopType + ",limitErrorCode:" + limitErrorCode);
        BackgroundExecutor.submit(() -> stopByDataTypeImpl(cloudDataType, stopType, limitErrorCode));
    }

    public void stopByModule(String module, final int stopType, final int limitErrorCode) {
        CalraDexLogger.i(TAG, "stopByModule module:" + module + ", limitErrorCode:" + limitErrorCode);
        BackgroundExecutor.submit(() -> stopModuleImpl(module, stopType, limitErrorCode));
    }

    public void stopByModuleZone(final String module, final String zone, final int stopType, final int limitErrorCode) {
        CalraDexLogger.i(TAG, "stopByModuleZone module:" + module + ", limitErrorCode:" + limitErrorCode);
        BackgroundExecutor.submit(() -> stopModuleZoneImpl(module, zone, stopType, limitErrorCode));
    }

    public void stopTransferFile(final CalraDexFile calraDexFile, final CloudDataType cloudDataType, final int stopType,
                                 final int limitErrorCode) {
        CalraDexLogger.i(TAG, "stopTransferFile stopType:" + stopType + ",,limitErrorCode:" + limitErrorCode
                + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
        BackgroundExecutor.submit(() -> stopTransferFileImpl(stopType, calraDexFile, cloudDataType, limitErrorCode));
    }

    public void transferFile(CalraDexFile calraDexFile, CloudDataType cloudDataType,
                             CalraDexFileListener callback) {
        // The isOifaceBind flag goes to submit here and again to the TaskFuture built in execute.
        // The callback runs later: from execute on rejection, from onFinish on interception, or
        // through the listener manager.
        BackgroundExecutor.submit(CloudOifaceBindHelper.isOifaceBind(calraDexFile), () -> transferFileImpl(calraDexFile, cloudDataType, callback));
    }

    /**
     * Strategy passed to stop: isStop picks tasks from the map, getReleaseSpaceFiles names the
     * files whose space is released per data type, and getCallMethod labels the log lines.
     */
    private interface IStopMatcher {
        boolean isStop(ICloudIOTransferTask iCalraDexTransferTask);

        List<CalraDexFile> getReleaseSpaceFiles(CloudDataType cloudDataType);

        String getCallMethod();
    }
}
