package app.satellite

import android.content.Context
import app.location.SosReportConfig

/**
 * Call init() first. Until then SatellitePrefBean.isShow() returns false.
 */
interface SatelliteModule : SosReportConfig {
    fun init()

    fun isShow(): Boolean

    fun openSettings(context: Context)

    fun getTitleRes(): Int

    fun getSummaryRes(): Int

    fun getIconRes(): Int
}
