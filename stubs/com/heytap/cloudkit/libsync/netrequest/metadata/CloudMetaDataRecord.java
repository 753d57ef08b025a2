/*
 * Plain holder of one record's id, type, version, operation, fields and data type; type, operation
 * and data type have setters but no getters.
 */
package com.heytap.cloudkit.libsync.netrequest.metadata;

/** Stand-in for the sync SDK's metadata record: one record of a zone as the server keeps it (id, type, version, operation and the record's JSON fields). */
public class CloudMetaDataRecord {
    private String sysRecordId;
    private String sysRecordType;
    private long sysVersion;
    private String operatorType;
    private String fields;
    private int sysDataType;

    public String getSysRecordId() {
        return sysRecordId;
    }

    public void setSysRecordId(String sysRecordId) {
        this.sysRecordId = sysRecordId;
    }

    public void setSysRecordType(String sysRecordType) {
        this.sysRecordType = sysRecordType;
    }

    public long getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(long sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setSysDataType(int sysDataType) {
        this.sysDataType = sysDataType;
    }

    @Override
    public String toString() {
        return "CloudMetaDataRecord{sysRecordId=" + sysRecordId + ", sysRecordType=" + sysRecordType + ", sysVersion=" + sysVersion + ", operatorType=" + operatorType + ", fields=" + fields + ", sysDataType=" + sysDataType + '}';
    }
}
