/*
 * Holds one page of fetched metadata records together with the counters, sysVersion and hasMore
 * flag reported alongside it.
 */
package com.heytap.cloudkit.libsync.netrequest.metadata;

import java.util.List;

import androidx.annotation.Keep;

@Keep
public class CloudRecoveryResponseData {
    /**
     * Stays null until set, so callers must handle both an absent list and an empty one.
     */
    private List<CloudMetaDataRecord> records;
    /**
     * The numeric fields start at 0 and hasMore starts at false. A payload that omits them
     * therefore looks the same as one carrying real zero or false values.
     */
    private long remainderCount;
    private long sysVersion;
    private long totalCount;
    private String transparent;
    private boolean hasMore;

    public List<CloudMetaDataRecord> getRecords() {
        return records;
    }

    public long getRemainderCount() {
        return remainderCount;
    }

    public long getSysVersion() {
        return sysVersion;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public String getTransparent() {
        return transparent;
    }

    /**
     * Named isHasMore because the boolean field is hasMore and the getter follows the is-prefix
     * convention.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setRecords(List<CloudMetaDataRecord> list) {
        this.records = list;
    }

    public void setRemainderCount(long remainderCount) {
        this.remainderCount = remainderCount;
    }

    public void setSysVersion(long sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTransparent(String str) {
        this.transparent = str;
    }

    @Override
    public String toString() {
        // Prints the fields in a different order from their declaration. transparent is quoted, so
        // a null value prints as 'null'.
        return "CloudRecoveryResponseData{records=" + this.records + ", sysVersion=" + this.sysVersion + ", hasMore=" + this.hasMore + ", totalCount=" + this.totalCount + ", remainderCount=" + this.remainderCount + ", transparent='" + this.transparent + '\'' + '}';
    }
}
