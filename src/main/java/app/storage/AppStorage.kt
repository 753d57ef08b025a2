/*
 * Declares storage for app id records and per-app configuration rows, all keyed by app id.
 */
package app.storage

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

interface AppStorage {

    fun saveAppIds(appIds: AppIds)
    fun getAllAppIds(): Array<Long>?

    fun upsertAppConfig(appConfig: AppConfig)
    fun updateAppConfig(appConfig: AppConfig)
    fun getAppConfig(appId: Long): AppConfig?
}
