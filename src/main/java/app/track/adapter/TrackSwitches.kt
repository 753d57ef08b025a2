/*
 * Probes each statistics SDK and turns any Throwable, such as a missing class or a failed init,
 * into false, so the factory falls through to the next option. initTrack sets the config on the
 * same IdentityStore instance that the v3 check probes.
 */
package app.track.adapter

import android.content.Context
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.statistics.NearMeStatistics
import track.IdentityStore

object TrackSwitches {

    private var enabled = true

    fun isSwitchOn(context: Context): Boolean {
        return try {
            NearMeStatistics.isSwitchOn(context)
        } catch (e: Throwable) {
            false
        }
    }

    fun isTrackInitialized(): Boolean {
        return try {
            NearxTrackHelper.hasInit
        } catch (e: Throwable) {
            false
        }
    }

    fun isTrackEnabled(): Boolean {
        return try {
            // 开关
            if (!enabled) return false

            // 获取实例失败时视为不可用
            IdentityStore.getInstance(20214L)
            true
        } catch (e: Throwable) {
            false
        }
    }

    fun initTrack() {
        val config = IdentityStore.StatisticsConfig.StatisticsConfigBuilder(
            "YOUR_APP_ID", "YOUR_APP_SECRET"
        ).build()
        IdentityStore.getInstance(20214L).setStatisticsConfig(config)
    }

}
