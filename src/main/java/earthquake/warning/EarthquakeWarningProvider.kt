/*
 * Answers the FeatureSupport queries for earthquake warning by delegating each one to a single
 * EarthquakeSettingPref that is created on the first query needing it; isSupport alone bypasses
 * the preferences and asks EarthquakeInit.
 */
package earthquake.warning

import com.oplus.earthquake.EarthquakeInit
import device.FeatureSupport

class EarthquakeWarningProvider : FeatureSupport {

    private val settingPref by lazy {
        createSettingPref()
    }

    private fun createSettingPref(): EarthquakeSettingPref {
        return EarthquakeSettingPref()
    }

    override fun isAvailable(): Boolean {
        // True only when both the notification setting and the warning switch are on.
        return settingPref.isWarningFullyEnabled()
    }

    override fun isActive(): Boolean {
        return settingPref.isEarthquakeWarningOn()
    }

    override fun isReady(): Boolean {
        return settingPref.isWarningFlashEnabled()
    }

    override fun isVisible(): Boolean {
        return settingPref.isWeakNotificationEnabled()
    }

    override fun getScale(): Float {
        return settingPref.getIntensityThreshold()
    }

    override fun isSupport(): Boolean {
        // 是否支持地震预警
        return !EarthquakeInit.isEarthQuakeWarningDisable()
    }
}
