/*
 * Holds the settings used for cloud upload and download work: app identifiers and keys, host,
 * environment, console log level, network flags, parallel and waiting limits, minimum local space,
 * repeat-file limits, expiry days, supported regions and upload buffer size. Callers fill a nested
 * Builder through chained setters and then call build. Build rejects an empty appId, appPkgId,
 * appKey, appSecretKey, host or region list, puts RELEASE in place of a missing env, and passes
 * itself to the private constructor, which copies every field. Afterwards host, the app values,
 * env and the three count limits can still change through setters; the rest are read-only.
 */
package com.heytap.aldator.libcommon.config;

import aldator.log.AldaTorLog;
import aldator.log.LogConfig;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import androidx.annotation.Keep;

@Keep
//no obfuscation
public class CloudConfig {
    /**
     * Builder default for parallelFileCount, half of MAX_PARALLEL_FILE_COUNT.
     */
    public static final int DEFAULT_PARALLEL_FILE_COUNT = 2;

    /**
     * Only a warning line: setParallelFileCount logs an error for larger values but still stores
     * them, so nothing in this class caps the count.
     */
    public static final int MAX_PARALLEL_FILE_COUNT = 4;

    /**
     * Serves both as the Builder's default slice count and as the warning line in
     * setParallelSliceCount, where a larger value is logged but never clamped.
     */
    public static final int MAX_PARALLEL_SLICE_COUNT = 4;

    /**
     * Read and written through getHost and setHost; build requires it to be non-empty, but setHost
     * after build stores any value, null included.
     */
    private String hostSuffix;
    private String appId;
    private String appPkgId;
    private String appKey;
    private String appSecretKey;
    /**
     * Not null right after build, which substitutes RELEASE, though setEnv can later store null.
     */
    private CloudEnv env;
    /**
     * LEVEL_NONE unless the Builder was given another level; it is null only if
     * setConsoleLogLevel(null) was called.
     */
    private CloudLogLevel consoleLogLevel;
    // never assigned, so the console log provider is always null
    private LogConfig cloudConsoleLogProvider;
    /**
     * Both network flags default to false, since the Builder fields have no initializer and change
     * only through their setters.
     */
    private final boolean enableHttp;
    private final boolean enableRequestNet;

    /**
     * Taken from the Builder constructor with no null check.
     */
    private final Application application;
    //upload and download parallel limit
    private int parallelFileCount;
    /**
     * The Builder default is MAX_PARALLEL_SLICE_COUNT, that is 4, not a smaller value like the
     * file count's 2.
     */
    private int parallelSliceCount;
    //max wait file count for upload and download
    private int maxWaitFileCount;
    // minimum available local space for upload or download
    private long minAvailableLocalSpace;
    /**
     * True unless setWriteLogFile(false) was called.
     */
    private boolean isWriteLogFile;

    /**
     * The Builder default is CloudRepeatFileConfig.getDefault(); setRepeatFileInOneDayConfig may
     * replace it with null, which getCloudRepeatFileConfig then returns.
     */
    private final CloudRepeatFileConfig cloudRepeatFileConfig;

    /**
     * Defaults to 3 and is stored without any range check.
     */
    private final int expiredDay;

    /**
     * The same List object given to setCloudSupportRegionList, not a copy, so later changes made
     * by the caller show through getCloudSupportRegionList; build only saw it non-empty at that
     * moment.
     */
    private List<String> cloudSupportRegionList;
    /**
     * Stays 0 unless setUploadBufferSize was called, because the Builder field has no initializer;
     * no range is checked.
     */
    private final int uploadBufferSize;


    /**
     * Private, so every instance comes from Builder.build after its checks; each field is copied
     * once, so later setter calls on the Builder do not change this instance.
     */
    private CloudConfig(CloudConfig.Builder builder) {
        this.hostSuffix = builder.hostSuffix;
        this.appId = builder.appId;
        this.appPkgId = builder.appPkgId;
        this.appKey = builder.appKey;
        this.appSecretKey = builder.appSecretKey;
        this.env = builder.env;
        this.consoleLogLevel = builder.consoleCloudLogLevel;
        this.application = builder.application;
        this.parallelFileCount = builder.parallelFileCount;
        this.parallelSliceCount = builder.parallelSliceCount;
        this.maxWaitFileCount = builder.maxWaitFileCount;
        this.minAvailableLocalSpace = builder.minAvailableLocalSpace;
        this.enableRequestNet = builder.enableRequestNet;
        this.enableHttp = builder.enableHttp;
        this.isWriteLogFile = builder.isWriteLogFile;
        this.cloudRepeatFileConfig = builder.cloudRepeatFileConfig;
        this.expiredDay = builder.expiredDay;
        this.cloudSupportRegionList = builder.cloudSupportRegionList;
        this.uploadBufferSize = builder.uploadBufferSize;
    }

    public String getHost() {
        return hostSuffix;
    }

    public void setHost(String host) {
        this.hostSuffix = host;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPkgId() {
        return appPkgId;
    }

    public void setAppPkgId(String appPkgId) {
        this.appPkgId = appPkgId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }

    public void setAppSecretKey(String appSecretKey) {
        this.appSecretKey = appSecretKey;
    }

    public CloudEnv getEnv() {
        return env;
    }

    public void setEnv(CloudEnv env) {
        this.env = env;
    }

    public LogConfig getCloudConsoleLogProvider() {
        return null;
    }

    public CloudLogLevel getConsoleLogLevel() {
        return consoleLogLevel;
    }

    public boolean isEnableHttp() {
        return enableHttp;
    }

    public boolean isEnableRequestNet() {
        return enableRequestNet;
    }

    public boolean isWriteLogFile() {
        return isWriteLogFile;
    }

    public Application getApplication() {
        return application;
    }

    public int getParallelFileCount() {
        return parallelFileCount;
    }

    public void setParallelFileCount(int parallelFileCount) {
        this.parallelFileCount = parallelFileCount;
    }

    public int getParallelSliceCount() {
        return parallelSliceCount;
    }

    public void setParallelSliceCount(int parallelSliceCount) {
        this.parallelSliceCount = parallelSliceCount;
    }

    public int getMaxWaitFileCount() {
        return maxWaitFileCount;
    }

    public void setMaxWaitFileCount(int maxWaitFileCount) {
        this.maxWaitFileCount = maxWaitFileCount;
    }

    public long getMinAvailableLocalSpace() {
        return minAvailableLocalSpace;
    }

    public CloudRepeatFileConfig getCloudRepeatFileConfig() {
        return cloudRepeatFileConfig;
    }

    public int getExpiredDay() {
        return expiredDay;
    }

    public List<String> getCloudSupportRegionList() {
        return cloudSupportRegionList;
    }

    public int getUploadBufferSize() {
        return uploadBufferSize;
    }

    @Keep
    //no obfuscation
    public static class Builder {
        /**
         * Tag shared by the error lines sent to AldaTorLog and the info lines sent to
         * android.util.Log.
         */
        private static final String TAG = "CloudConfig";
        private String hostSuffix;
        private String appId;
        private String appPkgId;
        private String appKey;
        private String appSecretKey;
        private final Application application;
        private CloudEnv env;
        private CloudLogLevel consoleCloudLogLevel = CloudLogLevel.LEVEL_NONE;
        private boolean enableRequestNet;
        private boolean enableHttp;
        private LogConfig cloudConsoleLogProvider;
        private int parallelFileCount = CloudConfig.DEFAULT_PARALLEL_FILE_COUNT;
        private int parallelSliceCount = CloudConfig.MAX_PARALLEL_SLICE_COUNT;
        private int maxWaitFileCount = 100;
        /**
         * 2 * 1024 * 1024 is the int 2097152; multiplying by 1024L widens it to long, giving
         * 2147483648. Without the L the whole product stays int and wraps to -2147483648.
         */
        private long minAvailableLocalSpace = 2 * 1024 * 1024 * 1024L;
        private CloudRepeatFileConfig cloudRepeatFileConfig = CloudRepeatFileConfig.getDefault();
        private boolean isWriteLogFile = true;
        private int expiredDay = 3;
        private List<String> cloudSupportRegionList;
        private int uploadBufferSize;


        /**
         * Only the application is fixed here; every other value starts at its field default and
         * changes through setters that return this for chaining.
         */
        public Builder(Application application) {
            this.application = application;
        }

        public Builder setHost(String host) {
            this.hostSuffix = host;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppPkgId(String appPkgId) {
            this.appPkgId = appPkgId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecretKey(String appSecretKey) {
            this.appSecretKey = appSecretKey;
            return this;
        }

        public Builder setEnv(CloudEnv env) {
            this.env = env;
            return this;
        }

        public Builder setConsoleLogLevel(CloudLogLevel logLevel) {
            this.consoleCloudLogLevel = logLevel;
            return this;
        }

        // the provider is ignored
        public Builder setCloudConsoleLogProvider(LogConfig cloudConsoleLogProvider) {
            return this;
        }

        public Builder setEnableHttp(boolean enableHttp) {
            this.enableHttp = enableHttp;
            return this;
        }

        public Builder setEnableRequestNet(boolean enableRequestNet) {
            this.enableRequestNet = enableRequestNet;
            return this;
        }

        public Builder setWriteLogFile(boolean isWriteLogFile) {
            this.isWriteLogFile = isWriteLogFile;
            return this;
        }

        /**
         * Stores the value before checking it: 6 is kept and logs an error, 4 is kept with only
         * the info line, and 0 or a negative count passes with no complaint.
         */
        public Builder setParallelFileCount(int parallelFileCount) {
            this.parallelFileCount = parallelFileCount;
            if (parallelFileCount > MAX_PARALLEL_FILE_COUNT) {
                AldaTorLog.error(TAG, "setParallelFileCount please set parallelFileCount < "
                        + MAX_PARALLEL_FILE_COUNT + " for memory");
            }
            Log.i(TAG, "setParallelFileCount parallelFileCount:" + parallelFileCount);
            return this;
        }

        /**
         * Follows the same pattern as setParallelFileCount with MAX_PARALLEL_SLICE_COUNT as the
         * limit; a value above 4 is logged as an error and kept.
         */
        public Builder setParallelSliceCount(int parallelSliceCount) {
            this.parallelSliceCount = parallelSliceCount;
            if (parallelSliceCount > CloudConfig.MAX_PARALLEL_SLICE_COUNT) {
                AldaTorLog.error(TAG, "setParallelSliceCount please set parallelSliceCount < "
                        + CloudConfig.MAX_PARALLEL_SLICE_COUNT + " for memory");
            }
            Log.i(TAG, "setParallelSliceCount parallelSliceCount:" + parallelSliceCount);
            return this;
        }

        /**
         * No bounds check: 0 or a negative count is stored as given, replacing the default 100.
         */
        public Builder setMaxWaitFileCount(int maxWaitFileCount) {
            this.maxWaitFileCount = maxWaitFileCount;
            Log.i(TAG, "setMaxWaitFileCount maxWaitFileCount:" + maxWaitFileCount);
            return this;
        }

        /**
         * Stored unchecked; the field default is 2147483648.
         */
        public Builder setMinAvailableLocalSpace(long minAvailableLocalSpace) {
            this.minAvailableLocalSpace = minAvailableLocalSpace;
            return this;
        }

        /**
         * Replaces the default repeat limits; null is accepted and passes through build unchanged.
         */
        public Builder setRepeatFileInOneDayConfig(CloudRepeatFileConfig cloudRepeatFileConfig) {
            this.cloudRepeatFileConfig = cloudRepeatFileConfig;
            return this;
        }

        public Builder setFileExpiredDay(int expiredDay) {
            this.expiredDay = expiredDay;
            return this;
        }

        /**
         * Keeps the caller's list by reference; build later rejects null or an empty list.
         */
        public Builder setCloudSupportRegionList(List<String> cloudSupportRegionList) {
            this.cloudSupportRegionList = cloudSupportRegionList;
            return this;
        }

        /**
         * Logs the value but stores it unchecked; without this call the built config reports 0.
         */
        public Builder setUploadBufferSize(int uploadBufferSize) {
            this.uploadBufferSize = uploadBufferSize;
            Log.i(TAG, "setUploadBufferSize uploadBufferSize:" + uploadBufferSize);
            return this;
        }

        /**
         * Checks run in the order appId, appPkgId, appKey, appSecretKey, host, region list, so
         * when several are missing the exception names the first. TextUtils.isEmpty treats null
         * and "" alike.
         */
        public CloudConfig build() {
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("appId must mot be null or empty");
            }
            if (TextUtils.isEmpty(appPkgId)) {
                throw new IllegalArgumentException("appPkgId must mot be null or empty");
            }
            if (TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("appKey must mot be null or empty");
            }
            if (TextUtils.isEmpty(appSecretKey)) {
                throw new IllegalArgumentException("appSecretKey must mot be null or empty");
            }
            if (TextUtils.isEmpty(hostSuffix)) {
                throw new IllegalArgumentException("host must mot be null or empty");
            }
            // Only null or size 0 fails; a list of empty strings passes, unlike the string checks
            // above.
            if (cloudSupportRegionList == null || cloudSupportRegionList.isEmpty()) {
                throw new IllegalArgumentException("cloud support region list must mot be null or empty");
            }
            // The RELEASE default is written into the Builder itself, so a second build from the
            // same Builder also sees RELEASE.
            if (env == null) {
                env = CloudEnv.RELEASE;
            }
            return new CloudConfig(this);
        }
    }
}
