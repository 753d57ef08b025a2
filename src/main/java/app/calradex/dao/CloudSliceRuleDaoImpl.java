/*
 * Stores and reads CloudSliceRule rows in one SQLite table through a Room database handle. The
 * constructor builds two statement holders that share the handle. One is an insert adapter whose
 * d() returns INSERT OR IGNORE SQL and whose g() copies the five rule fields into bind positions 1
 * to 5. The other holds SQL that deletes every row. Reads use one-off queries whose cursors are
 * mapped field by field into new CloudSliceRule objects; getRule yields the row with the largest
 * ROWID, and findRule yields the first row matching a rule id.
 */
package app.calradex.dao;

import android.database.Cursor;

import androidx.room.t_2;

import com.heytap.aldator.libcommon.db.io.CloudSliceRule;

import java.util.Collections;
import java.util.List;

public final class CloudSliceRuleDaoImpl implements CloudSliceRuleStore {

    private final t_2 database;
    private final x0.g_2<CloudSliceRule> insertionAdapter;
    private final x0.l_2 clearStatement;

    public CloudSliceRuleDaoImpl(t_2 database) {
        this.database = database;
        this.insertionAdapter = new x0.g_2<CloudSliceRule>(database)
        {
            @Override
            public String d() {
                // OR IGNORE means that when the new row breaks a uniqueness constraint, the stored
                // row stays and the new one is dropped without an error.
                return "INSERT OR IGNORE INTO `CloudSliceRule` (`rule_id`,`small_file_threshold`,`enable_encryption`,`large_file_rules`,`time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void g(b1.g_2 statement, CloudSliceRule rule) {
                // Bind positions 1 to 5 must match the column order in the SQL above; a null rule
                // id takes the q0 branch instead of o.
                if (rule.getRuleId() == null) {
                    statement.q0(1);
                } else {
                    statement.o(1, rule.getRuleId());
                }
                statement.M(2, rule.getSmallFileThreshold());
                // The boolean is stored as 1 or 0, and both read methods map any nonzero value
                // back to true.
                statement.M(3, (long)(rule.isEnableEncryption() ? 1 : 0));
                if (rule.getLargeFileRulesJson() == null) {
                    statement.q0(4);
                } else {
                    statement.o(4, rule.getLargeFileRulesJson());
                }
                statement.M(5, rule.getTime());
            }
        };
        this.clearStatement = new x0.l_2(database)
        {
            @Override
            public String d() {
                return "DELETE FROM CloudSliceRule";
            }
        };
    }

    /**
     * Returns an immutable empty list.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long saveRule(CloudSliceRule rule) {
        long ruleId;
        // d() runs first, and the insert sits between e() and i(); the finally makes i() run even
        // when j() or y() throws, and y() is reached only after j() returns.
        database.d();
        database.e();
        try {
            ruleId = insertionAdapter.j(rule);
            database.y();
        } finally {
            database.i();
        }
        return ruleId;
    }

    @Override
    public CloudSliceRule getRule() {
        CloudSliceRule loadedRule = null;
        // ORDER BY ROWID DESC LIMIT 1 keeps only the row with the largest ROWID, so at most one
        // rule comes back, and an empty table leaves loadedRule null.
        x0.k_2 query = x0.k_2.e("SELECT * FROM CloudSliceRule  ORDER BY ROWID DESC LIMIT 1", 0);
        database.d();
        Cursor cursor = z0.c_2.b(this.database, query, false, null);
        try {
            // Column indices are resolved by name once, before any row is read.
            int ruleIdColumn = z0.b_2.d(cursor, "rule_id");
            int smallFileThresholdColumn = z0.b_2.d(cursor, "small_file_threshold");
            int enableEncryptionColumn = z0.b_2.d(cursor, "enable_encryption");
            int largeFileRulesColumn = z0.b_2.d(cursor, "large_file_rules");
            int timeColumn = z0.b_2.d(cursor, "time");
            if (cursor.moveToFirst()) {
                CloudSliceRule item = new CloudSliceRule();
                if (cursor.isNull(ruleIdColumn)) {
                    item.setRuleId(null);
                } else {
                    item.setRuleId(cursor.getString(ruleIdColumn));
                }
                item.setSmallFileThreshold(cursor.getLong(smallFileThresholdColumn));
                item.setEnableEncryption(cursor.getInt(enableEncryptionColumn) != 0);
                // A NULL large_file_rules column stays null rather than becoming an empty string.
                item.setLargeFileRulesJson(cursor.isNull(largeFileRulesColumn) ? null : cursor.getString(largeFileRulesColumn));
                item.setTime(cursor.getLong(timeColumn));
                loadedRule = item;
            }
            return loadedRule;
        } finally {
            // The cursor is closed and the query's E() is called on both the return path and the
            // exception path.
            cursor.close();
            query.E();
        }
    }

    @Override
    public CloudSliceRule findRule(String ruleId) {
        // Only the first matching row is mapped, even if several rows share the rule id, and no
        // match returns null.
        x0.k_2 query = x0.k_2.e("SELECT * FROM CloudSliceRule WHERE rule_id = (?)", 1);
        if (ruleId == null) {
            query.q0(1);
        } else {
            query.o(1, ruleId);
        }
        database.d();
        Cursor cursor = z0.c_2.b(this.database, query, false, null);
        try {
            int ruleIdColumn = z0.b_2.d(cursor, "rule_id");
            int smallFileThresholdColumn = z0.b_2.d(cursor, "small_file_threshold");
            int enableEncryptionColumn = z0.b_2.d(cursor, "enable_encryption");
            int largeFileRulesColumn = z0.b_2.d(cursor, "large_file_rules");
            int timeColumn = z0.b_2.d(cursor, "time");
            CloudSliceRule result = null;
            if (cursor.moveToFirst()) {
                CloudSliceRule item = new CloudSliceRule();
                if (cursor.isNull(ruleIdColumn)) {
                    item.setRuleId(null);
                } else {
                    item.setRuleId(cursor.getString(ruleIdColumn));
                }
                item.setSmallFileThreshold(cursor.getLong(smallFileThresholdColumn));
                item.setEnableEncryption(cursor.getInt(enableEncryptionColumn) != 0);
                item.setLargeFileRulesJson(cursor.isNull(largeFileRulesColumn) ? null : cursor.getString(largeFileRulesColumn));
                item.setTime(cursor.getLong(timeColumn));
                result = item;
            }
            return result;
        } finally {
            cursor.close();
            query.E();
        }
    }
}
