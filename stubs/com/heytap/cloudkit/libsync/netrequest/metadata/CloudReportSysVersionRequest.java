/*
 * Plain holder of a zone, its version, a total count and a transparent string, with no checks.
 */
package com.heytap.cloudkit.libsync.netrequest.metadata;

/** Stand-in for the sync SDK's body reporting the version a zone was recovered to (POST .../records/reportVersion). */
public class CloudReportSysVersionRequest {
    private String zone;
    private long sysVersion;
    private long totalCount;
    private String transparent;

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public long getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(long sysVersion) {
        this.sysVersion = sysVersion;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public String getTransparent() {
        return transparent;
    }

    public void setTransparent(String transparent) {
        this.transparent = transparent;
    }

    @Override
    public String toString() {
        return "CloudReportSysVersionRequest{zone=" + zone + ", sysVersion=" + sysVersion + ", totalCount=" + totalCount + ", transparent=" + transparent + '}';
    }
}
