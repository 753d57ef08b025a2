/*
 * Supplies the Room implementation of CloudCkSpecialBase for four tables: CalraDexFile,
 * CloudKeyValue, CloudSliceFile and CloudTransferRecordEntity. Room calls createOpenHelper to get
 * a SQLite helper whose delegate creates the tables for a new file, checks their schema against
 * the expected columns, and drops them on a destructive migration. createInvalidationTracker
 * registers the same four table names so observers hear about writes to them. The four DAO getters
 * each build one implementation bound to this database on first use, and getRequiredTypeConverters
 * tells Room which converters each DAO needs.
 */
package com.heytap.aldator.libcommon.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.calradex.dao.CalraDexFileDao;
import app.calradex.dao.CalraDexFileDaoImpl;
import app.calradex.dao.CloudSliceFileDao;
import app.calradex.dao.CloudSliceFileDaoImpl;
import app.calradex.dao.CloudTransferRecordDao;
import app.calradex.dao.CloudTransferRecordDaoImpl1;
import v4.KeyValueDao;
import v4.KeyValueDao_Impl;

public final class CloudCkSpecialBase_Impl extends CloudCkSpecialBase {
  /**
   * Set by getKeyValueDao; volatile, so the unlocked null check in the getter sees a DAO that
   * another thread fully constructed before publishing it.
   */
  private volatile KeyValueDao keyValueDao;

  /**
   * This field holds the CalraDexFile DAO and ioFileDao holds the CloudSliceFile DAO. Each getter
   * returns the field it is named after, not the DAO for the table with that name.
   */
  private volatile CalraDexFileDao sliceFileDao;

  /**
   * Set once by getIoFileDao, under the same lock on this instance as the other DAO fields.
   */
  private volatile CloudSliceFileDao ioFileDao;

  /**
   * Stays null until getTransferRecordDao is first called.
   */
  private volatile CloudTransferRecordDao transferRecordDao;

  /**
   * Double-checked locking: the fast path returns the cached DAO without locking; otherwise the
   * null check is repeated under the lock on this database, so two racing threads build only one
   * CalraDexFileDaoImpl. All four getters share that lock, so first calls to different getters
   * wait on each other briefly.
   */
  @Override
  public CalraDexFileDao getSliceFileDao() {
    if (sliceFileDao != null) {
      return sliceFileDao;
    } else {
      synchronized(this) {
        if(sliceFileDao == null) {
          sliceFileDao = new CalraDexFileDaoImpl(this);
        }
        return sliceFileDao;
      }
    }
  }

  /**
   * Same pattern as getSliceFileDao, building one KeyValueDao_Impl bound to this database.
   */
  @Override
  public KeyValueDao getKeyValueDao() {
    if (keyValueDao != null) {
      return keyValueDao;
    } else {
      synchronized(this) {
        if(keyValueDao == null) {
          keyValueDao = new KeyValueDao_Impl(this);
        }
        return keyValueDao;
      }
    }
  }

  /**
   * Returns a CloudSliceFileDaoImpl created at most once per database instance.
   */
  @Override
  public CloudSliceFileDao getIoFileDao() {
    if (ioFileDao != null) {
      return ioFileDao;
    } else {
      synchronized(this) {
        if(ioFileDao == null) {
          ioFileDao = new CloudSliceFileDaoImpl(this);
        }
        return ioFileDao;
      }
    }
  }

  /**
   * Builds CloudTransferRecordDaoImpl1 once, on the first call, in the same way.
   */
  @Override
  public CloudTransferRecordDao getTransferRecordDao() {
    if (transferRecordDao != null) {
      return transferRecordDao;
    } else {
      synchronized(this) {
        if(transferRecordDao == null) {
          transferRecordDao = new CloudTransferRecordDaoImpl1(this);
        }
        return transferRecordDao;
      }
    }
  }

  /**
   * The table names passed here must match those created in createAllTables exactly; a write to a
   * table left out of this list would not notify its observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this schema declares no FTS tables and no views, so no table
    // shadows or backs another.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CalraDexFile","CloudKeyValue","CloudSliceFile","CloudTransferRecordEntity");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. The two strings after the delegate are the
    // identity hash and a legacy hash, which Room compares with the hash stored in
    // room_master_table when it opens an existing file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column definition must agree with the TableInfo built in onValidateSchema,
        // including NOT NULL and the DEFAULT text, or schema validation after a migration fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CalraDexFile` (`record_id` TEXT DEFAULT '', `module` TEXT DEFAULT '', `zone` TEXT DEFAULT '', `type` INTEGER NOT NULL, `file_uri` TEXT DEFAULT '', `md5` TEXT DEFAULT '', `cloud_id` TEXT DEFAULT '', `file_path` TEXT DEFAULT '', `share_info` TEXT DEFAULT '', `cache_uri` TEXT DEFAULT '', `thumb_info` TEXT DEFAULT '', `priority` INTEGER NOT NULL DEFAULT 0, `extra` TEXT DEFAULT '', `server_extra` TEXT DEFAULT '', `check_payload` TEXT DEFAULT '', `limit_type` INTEGER NOT NULL DEFAULT 0, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_size` INTEGER NOT NULL, `status` INTEGER NOT NULL, `slice_rule_id` TEXT DEFAULT '', `space_id` TEXT DEFAULT '', `io_url` TEXT DEFAULT '', `complete_url` TEXT DEFAULT '', `error_code` INTEGER NOT NULL, `sub_error_code` INTEGER NOT NULL, `error_msg` TEXT DEFAULT '', `update_time` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudKeyValue` (`cloudkey` TEXT NOT NULL DEFAULT '', `cloudvalue` TEXT DEFAULT '', PRIMARY KEY(`cloudkey`))");
        // Composite primary key: one row per slice, keyed by the task id and the slice number, so
        // inserting the same pair twice conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudSliceFile` (`file_task_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `number` INTEGER NOT NULL, `chunk_size` INTEGER NOT NULL, `status` INTEGER NOT NULL DEFAULT 0, `error_code` INTEGER NOT NULL DEFAULT 0, `error_msg` TEXT DEFAULT '', PRIMARY KEY(`file_task_id`, `number`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudTransferRecordEntity` (`_key` TEXT NOT NULL, `transfer_type` INTEGER NOT NULL, `file_size` INTEGER NOT NULL DEFAULT 0, `data` INTEGER NOT NULL, `success_count` INTEGER NOT NULL, `fail_count` INTEGER NOT NULL, PRIMARY KEY(`_key`))");
        // The hash written to room_master_table must equal the first hash string passed to
        // RoomOpenHelper, or a later open of the file is rejected as a schema mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5a4a8cf4bdea08f16b48b08d316ae01b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CalraDexFile`");
        _db.execSQL("DROP TABLE IF EXISTS `CloudKeyValue`");
        _db.execSQL("DROP TABLE IF EXISTS `CloudSliceFile`");
        _db.execSQL("DROP TABLE IF EXISTS `CloudTransferRecordEntity`");
        // The guard skips notification when the callback list is null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a new file; it only forwards the event to each registered
      // callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Storing the handle in mDatabase and calling internalInitialize before the callbacks means
      // they see a database whose invalidation tracker is already set up.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitialize(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      // Called after the migration steps; it passes the database to DBUtil.dropFtsSyncTriggers.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo for each table, reads the real one with TableInfo.read and
      // compares them. The first mismatch returns an invalid result carrying both descriptions,
      // and the tables after it are not checked. The result is valid only when all four match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 27 equals the column count of CalraDexFile. A new column must be added
        // here and in createAllTables together.
        final HashMap<String, TableInfo.Column> _columnsCalraDexFile = new HashMap<String, TableInfo.Column>(27);
        // Column arguments are the name, SQL type, not-null flag, primary key position (0 for
        // none), default value as SQL text, then a fixed 1. A TEXT default of "''" here matches
        // DEFAULT '' in createAllTables.
        _columnsCalraDexFile.put("record_id", new TableInfo.Column("record_id", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("module", new TableInfo.Column("module", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("zone", new TableInfo.Column("zone", "TEXT", false, 0, "''", 1));
        // type has a null default because its CREATE clause gives NOT NULL with no DEFAULT.
        _columnsCalraDexFile.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("file_uri", new TableInfo.Column("file_uri", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("share_info", new TableInfo.Column("share_info", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("cache_uri", new TableInfo.Column("cache_uri", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("thumb_info", new TableInfo.Column("thumb_info", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, "0", 1));
        _columnsCalraDexFile.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("server_extra", new TableInfo.Column("server_extra", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("check_payload", new TableInfo.Column("check_payload", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("limit_type", new TableInfo.Column("limit_type", "INTEGER", true, 0, "0", 1));
        // _id is the only primary key column of this table, so its position is 1.
        _columnsCalraDexFile.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsCalraDexFile.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("slice_rule_id", new TableInfo.Column("slice_rule_id", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("space_id", new TableInfo.Column("space_id", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("io_url", new TableInfo.Column("io_url", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("complete_url", new TableInfo.Column("complete_url", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("sub_error_code", new TableInfo.Column("sub_error_code", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, "0", 1));
        // Empty sets: no foreign keys or indices are expected for this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalraDexFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalraDexFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalraDexFile = new TableInfo("CalraDexFile", _columnsCalraDexFile, _foreignKeysCalraDexFile, _indicesCalraDexFile);
        // Reads the columns, foreign keys and indices that are actually present in the opened
        // file.
        final TableInfo _existingCalraDexFile = TableInfo.read(_db, "CalraDexFile");
        if (! _infoCalraDexFile.equals(_existingCalraDexFile)) {
          // The message names the table and its entity class, then the expected and found schemas,
          // so a rejected file shows exactly which column differs.
          return new RoomOpenHelper.ValidationResult(false, "CalraDexFile(com.heytap.aldator.libsync.service.CalraDexFile).\n"
                  + " Expected:\n" + _infoCalraDexFile + "\n"
                  + " Found:\n" + _existingCalraDexFile);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudKeyValue = new HashMap<String, TableInfo.Column>(2);
        // cloudkey is NOT NULL with a '' default and primary key position 1, matching PRIMARY
        // KEY(`cloudkey`).
        _columnsCloudKeyValue.put("cloudkey", new TableInfo.Column("cloudkey", "TEXT", true, 1, "''", 1));
        _columnsCloudKeyValue.put("cloudvalue", new TableInfo.Column("cloudvalue", "TEXT", false, 0, "''", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudKeyValue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudKeyValue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudKeyValue = new TableInfo("CloudKeyValue", _columnsCloudKeyValue, _foreignKeysCloudKeyValue, _indicesCloudKeyValue);
        final TableInfo _existingCloudKeyValue = TableInfo.read(_db, "CloudKeyValue");
        if (! _infoCloudKeyValue.equals(_existingCloudKeyValue)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudKeyValue(com.heytap.aldator.libcommon.db.kv.CloudKeyValue).\n"
                  + " Expected:\n" + _infoCloudKeyValue + "\n"
                  + " Found:\n" + _existingCloudKeyValue);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudSliceFile = new HashMap<String, TableInfo.Column>(7);
        // file_task_id and number have primary key positions 1 and 2, in the order of PRIMARY
        // KEY(`file_task_id`, `number`); swapping the positions would fail validation.
        _columnsCloudSliceFile.put("file_task_id", new TableInfo.Column("file_task_id", "INTEGER", true, 1, null, 1));
        _columnsCloudSliceFile.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsCloudSliceFile.put("number", new TableInfo.Column("number", "INTEGER", true, 2, null, 1));
        _columnsCloudSliceFile.put("chunk_size", new TableInfo.Column("chunk_size", "INTEGER", true, 0, null, 1));
        _columnsCloudSliceFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "0", 1));
        _columnsCloudSliceFile.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, "0", 1));
        _columnsCloudSliceFile.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudSliceFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudSliceFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudSliceFile = new TableInfo("CloudSliceFile", _columnsCloudSliceFile, _foreignKeysCloudSliceFile, _indicesCloudSliceFile);
        final TableInfo _existingCloudSliceFile = TableInfo.read(_db, "CloudSliceFile");
        if (! _infoCloudSliceFile.equals(_existingCloudSliceFile)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudSliceFile(com.heytap.aldator.libcommon.db.io.CloudSliceFile).\n"
                  + " Expected:\n" + _infoCloudSliceFile + "\n"
                  + " Found:\n" + _existingCloudSliceFile);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudTransferRecordEntity = new HashMap<String, TableInfo.Column>(6);
        // _key is the single primary key; file_size is the only column in this table with a
        // default, 0.
        _columnsCloudTransferRecordEntity.put("_key", new TableInfo.Column("_key", "TEXT", true, 1, null, 1));
        _columnsCloudTransferRecordEntity.put("transfer_type", new TableInfo.Column("transfer_type", "INTEGER", true, 0, null, 1));
        _columnsCloudTransferRecordEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, "0", 1));
        _columnsCloudTransferRecordEntity.put("data", new TableInfo.Column("data", "INTEGER", true, 0, null, 1));
        _columnsCloudTransferRecordEntity.put("success_count", new TableInfo.Column("success_count", "INTEGER", true, 0, null, 1));
        _columnsCloudTransferRecordEntity.put("fail_count", new TableInfo.Column("fail_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudTransferRecordEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudTransferRecordEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudTransferRecordEntity = new TableInfo("CloudTransferRecordEntity", _columnsCloudTransferRecordEntity, _foreignKeysCloudTransferRecordEntity, _indicesCloudTransferRecordEntity);
        final TableInfo _existingCloudTransferRecordEntity = TableInfo.read(_db, "CloudTransferRecordEntity");
        if (! _infoCloudTransferRecordEntity.equals(_existingCloudTransferRecordEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudTransferRecordEntity(com.heytap.aldator.libcommon.db.io.CloudTransferRecordEntity).\n"
                  + " Expected:\n" + _infoCloudTransferRecordEntity + "\n"
                  + " Found:\n" + _existingCloudTransferRecordEntity);
        }
        // All four tables matched their expected schema.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5a4a8cf4bdea08f16b48b08d316ae01b", "ac83180d80f1d4a38c57c9844461d275");
    // The helper configuration takes the database file name from the Room configuration and uses
    // the open callback above; the factory in the configuration then makes the helper Room uses.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation declares, so Room can
   * check that they were supplied when the database is built.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(KeyValueDao.class, KeyValueDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalraDexFileDao.class, CalraDexFileDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CloudSliceFileDao.class, CloudSliceFileDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CloudTransferRecordDao.class, CloudTransferRecordDaoImpl1.getRequiredConverters());
    return _typeConvertersMap;
  }
}
