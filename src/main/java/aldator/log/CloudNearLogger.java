/*
 * Singleton file logger wrapping a com.oplus.log Logger. init picks the external cache directory,
 * or the internal one if there is none, and derives the AldaTor/log directory. It clears that
 * directory when free space or total log size is over its limit, then builds the Logger and its
 * ISimpleLog. info, warn and error write through simpleLog only while checkEnableWriteLog passes;
 * that check refreshes the shared volatile enableWriteLog flag on the background executor at most
 * about every three minutes. checkUpload asks the Logger whether a trace upload is wanted, and
 * upload flushes and sends logs for the requested time range.
 */
package aldator.log;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.log.ISimpleLog;
import com.oplus.log.Logger;
import com.oplus.log.Settings;
import com.oplus.log.uploader.UploadManager;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import executor.BackgroundExecutor;

import appcontext.ContextProvider;

import deviceid.DeviceIdHelper;

public class CloudNearLogger {
    /**
     * Set by init and notified in upload before the flush.
     */
    private UploadCallback uploadCallback;
    /**
     * Stays null before init and when init stops early for low storage, which makes flush,
     * checkUpload and upload do nothing.
     */
    private Logger logger = null;
    private ISimpleLog simpleLog = null;
    /**
     * Root cache directory; its free space is what isStorageNotEnough measures.
     */
    private String cachePath;
    // checkEnableWriteLog时间戳
    private volatile long lastCheckTime = 0;
    /**
     * Starts true and changes only in updateWriteEnableState; volatile because a background task
     * writes it while logging threads read it.
     */
    private volatile boolean enableWriteLog = true;
    /**
     * cachePath/AldaTor/log; its direct entries are summed by size and deleted.
     */
    private String logDir;

    private CloudNearLogger() {
    }

    private boolean checkEnableWriteLog() {
        if (simpleLog == null) {
            return false;
        }

        // break loop executeLogRunnable call checkEnableWriteLog
        if (Thread.currentThread().getName().startsWith(BackgroundExecutor.getThreadNamePrefix())) {
            Log.e("CloudNearLog", "break loop executeLogRunnable call checkEnableWriteLog");
            return false;
        }

        long currentTs = System.currentTimeMillis();
        // 3min check once
        if (isCheckIntervalElapsed(currentTs)) {
            // The refresh is queued rather than run here, so the value returned below is the
            // earlier one and a change only affects later calls.
            BackgroundExecutor.execute(() -> {
                updateWriteEnableState(currentTs);
            });
        }

        return enableWriteLog;
    }

    private void deleteLogFilesSafely(String logPath) {
        try {
            deleteLogFiles(logPath);
        } catch (Exception e) {
            Log.e("CloudNearLog", "deleteLogFiles exception e:" + e + " msg:" + e.getMessage());
        }
    }

    /**
     * Returns quietly when the path is empty, missing or not a directory.
     */
    private void deleteLogFiles(String logPath) throws IOException {
        if (TextUtils.isEmpty(logPath)) {
            return;
        }

        File logDir = new File(logPath);
        if (!logDir.exists()) {
            return;
        }

        if (!logDir.isDirectory()) {
            return;
        }

        File[] logFiles = logDir.listFiles();
        if (logFiles == null) {
            return;
        }

        Log.w("CloudNearLog", "deleteLogFiles delete logFiles.length:" + logFiles.length + " logPath:" + logPath);
        for(File logFile : logFiles) {
            if (logFile != null) {
               // Files.delete throws on the first entry it cannot remove, such as a non-empty
               // subdirectory, which ends the loop and leaves later entries in place.
               Files.delete(logFile.toPath());
            }
        }
    }

    public static CloudNearLogger getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isCheckIntervalElapsed(long currentTs) {
        // Example: with lastCheckTime 1_000, currentTs 181_000 gives exactly 180_000, not elapsed;
        // 181_001 is elapsed.
        return (currentTs - lastCheckTime) > 180_000L;
    }

    private boolean isStorageNotEnough() {
        return isLocalStorageNotEnough(cachePath);
    }

    private boolean isLocalStorageNotEnough(String logPath) {
        try {
            StatFs statFs = new StatFs(logPath);
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocks = statFs.getAvailableBlocksLong();

            // Example: 262_144 free blocks of 4_096 bytes is exactly 1_073_741_824 bytes, which
            // counts as not enough.
            long availableStorage = availableBlocks * blockSize;
            if (availableStorage <= 1073741824L) {
                Log.i("CloudNearLog", "isLocalStorageNotEnough not enough availableStorage:" + availableStorage + "<= 1073741824, checkPath:" + logPath);
                return true;
            }

            return false;
        } catch (Exception e) {
            Log.e("CloudNearLog", "isLocalStorageNotEnough exception " + e.getMessage());
            // A failed StatFs reading counts as enough space, so writing stays enabled.
            return false;
        }
    }

    private boolean isXLogFileSizeTooLargeSafe() {
        try {
            return isXLogFileSizeTooLarge();
        } catch (Exception e) {
            Log.e("CloudNearLog", "isXLogFileSizeTooLarger exception " + e + ", msg:" + e.getMessage());
        }

        // A failure while sizing the files counts as not too large.
        return false;
    }

    // 超过1G认为日志很大，不能再写了
    private boolean isXLogFileSizeTooLarge() {
        if (logDir == null) {
            return false;
        }

        File logDirFile = new File(logDir);
        if (!logDirFile.exists()) {
            return false;
        }

        if (!logDirFile.isDirectory()) {
            return false;
        }

        File[] logFiles = logDirFile.listFiles();
        if (logFiles == null) {
            return false;
        }

        long totalSize = 0;
        // Only the directory's direct entries are summed; a subdirectory's length() is not the
        // size of its contents.
        for(File logFile : logFiles) {
            if (logFile != null) {
                totalSize += logFile.length();
            }
        }

        boolean tooLarge = totalSize > 1024 * 1024 * 1024L;

        if (tooLarge) {
            Log.e("CloudNearLog", "isXLogFileSizeTooLarger true totalSize:" + totalSize + ", MAX_TOTAL_LOG_SIZE:1073741824");
        }

        return tooLarge;
    }

    private void updateWriteEnableState(long currentTs) {
        // double check
        if (isCheckIntervalElapsed(currentTs)) {
            enableWriteLog = !isStorageNotEnough() && !isXLogFileSizeTooLargeSafe();
            if (!enableWriteLog) {
                Log.w("CloudNearLog", "checkEnableWriteLog LocalStorageNotEnough enableWriteLog=false, currentTs:" + currentTs);
            }
        }

        // Stored even when the recomputation was skipped.
        lastCheckTime = currentTs;
    }

    public void checkUpload() {
        if (logger == null) {
            Log.e("CloudNearLog", "checkUpload logger = null");
            return;
        }

        Log.i("CloudNearLog", "checkUpload BUSINESS_TYPE:aldator, SUB_TYPE:");
        // Queries with business type "aldator" and an empty subtype; only onNeedUpload leads to an
        // upload.
        logger.checkUpload("aldator", "", new UploadManager.UploadCheckerListener() {

            @Override
            public void onDontNeedUpload(String message) {
                Log.w("CloudNearLog", "checkUpload onDontNeedUpload msg:" + message);
            }

            @Override
            public void onNeedUpload(UserTraceConfigDto userTraceConfigDto) {
                Log.i("CloudNearLog", "checkUpload onNeedUpload");
                upload(userTraceConfigDto);
            }
        });
    }

    public void error(String tag, String msg) {
        if (checkEnableWriteLog()) {
            simpleLog.e(tag, msg);
        }
    }

    public void flush(boolean allLog) {
        // Read once into a local so the null check and the call see the same Logger.
        Logger localLogger = logger;

        if (localLogger != null) {
            localLogger.flush(allLog);
        }
    }

    public void info(String tag, String msg) {
        if (checkEnableWriteLog()) {
            simpleLog.i(tag, msg);
        }
    }

    public void init(Context context, String processName, UploadCallback uploadCallback) {
        // Stored before any early return, so upload can reach it once a logger exists.
        this.uploadCallback = uploadCallback;
        final String businessPkg = context.getPackageName();
        final File externalCacheDirFile = context.getExternalCacheDir();
        if (externalCacheDirFile != null) {
            cachePath = externalCacheDirFile.getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        logDir = cachePath + File.separator + "AldaTor" + File.separator + "log";

        Log.i("CloudNearLog", "init processName:" + processName + " businessType:" + "aldator" + ", bizSubType:" + "" + ", businessPkg:" + businessPkg + ", logPath:" + logDir);

        // Returns before building the Logger, leaving logger and simpleLog null, so nothing is
        // written or uploaded in this process.
        if (isStorageNotEnough()) {
            deleteLogFilesSafely(logDir);
            return;
        }

        // Unlike the low-storage case, init continues after clearing oversized logs.
        if (isXLogFileSizeTooLargeSafe()) {
            Log.e("CloudNearLog", "init XLogFileSizeTooLarger deleteLogFiles ");
            deleteLogFilesSafely(logDir);
        }

        // Starts the three-minute window, so checkEnableWriteLog queues its first recheck about
        // three minutes after init.
        lastCheckTime = System.currentTimeMillis();
        Logger localLogger = Logger.newBuilder()
                .withHttpDelegate(new LogHttpDelegate())
                .logFilePath(logDir)
                .fileLogLevel(3).consoleLogLevel(-1)
                .fileExpireDays(10)
                .setTracePkg(businessPkg)
                .setProcessName(processName == null ? "" : processName)
                .setOpenIdProvider(new Settings.IOpenIdProvider() {
                    @Override
                    public String getDuid() {
                        return DeviceIdHelper.getDuid(ContextProvider.getContext());
                    }

                    @Override
                    public String getGuid() {
                        return DeviceIdHelper.getGuid(ContextProvider.getContext());
                    }

                    @Override
                    public String getOuid() {
                        return DeviceIdHelper.getOuid(ContextProvider.getContext());
                    }
                })
                .create(context.getApplicationContext());
        this.logger = localLogger;

        // If create returns null, simpleLog stays null and checkEnableWriteLog keeps returning
        // false.
        if (localLogger != null) {
            simpleLog = localLogger.getSimpleLog();
        } else {
            Log.e("CloudNearLog", "init logger = null");
        }
    }

    public void upload(UserTraceConfigDto userTraceConfigDto) {
        Log.d("CloudNearLog", "upload");

        if (logger == null) {
            Log.e("CloudNearLog", "upload logService or LogMessageBean is null please init");
            return;
        }

        if (userTraceConfigDto == null) {
            Log.e("CloudNearLog", "upload userTraceConfigDto is null");
            return;
        }

        UploadCallback localUploadCallback = uploadCallback;
        if (localUploadCallback != null) {
            // Runs before flush(true) so records written by the callback go into the flushed logs.
            localUploadCallback.onBeforeUpload();
        }

        flush(true);
        // Replaced on every upload; both outcomes are only reported to logcat.
        logger.setUploaderListener(new UploadManager.UploaderListener() {
            @Override
            public void onUploaderFailed(String s) {
                Log.e("CloudNearLog", "upload log fail " + s);
            }

            @Override
            public void onUploaderSuccess() {
                Log.i("CloudNearLog", "upload log success");
            }
        });
        // True only when getForce() returns exactly 1; any other value gives false.
        final boolean useWifi = userTraceConfigDto.getForce() == 1;
        final long beginTime = userTraceConfigDto.getBeginTime();
        final long endTime = userTraceConfigDto.getEndTime();

        logger.upload(
            "aldator",
            String.valueOf(userTraceConfigDto.getTraceId()),
            beginTime,
            endTime,
            useWifi,
            ""
        );
        Log.i("CloudNearLog", "upload log businessType:aldator " + " userTraceConfigDto.getTraceId()=" + userTraceConfigDto.getTraceId() + " beginTime=" + beginTime + " useWifi=" + useWifi);
    }

    public void warn(String tag, String msg) {
        if (checkEnableWriteLog()) {
            simpleLog.w(tag, msg);
        }
    }

    /**
     * The instance is built when getInstance first loads this holder, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static final CloudNearLogger instance = new CloudNearLogger();
    }
}
