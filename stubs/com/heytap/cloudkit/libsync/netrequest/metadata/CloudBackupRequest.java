package com.heytap.cloudkit.libsync.netrequest.metadata;

/** Stand-in for the sync SDK's backup request body (POST .../records/operator). */
public class CloudBackupRequest {
    private String zone;
    private String requestSource;
    private java.util.List<CloudMetaDataRecord> records;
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

    public java.util.List<CloudMetaDataRecord> getRecords() {
        return records;
    }

    public void setRecords(java.util.List<CloudMetaDataRecord> records) {
        this.records = records;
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
        return "CloudBackupRequest{zone=" + zone + ", requestSource=" + requestSource + ", records=" + records + ", transparent=" + transparent + ", recordTypeVersion=" + recordTypeVersion + '}';
    }
}
