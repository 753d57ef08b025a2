/*
 * Declares insert, lookup, update and delete operations on CloudTransferRecordEntity rows, keyed
 * by their key string.
 */
package app.calradex.dao;

import java.util.List;

public interface CloudTransferRecordDao {

    int deleteAll();

    int updateRecord(long data, int successCount, int failCount, String key);

    void insert(CloudTransferRecordEntity data);

    List<CloudTransferRecordEntity> getByKey(String key);

    int deleteOlderThan(long dataBefore);
}
