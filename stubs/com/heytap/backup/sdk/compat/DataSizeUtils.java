package com.heytap.backup.sdk.compat;

/**
 * Stand-in for the backup SDK's size estimate shown in the backup preview: this stand-in counts
 * 4 KiB for each item of any data type.
 */
public final class DataSizeUtils {
    private static final long ITEM_SIZE = 4096L;

    private DataSizeUtils() {
    }

    public static long estimateSize(int type, int count) {
        return count * ITEM_SIZE;
    }
}
