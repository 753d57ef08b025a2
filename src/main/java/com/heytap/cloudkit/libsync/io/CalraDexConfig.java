/*
 * Supplies limits for the file transfer layer. Expiry days, parallel file count and wait-queue
 * size come straight from ContextProvider's config; parallel slice count is capped by the server
 * config; the db counts are fixed; the minimum speeds use process-wide overrides set through the
 * setters, falling back to defaults.
 */
package com.heytap.cloudkit.libsync.io;

import appcontext.ContextProvider;

public class CalraDexConfig {

    /**
     * Fixed caps on stored file and slice records, returned by the two db count getters below.
     */
    private static final int DEFAULT_EXPIRED_FILEDB_COUNT = 10000;
    private static final int DEFAULT_EXPIRED_SLICEFILEDB_COUNT = 50000;

    private static final String TAG = "CalraDexConfig";

    public static int getExpiredDay() {
        return ContextProvider.getConfig().getExpiredDay();
    }

    public static int getExpiredFileDbCount() {
        return 10000;
    }

    public static int getExpiredSliceFileDbCount() {
        return DEFAULT_EXPIRED_SLICEFILEDB_COUNT;
    }

    public static int getMaxParallelFileCount() {
        int iMaxParallelFileCount = ContextProvider.getConfig().getParallelFileCount();
        CalraDexLogger.i(TAG, "getMaxParallelFileCount parallelFileCount:" + iMaxParallelFileCount);
        return iMaxParallelFileCount;
    }

    /**
     * Takes the smaller of the locally set count and the server's count, with a missing or
     * non-positive server value replaced by 4. Example: server 0 and local 6 gives min(6, 4) = 4;
     * server 8 and local 3 gives 3.
     */
    public static int getMaxParallelSliceCount() {
        int serverParallelSliceCount = (ContextProvider.getServerConfig() == null) ? 0
                : ContextProvider.getServerConfig().parallelSliceCount;

        if (serverParallelSliceCount <= 0) {
            CalraDexLogger.w(TAG, "getMaxParallelSliceCount CloudServerConfig illegal serverParallelSliceCount:"
                    +serverParallelSliceCount);

            serverParallelSliceCount = 4;
        }
        int setParallelSliceCount = ContextProvider.getConfig().getParallelSliceCount();
        int finalParallelSliceCount = Math.min(setParallelSliceCount, serverParallelSliceCount);

        CalraDexLogger.i(TAG, "getMaxParallelSliceCount finalParallelSliceCount:"+finalParallelSliceCount +
                ", serverParallelSliceCount:"+serverParallelSliceCount +
                ", setParallelSliceCount:"+setParallelSliceCount);
        return finalParallelSliceCount;
    }

    public static int getMaxWaitQueueFileCount() {
        int iMaxWaitQueue = ContextProvider.getConfig().getMaxWaitFileCount();
        CalraDexLogger.i(TAG, "getMaxWaitQueueFileCount maxWaitQueueFileCount:" + iMaxWaitQueue);
        return iMaxWaitQueue;
    }

    /**
     * Defaults used by the speed getters while no positive override has been set.
     */
    private static final double DEFAULT_MIN_DOWNSPEED = 250d;
    private static final double DEFAULT_MIN_UPSPEED = 100d;

    /**
     * Volatile so that a setter on one thread is seen by getters on others; any value of 0 or
     * below means "use the default".
     */
    private static volatile double selfMinDownSpeed = 0d;
    private static volatile double selfMinUpSpeed = 0d;

    /**
     * Example: after setSelfMinDownSpeed(0) this returns 250; after setSelfMinDownSpeed(400) it
     * returns 400.
     */
    public static double getMinDownSpeed() {
        if (selfMinDownSpeed > 0) {
            CalraDexLogger.i(TAG, "getMinDownSpeed selfMinDownSpeed:" + selfMinDownSpeed);
            return selfMinDownSpeed;
        }
        return DEFAULT_MIN_DOWNSPEED;
    }

    public static double getMinUpSpeed() {
        if (selfMinUpSpeed > 0) {
            CalraDexLogger.i(TAG, "getMinDownSpeed selfMinUpSpeed:" + selfMinUpSpeed);
            return selfMinUpSpeed;
        }
        return DEFAULT_MIN_UPSPEED;
    }

    private CalraDexConfig() {}

    /**
     * Pass 0 or a negative value to fall back to the default again.
     */
    public static void setSelfMinDownSpeed(double minDownSpeed) {
        selfMinDownSpeed = minDownSpeed;
    }

    public static void setSelfMinUpSpeed(double minUpSpeed) {
        selfMinUpSpeed = minUpSpeed;
    }
}
