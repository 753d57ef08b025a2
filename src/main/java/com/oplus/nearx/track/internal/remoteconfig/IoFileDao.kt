package com.oplus.nearx.track.internal.remoteconfig

import app.track.AppRuntime
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import remote.control.GlobalConfigControl

/**
 * The track SDK's own global config (GlobalConfigControl under the SDK's app id), one for the
 * process: its version goes with every app id's config versions, and it is loaded before the
 * first upload.
 */
object IoFileDao {
    private val control by lazy { GlobalConfigControl(AppRuntime.SDK_APP_ID, AppRuntime.isDebug()) }

    @Volatile
    private var current: List<GlobalConfigEntity>? = null

    fun currentConfig(): List<GlobalConfigEntity>? = current

    fun loadConfig() {
        control.subscribe { current = it }
    }

    fun getProductVersion(): Pair<String, Int>? = control.getStatusMap()

    fun notifyUpdate(productId: String, version: Int) = control.updateVersion(productId, version)

    fun checkUpdate() {
        control.checkUpdate()
    }

    fun release() = control.stop()
}
