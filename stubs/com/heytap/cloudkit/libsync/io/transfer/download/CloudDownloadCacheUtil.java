package com.heytap.cloudkit.libsync.io.transfer.download;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.io.File;

/** Stand-in for the sync SDK's download cache: partly downloaded files under the app's cache directory. */
public final class CloudDownloadCacheUtil {
    private CloudDownloadCacheUtil() {
    }

    private static File dir(Context context) {
        return new File(context.getCacheDir(), "cloud_download");
    }

    public static void deleteDownloadCacheFile(Context context, CalraDexFile file) {
        if (context != null && file != null && !TextUtils.isEmpty(file.getCacheUri())) {
            new File(file.getCacheUri()).delete();
        }
    }

    /** Deletes cache files older than the given days; returns how many. */
    public static int deleteExpiredDownloadCacheFile(Context context, long now, int expiredDays) {
        File[] files = context == null ? null : dir(context).listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                if (now - file.lastModified() > expiredDays * 86_400_000L && file.delete()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static void deleteAllDownloadCacheFile(Context context) {
        deleteExpiredDownloadCacheFile(context, Long.MAX_VALUE, 0);
    }
}
