package factory

import app.device.util.ProcessUtil
import app.storage.AppStorage
import app.storage.DbAppStorage
import app.track.AppRuntime
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoProviderImpl
import storage.TrackDatabase

/**
 * Where the app configs and app ids are kept: in the main process's database, which other
 * processes reach through TrackCommonProvider.
 */
object StorageFactory {
    private val database: AppStorage by lazy { DbAppStorage(TrackDatabase.common(AppRuntime.getContext())) }
    private val remoteDao: AppStorage by lazy { TrackCommonDaoProviderImpl(AppRuntime.getContext()) }

    /** The database itself, as the main process (and its provider) uses it. */
    fun getCommonDao(): AppStorage = database

    /** The store for the calling process: the database in the main process, else the provider. */
    fun commonStorage(): AppStorage = if (ProcessUtil.isMainProcess()) database else remoteDao
}
