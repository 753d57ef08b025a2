/*
 * Holds the reply to a metadata batch upload. It splits records into those listed as successes and
 * those listed as errors, and adds an opaque transparent string.
 */
package com.heytap.cloudkit.libsync.netrequest.metadata;

import java.util.List;

import androidx.annotation.Keep;

@Keep
public class CloudBackupResponseData {
    /**
     * Each list stays null until set, so callers must null-check before iterating.
     */
    private List<CloudBackupResponseErrorRecord> errorRecords;
    private List<CloudBackupResponseRecord> successRecords;
    private String transparent;

    public List<CloudBackupResponseErrorRecord> getErrorRecords() {
        return errorRecords;
    }

    public List<CloudBackupResponseRecord> getSuccessRecords() {
        return successRecords;
    }

    public String getTransparent() {
        return transparent;
    }

    public void setErrorRecords(List<CloudBackupResponseErrorRecord> list) {
        this.errorRecords = list;
    }

    public void setSuccessRecords(List<CloudBackupResponseRecord> list) {
        this.successRecords = list;
    }

    public void setTransparent(String str) {
        this.transparent = str;
    }

    @Override
    public String toString() {
        // Prints the lists through their own toString and wraps transparent in single quotes, so a
        // null value shows as 'null'.
        return "CloudBackupResponseData{successRecords=" + this.successRecords + ", errorRecords=" + this.errorRecords + ", transparent='" + this.transparent + '\'' + '}';
    }
}
