/*
 * Logging helpers for the file transfer layer that forward to AldaTorLog at four levels, each tag
 * gaining an "IO." prefix. The getPrintLog overloads build a one-line summary of a CalraDexFile's
 * identifiers, paths and metadata for use in those log messages.
 */
package com.heytap.cloudkit.libsync.io;

import aldator.log.AldaTorLog;

import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

public class CalraDexLogger {

    /**
     * Every IO log tag carries this prefix, e.g. tag CalraDexConfig logs as IO.CalraDexConfig.
     */
    private static final String PRE_TAG = "IO.";

    public static void d(String tag, String msg) {
        AldaTorLog.debug(PRE_TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        AldaTorLog.error(PRE_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        AldaTorLog.info(PRE_TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        AldaTorLog.warn(PRE_TAG + tag, msg);
    }

    /**
     * Returns an empty string for a null file so callers can append the result without a null
     * check; otherwise each field is labelled and joined with spaces.
     */
    public static String getPrintLog(CalraDexFile transferFile) {
        if (transferFile == null) {
            return "";
        }
        return "recordId:" + transferFile.getRecordId()
                + " cloudId:" + transferFile.getCloudId()
                + " module:" + transferFile.getModule()
                + " zone:" + transferFile.getZone()
                + " type:" + transferFile.getType()
                + " fileUri:" + transferFile.getFileUri()
                + " filePath:" + transferFile.getFilePath()
                + " md5:" + transferFile.getMd5()
                + " shareInfo:" + transferFile.getShareInfo()
                + " thumbInfo:" + transferFile.getCloudThumbInfo()
                + " cacheUri:" + transferFile.getCacheUri();
    }

    /**
     * A null file yields an empty string even though a data type is given, so the data type is not
     * logged on its own. Otherwise the data type's string form is placed directly before the
     * "recordId:" label.
     */
    public static String getPrintLog(CloudDataType cloudDataStore, CalraDexFile transferFile) {
        if (transferFile == null) {
            return "";
        }
        return cloudDataStore
                + getPrintLog(transferFile);
    }

}
