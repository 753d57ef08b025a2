/*
 * Manages one SQLite file per database name, each with a single settings table created at schema
 * version 1 and no upgrade steps. getInstance caches one helper per name, and the caller supplies
 * the SQLiteDatabase for each delete, insert, query or update. Each call is synchronized on the
 * helper, logs any Throwable through SyncLogger and returns a fallback value instead of throwing:
 * 0 from delete, -1 from insert and update, null from query.
 */
package app.settings

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.agent.SyncLogger

internal class SettingsDatabase private constructor(
    context: Context?,
    name: String?
) :
    SQLiteOpenHelper(context, name, null, 1, null) {
    /**
     * Returns the number of rows removed, or 0 after a caught failure, which is also the count
     * when no row matches.
     */
    fun delete(db: SQLiteDatabase, whereClause: String, whereArgs: Array<String?>): Int {
        synchronized(this) {
            val stmt_already_compiled = 0
            return try {
                db.delete(
                    "settings",
                    whereClause,
                    whereArgs
                )
            } catch (t: Throwable) {
                SyncLogger.error("SettingsSyncAgent", "delete error = $t")
                stmt_already_compiled
            }
        }
    }

    /**
     * Returns the new row id, or -1 after a caught failure, the same value SQLiteDatabase.insert
     * gives when it cannot insert a row.
     */
    fun insert(db: SQLiteDatabase, nullColumnHack: String?, values: ContentValues): Long {
        synchronized(this) {
            return try {
                db.insert(
                    "settings",
                    nullColumnHack,
                    values
                )
            } catch (t: Throwable) {
                SyncLogger.error("SettingsSyncAgent", "insert error = $t")
                -1
            }
        }
    }

    @Synchronized
    fun query(
        db: SQLiteDatabase, columns: Array<String>,
        selection: String?, selectionArgs: Array<String?>?, groupBy: String?, having: String?,
        orderBy: String?
    ): Cursor? {
        // The caller owns the returned cursor and must close it; null means the query threw.
        return try {
            db.query(
                "settings",
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
            )
        } catch (t: Throwable) {
            SyncLogger.error("SettingsSyncAgent", "query error = $t")
            null
        }
    }

    fun update(
        db: SQLiteDatabase,
        values: ContentValues,
        whereClause: String,
        whereArgs: Array<String?>
    ): Int {
        synchronized(this) {
            return try {
                db.update(
                    "settings",
                    values,
                    whereClause,
                    whereArgs
                )
            } catch (t: Throwable) {
                // -1 marks a failed write, so it cannot be mistaken for an update that matched no row.
                SyncLogger.error("SettingsSyncAgent", "update error = $t")
                -1
            }
        }
    }

    /**
     * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
     */
    override fun onCreate(database: SQLiteDatabase?) {
        database?.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT, value TEXT, sys_version INTEGER);")
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    companion object {
        /**
         * Keyed by database name, so two names give two helpers and two files; getInstance's lock
         * guards this map.
         */
        private val instances = HashMap<String, SettingsDatabase>()
        @Synchronized
        fun getInstance(context: Context, dbName: String): SettingsDatabase {
            var instance = instances[dbName]
            if (instance == null) {
                instance =
                    SettingsDatabase(context, name = dbName)
                instances[dbName] = instance
            }
            return instance
        }
    }
}
