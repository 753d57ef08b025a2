/*
 * Maps CloudTransferRecordEntity objects to their table for the CloudTransferRecordDao operations.
 * The constructor prepares one insert adapter and three reusable statement holders, all tied to
 * the same database handle. Each write method calls database.d() and does its work between
 * database.e() and database.i(), reaching y() only after that work returns. The three
 * statement-holder methods take a statement with a() and give it back with f() in the finally
 * block. getByKey builds a fresh query, walks its cursor into new entities and always closes the
 * cursor.
 */
package app.calradex.dao;

import android.database.Cursor;

import androidx.room.t_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CloudTransferRecordDaoImpl1 implements CloudTransferRecordDao {

    private final t_2 database;
    private final x0.g_2<CloudTransferRecordEntity> insertionAdapter;
    private final x0.l_2 updateStatement;
    private final x0.l_2 deleteByDataStatement;
    private final x0.l_2 deleteAllStatement;

    public CloudTransferRecordDaoImpl1(t_2 database) {
        this.database = database;
        this.insertionAdapter = new x0.g_2<CloudTransferRecordEntity>(database)
        {
            @Override
            public String d() {
                // OR REPLACE means that a row breaking a uniqueness constraint replaces the stored
                // row instead of failing, unlike the OR IGNORE used for slice rules.
                return "INSERT OR REPLACE INTO `CloudTransferRecordEntity` (`_key`,`transfer_type`,`file_size`,`data`,`success_count`,`fail_count`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void g(b1.g_2 statement, CloudTransferRecordEntity record) {
                // Bind positions 1 to 6 follow the column list in the SQL; only key can be null,
                // because the other five are primitives.
                String key = record.key;
                if (key == null) {
                    statement.q0(1);
                } else {
                    statement.o(1, key);
                }
                statement.M(2, record.transferType);
                statement.M(3, record.fileSize);
                statement.M(4, record.data);
                statement.M(5, record.successCount);
                statement.M(6, record.failCount);
            }
        };
        this.updateStatement = new x0.l_2(database)
        {
            @Override
            public String d() {
                // updateRecord binds the placeholders in this order: data, success_count,
                // fail_count, _key. Every row whose _key matches is updated, not just one.
                return "UPDATE CloudTransferRecordEntity SET data=?, success_count=?, fail_count=? WHERE _key=? ";
            }
        };
        this.deleteByDataStatement = new x0.l_2(database)
        {
            @Override
            public String d() {
                // The comparison is strict less-than: with a cutoff of 100, a row whose data is 99
                // is deleted and a row whose data is 100 is kept.
                return "DELETE FROM CloudTransferRecordEntity WHERE data < ? ";
            }
        };
        this.deleteAllStatement = new x0.l_2(database)
        {
            @Override
            public String d() {
                return "DELETE FROM CloudTransferRecordEntity";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int deleteAll() {
        database.d();
        // The statement is taken with a() after d() and handed back with f() in the finally, even
        // when s() throws.
        b1.g_2 statement = deleteAllStatement.a();
        int deleted;
        database.e();
        try {
            deleted = statement.s();
            database.y();
        } finally {
            database.i();
            deleteAllStatement.f(statement);
        }
        return deleted;
    }

    @Override
    public int updateRecord(long data, int successCount, int failCount, String key) {
        int updated;
        database.d();
        b1.g_2 statement = updateStatement.a();
        // For example, updateRecord(5000, 3, 1, "abc") sets data to 5000, success_count to 3 and
        // fail_count to 1 on rows whose _key is abc.
        statement.M(1, data);
        statement.M(2, successCount);
        statement.M(3, failCount);
        if (key == null) {
            statement.q0(4);
        } else {
            statement.o(4, key);
        }
        database.e();
        try {
            updated = statement.s();
            database.y();
        } finally {
            database.i();
            updateStatement.f(statement);
        }
        return updated;
    }

    @Override
    public void insert(CloudTransferRecordEntity data) {
        database.d();
        database.e();
        try {
            // Unlike saveRule, this calls the adapter's i() and returns nothing to the caller.
            insertionAdapter.i(data);
            database.y();
        } finally {
            database.i();
        }
    }

    @Override
    public List<CloudTransferRecordEntity> getByKey(String key) {
        x0.k_2 query = x0.k_2.e("SELECT * FROM CloudTransferRecordEntity WHERE _key=? ", 1);
        if (key == null) {
            query.q0(1);
        } else {
            query.o(1, key);
        }
        database.d();
        Cursor cursor = z0.c_2.b(this.database, query, false, null);
        try {
            int keyColumn = z0.b_2.d(cursor, "_key");
            int transferTypeColumn = z0.b_2.d(cursor, "transfer_type");
            int fileSizeColumn = z0.b_2.d(cursor, "file_size");
            int dataColumn = z0.b_2.d(cursor, "data");
            int successCountColumn = z0.b_2.d(cursor, "success_count");
            int failCountColumn = z0.b_2.d(cursor, "fail_count");
            // The list is presized to the cursor's row count; when no rows match, it is returned
            // empty, never null.
            List<CloudTransferRecordEntity> entries = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only _key is checked for NULL, while the numeric columns are read directly with
                // getInt and getLong.
                String rowKey = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
                int transferType = cursor.getInt(transferTypeColumn);
                long fileSize = cursor.getLong(fileSizeColumn);
                long data = cursor.getLong(dataColumn);
                int successCount = cursor.getInt(successCountColumn);
                int failCount = cursor.getInt(failCountColumn);
                // Each row becomes a new entity through the six-argument constructor, in column
                // order.
                CloudTransferRecordEntity record = new CloudTransferRecordEntity(rowKey, transferType, fileSize, data, successCount, failCount);
                entries.add(record);
            }
            return entries;
        } finally {
            cursor.close();
            query.E();
        }
    }

    @Override
    public int deleteOlderThan(long dataBefore) {
        int deleted;
        database.d();
        b1.g_2 statement = deleteByDataStatement.a();
        statement.M(1, dataBefore);
        database.e();
        try {
            deleted = statement.s();
            database.y();
        } finally {
            database.i();
            deleteByDataStatement.f(statement);
        }
        return deleted;
    }
}
