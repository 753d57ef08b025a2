/*
 * Plain holder of a recovery request's zone, source, version, full-recovery flag, transparent
 * string and record-type version, each with a getter and setter and no checks.
 */
package com.heytap.cloudkit.libsync.netrequest.metadata;

/** Stand-in for the sync SDK's recovery request body (POST .../records/fetch): the zone and the version the device has. */
public class CloudRecoveryRequest {
    private String zone;
    private String requestSource;
    private long sysVersion;
    private boolean fullRecovery;
    private String transparent;
    private int recordTypeVersion;

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getRequestSource() {
        return requestSource;
    }

    public void setRequestSource(String requestSource) {
        this.requestSource = requestSource;
    }

    public long getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(long sysVersion) {
        this.sysVersion = sysVersion;
    }

    public boolean isFullRecovery() {
        return fullRecovery;
    }

    public void setFullRecovery(boolean fullRecovery) {
        this.fullRecovery = fullRecovery;
    }

    public String getTransparent() {
        return transparent;
    }

    public void setTransparent(String transparent) {
        this.transparent = transparent;
    }

    public int getRecordTypeVersion() {
        return recordTypeVersion;
    }

    public void setRecordTypeVersion(int recordTypeVersion) {
        this.recordTypeVersion = recordTypeVersion;
    }

    @Override
    public String toString() {
        return "CloudRecoveryRequest{zone=" + zone + ", requestSource=" + requestSource + ", sysVersion=" + sysVersion + ", fullRecovery=" + fullRecovery + ", transparent=" + transparent + ", recordTypeVersion=" + recordTypeVersion + '}';
    }
}
