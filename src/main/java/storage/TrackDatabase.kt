/*
 * Maps annotated entity classes onto SQLite tables by reflection. columns() reads each class's _id
 * field and @Column fields once into a process-wide cache, and createTable, onUpgrade, toValues
 * and fromCursor all share it. Each insert call runs in one transaction. Queries build new entity
 * objects through the no-argument constructor and copy each non-null column back into its field.
 * The companion keeps one helper per database name, so forApp and common hand the same instance to
 * every caller.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import dao.BalanceCompleteness
import database.Column
import database.Entity
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import query.QueryOptions

/**
 * The track SDK's SQLite store. Tables and columns come from the entity classes' annotations
 * ([Entity], [Column]; the primary key is the field _id); rows are read back into new entity
 * objects. A newer schema version adds the tables and columns marked with a later addedVersion.
 */
class TrackDatabase(context: Context, name: String, private val entities: List<Class<*>>) :
    SQLiteOpenHelper(context, name, null, VERSION) {

    /**
     * column is null only for the _id field, which is how columnSql and toValues tell the primary
     * key from ordinary columns.
     */
    private class ColumnInfo(val field: Field, val name: String, val column: Column?)

    private fun table(cls: Class<*>): String = cls.getAnnotation(Entity::class.java)!!.tableName

    private fun columns(cls: Class<*>): List<ColumnInfo> = columnCache.getOrPut(cls) {
        cls.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.mapNotNull { field ->
            val column = field.getAnnotation(Column::class.java)
            when {
                field.name == ID -> ColumnInfo(field, ID, null)
                // An empty dbColumnName falls back to the field name, e.g. a field appId with no
                // name set becomes column appId.
                column != null -> ColumnInfo(field, column.dbColumnName.ifEmpty { field.name }, column)
                else -> null
            }?.also { it.field.isAccessible = true }
        }
    }

    /**
     * Every non-String field, Boolean included, becomes INTEGER; toValues writes booleans as 1 or
     * 0 to match.
     */
    private fun sqlType(field: Field): String =
        if (field.type == String::class.java) "TEXT" else "INTEGER"

    private fun columnSql(info: ColumnInfo): String {
        if (info.column == null) return "$ID INTEGER PRIMARY KEY AUTOINCREMENT"
        val default = info.column.defaultValue
        // The default is always quoted as text, e.g. a field count with defaultValue 0 gives count
        // INTEGER DEFAULT '0'; an empty default adds no clause.
        return "${info.name} ${sqlType(info.field)}" + if (default.isEmpty()) "" else " DEFAULT '$default'"
    }

    private fun createTable(db: SQLiteDatabase, cls: Class<*>) {
        val entity = cls.getAnnotation(Entity::class.java)!!
        db.execSQL("CREATE TABLE IF NOT EXISTS ${entity.tableName} (${columns(cls).joinToString { columnSql(it) }})")
        entity.indices.forEach { index ->
            val cols = index.value.joinToString(",")
            // The index name joins the table and column names with underscores, e.g. columns a and
            // b on table t give index t_a_b on t (a,b).
            db.execSQL("CREATE INDEX IF NOT EXISTS ${entity.tableName}_${index.value.joinToString("_")} ON ${entity.tableName} ($cols)")
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        entities.forEach { createTable(db, it) }
    }

    /**
     * A table whose entity addedVersion is above oldVersion is created whole; otherwise only its
     * columns with a later addedVersion are added, _id counting as version 1. E.g. upgrading from
     * 2, a column marked 3 is added, columns marked 1 or 2 are left alone.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        entities.forEach { cls ->
            if (cls.getAnnotation(Entity::class.java)!!.addedVersion > oldVersion) {
                createTable(db, cls)
            } else {
                columns(cls).filter { (it.column?.addedVersion ?: 1) > oldVersion }.forEach {
                    db.execSQL("ALTER TABLE ${table(cls)} ADD COLUMN ${columnSql(it)}")
                }
            }
        }
    }

    private fun toValues(item: Any): ContentValues = ContentValues().apply {
        // _id is skipped so SQLite assigns it; types other than String, Long, Int and Boolean are
        // written as their toString text.
        columns(item.javaClass).filter { it.column != null }.forEach {
            when (val value = it.field.get(item)) {
                null -> putNull(it.name)
                is String -> put(it.name, value)
                is Long -> put(it.name, value)
                is Int -> put(it.name, value)
                is Boolean -> put(it.name, if (value) 1 else 0)
                else -> put(it.name, value.toString())
            }
        }
    }

    private fun <T> fromCursor(cursor: Cursor, cls: Class<T>): T {
        // Every entity class needs a no-argument constructor.
        val item = cls.getDeclaredConstructor().newInstance()
        columns(cls).forEach {
            val index = cursor.getColumnIndex(it.name)
            // A column missing from the result or holding NULL leaves the field at its constructor
            // value.
            if (index < 0 || cursor.isNull(index)) return@forEach
            val value: Any = when (it.field.type) {
                String::class.java -> cursor.getString(index)
                java.lang.Long.TYPE, java.lang.Long::class.java -> cursor.getLong(index)
                Integer.TYPE, Integer::class.java -> cursor.getInt(index)
                // Any non-zero integer reads back as true, matching the 1 or 0 written by
                // toValues.
                java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> cursor.getInt(index) != 0
                else -> cursor.getString(index)
            }
            it.field.set(item, value)
        }
        return item
    }

    /** Inserts each item into its entity's table; returns how many rows went in. */
    fun insert(
        items: List<Any>,
        strategy: DbInsertOptions.ConflictStrategy = DbInsertOptions.ConflictStrategy.TYPE_INSERT_ABORT_ON_CONFLICT
    ): Int {
        val conflict = when (strategy) {
            DbInsertOptions.ConflictStrategy.TYPE_INSERT_IGNORE_ON_CONFLICT -> SQLiteDatabase.CONFLICT_IGNORE
            DbInsertOptions.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT -> SQLiteDatabase.CONFLICT_REPLACE
            DbInsertOptions.ConflictStrategy.TYPE_INSERT_ABORT_ON_CONFLICT -> SQLiteDatabase.CONFLICT_ABORT
        }
        val db = writableDatabase
        var count = 0
        // endTransaction commits only after setTransactionSuccessful, so an exception from any
        // insert rolls back every earlier insert of this call.
        db.beginTransaction()
        try {
            items.forEach {
                // insertWithOnConflict returns -1 when no row is inserted, e.g. a duplicate under
                // IGNORE, so count holds only rows that went in.
                if (db.insertWithOnConflict(table(it.javaClass), null, toValues(it), conflict) != -1L) count++
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return count
    }

    /** The matching rows, or null when none match. */
    fun <T> query(options: QueryOptions, cls: Class<T>): List<T>? {
        // No selection arguments are bound, so the selection carries its values inline; a null
        // limit means no limit.
        readableDatabase.query(
            table(cls), null, options.selection, null, null, null, options.orderBy, options.limit?.toString()
        ).use { cursor ->
            val rows = ArrayList<T>()
            while (cursor.moveToNext()) rows.add(fromCursor(cursor, cls))
            // An empty result is returned as null, not as an empty list.
            return rows.ifEmpty { null }
        }
    }

    /**
     * A null where updates every row of the table.
     */
    fun update(values: ContentValues, where: String?, cls: Class<*>): Int =
        writableDatabase.update(table(cls), values, where, null)

    fun delete(where: String?, cls: Class<*>): Int = writableDatabase.delete(table(cls), where, null)

    fun count(where: String?, cls: Class<*>): Int {
        val sql = "SELECT COUNT(*) FROM ${table(cls)}" + if (where == null) "" else " WHERE $where"
        // COUNT(*) yields one row; the 0 covers a cursor with none.
        readableDatabase.rawQuery(sql, null).use { return if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    companion object {
        /**
         * Raising VERSION is what runs onUpgrade for the tables and columns marked with a later
         * addedVersion.
         */
        private const val VERSION = 4
        private const val ID = "_id"
        private val columnCache = java.util.concurrent.ConcurrentHashMap<Class<*>, List<ColumnInfo>>()
        /**
         * Keyed by database name, so callers asking for the same name share one helper and its
         * connection.
         */
        private val opened = java.util.concurrent.ConcurrentHashMap<String, TrackDatabase>()

        /** One app id's events and balance rows. */
        fun forApp(context: Context, appId: Long): TrackDatabase = opened.getOrPut("track_sqlite_$appId") {
            // Each app id gets its own file, e.g. app id 5 opens track_sqlite_5.db.
            TrackDatabase(
                context, "track_sqlite_$appId.db", listOf(
                    TrackEventAllNet::class.java, TrackEventWifi::class.java, TrackEventHashAllNet::class.java,
                    TrackEventHashWifi::class.java, TrackEventRealTime::class.java, BalanceCompleteness::class.java
                )
            )
        }

        /** The app configs and app ids shared by every app id of the process. */
        fun common(context: Context): TrackDatabase = opened.getOrPut("track_common") {
            TrackDatabase(context, "track_common.db", listOf(AppConfig::class.java, AppIds::class.java))
        }
    }
}
