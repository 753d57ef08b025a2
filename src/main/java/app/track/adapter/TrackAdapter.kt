/*
 * Holds event params shared by all statistics backends and picks the backend when the adapter is
 * created. Callers chain putParam, then call track, which each subclass sends its own way using
 * getParams(). The factory checks in a fixed order: a given config first, then the v3, v2 and v1
 * switches, falling back to a no-op adapter.
 */
package app.track.adapter

import android.content.Context
import logging.Logger
import trackconfig.TrackConfig

/**
 * TrackAdapter
 *
 * 背景：
 * 适配统计 v1/v2/v3
 */

abstract class TrackAdapter {

    /**
     * Insertion order is kept, and putting an existing key again replaces its value but keeps its
     * first position.
     */
    private val params = linkedMapOf<String, String>()

    /**
     * Null values are skipped rather than stored, and the adapter itself is returned so calls can
     * chain; for example, putParam("a","1").putParam("b",null) leaves only a=1.
     */
    fun putParam(key: String, value: String?) = this.apply {
        if (value != null) params[key] = value
    }

    protected fun getParams(): Map<String, String> {
        return params
    }

    abstract fun track(appId: Int, categoryId: String, eventId: String)

    companion object Factory {

        fun create(context: Context, config: TrackConfig?, logger: Logger): TrackAdapter {
            return if (config != null) {
                // 有配置时优先使用
                ConfigTrackAdapter(context, config, logger)
            } else if (TrackSwitches.isTrackEnabled()) {
                // v3
                JsonTrackAdapter(logger)
            } else if (TrackSwitches.isTrackInitialized()) {
                // v2
                NearxTrackAdapter(logger)
            } else if (TrackSwitches.isSwitchOn(context)) {
                // v1
                LegacyTrackAdapter(context, logger)
            } else {
                // 不开启
                NoopTrackAdapter()
            }
        }

    }
}
