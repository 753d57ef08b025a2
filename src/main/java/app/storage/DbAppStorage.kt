/*
 * Implements AppStorage on TrackDatabase, running each write as a query followed by an update or
 * an insert while holding one lock object. saveAppIds also fills an in-memory id set, and
 * getAllAppIds reads that set first. The two config writers differ only in which columns they
 * overwrite when the query finds something.
 */
package app.storage

import android.content.ContentValues
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import java.util.concurrent.CopyOnWriteArraySet
import query.QueryOptions
import storage.DbInsertOptions
import storage.TrackDatabase

class DbAppStorage(private val database: TrackDatabase) : AppStorage {

    /**
     * Every database call in this class runs inside synchronized on this object, so a query and
     * the update or insert that follows it do not interleave with another method's calls.
     */
    private val lock = Any()

    /**
     * Holds every app id passed to saveAppIds on this instance, plus the stored ids loaded on the
     * first save; nothing removes entries.
     */
    private val appIdsCache by lazy { CopyOnWriteArraySet<Long>() }

    override fun saveAppIds(appIds: AppIds) {
        synchronized(lock) {
            // A non-null result leads to an update that only refreshes update_time and keeps the
            // stored create time. A null result leads to an insert with both times set to the same
            // current instant.
            val cacheAppIds = database.query(
                QueryOptions(selection = "app_id=${appIds.appId}"),
                AppIds::class.java
            )

            if (cacheAppIds != null) {
                val contentValues = ContentValues().apply {
                    put("update_time", System.currentTimeMillis())
                }

                database.update(
                    contentValues,
                    "app_id=${appIds.appId}",
                    AppIds::class.java
                )
            } else {
                appIds.createTime = System.currentTimeMillis()
                appIds.updateTime = appIds.createTime
                database.insert(
                    listOf(appIds),
                    DbInsertOptions.ConflictStrategy.TYPE_INSERT_IGNORE_ON_CONFLICT
                )
            }

            // The first save finds the set empty, so it is seeded from every stored row before the
            // new id is added. Later saves add one id each, and the set ignores duplicates.
            if (appIdsCache.isEmpty()) {
                database.query(
                    QueryOptions(),
                    AppIds::class.java
                )?.map {
                    it.appId
                }?.let {
                    appIdsCache.addAll(it)
                }
            }

            appIdsCache.add(appIds.appId)
        }
    }

    override fun getAllAppIds(): Array<Long>? {
        // A non-empty set is returned as an array snapshot without taking the lock or touching the
        // database. Otherwise the ids are read from the table, and a null query result gives null.
        if (appIdsCache.isNotEmpty()) {
            return appIdsCache.toTypedArray()
        }

        return synchronized(lock) {
            database.query(
                QueryOptions(),
                AppIds::class.java
            )?.map {
                it.appId
            }?.toTypedArray()
        }
    }

    override fun upsertAppConfig(appConfig: AppConfig) {
        synchronized(lock) {
            val cacheAppConfig = database.query(
                QueryOptions(selection = "app_id=${appConfig.appId}"),
                AppConfig::class.java
            )

            // When the query returns something, only custom_head is overwritten and the stored
            // row's other columns stay as they were. Otherwise the whole object is inserted, and a
            // conflict is ignored.
            if (cacheAppConfig != null) {
                val contentValues = ContentValues().apply {
                    put("custom_head", appConfig.customHead)
                }

                database.update(
                    contentValues,
                    "app_id=${appConfig.appId}",
                    AppConfig::class.java
                )
            } else {
                database.insert(
                    listOf(appConfig),
                    DbInsertOptions.ConflictStrategy.TYPE_INSERT_IGNORE_ON_CONFLICT
                )
            }
        }
    }

    override fun updateAppConfig(appConfig: AppConfig) {
        synchronized(lock) {
            val cacheAppConfig = database.query(
                QueryOptions(selection = "app_id=${appConfig.appId}"),
                AppConfig::class.java
            )

            if (cacheAppConfig != null) {
                val contentValues = ContentValues().apply {
                    // A blank custom head keeps the stored value, while channel is written every
                    // time. For example, a customHead of spaces with channel "x" updates channel
                    // only.
                    if (!appConfig.customHead.isBlank()) {
                        put("custom_head", appConfig.customHead)
                    }
                    put("channel", appConfig.channel)
                }

                database.update(
                    contentValues,
                    "app_id=${appConfig.appId}",
                    AppConfig::class.java
                )
            } else {
                database.insert(
                    listOf(appConfig),
                    DbInsertOptions.ConflictStrategy.TYPE_INSERT_IGNORE_ON_CONFLICT
                )
            }
        }
    }

    override fun getAppConfig(appId: Long): AppConfig? {
        return synchronized(lock) {
            // Returns the first matching row, or null when the query gives null or no rows.
            database.query(
                QueryOptions(selection = "app_id=$appId"),
                AppConfig::class.java
            )?.firstOrNull()
        }
    }

    companion object {


    }
}
