/*
 * Holds one transfer record row as six public mutable fields that the DAO reads and writes
 * directly.
 */
package app.calradex.dao;

public class CloudTransferRecordEntity {

    public String key;

    public int transferType;

    public long fileSize;

    /**
     * Holds the value that updateRecord sets and that deleteOlderThan compares against its cutoff.
     */
    public long data;

    public int successCount;

    public int failCount;

    private CloudTransferRecordEntity() {
    }

    public CloudTransferRecordEntity(String key, int transferType, long fileSize, long data, int successCount, int failCount) {
        this.key = key;
        this.transferType = transferType;
        this.fileSize = fileSize;
        this.data = data;
        this.successCount = successCount;
        this.failCount = failCount;
    }

    @Override
    public String toString() {
        // The data field appears here under the label transferData, not data.
        return "CloudTransferRecordEntity{" +
                "key='" + key + '\'' +
                ", transferType=" + transferType +
                ", fileSize=" + fileSize +
                ", transferData=" + data +
                ", successCount=" + successCount +
                ", failCount=" + failCount +
                '}';
    }
}
