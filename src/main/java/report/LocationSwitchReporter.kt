package report

import com.oplus.earthquake.EarthquakeInit
import sos.statistics.SosStatistics

/**
 * Statistics of the earthquake warning's switches (category "05" of the earthquake events):
 * whether the location service was on when a warning came in, and each change of the settings
 * switches (pref_key_earthquake_warning, pref_key_warning_flash, pref_key_earthquake_weak).
 */
object LocationSwitchReporter {
    private const val CATEGORY = "05"
    private const val EVENT_LOCATION_SWITCH = "1509"
    private const val EVENT_SETTINGS_SWITCH = "1510"

    @JvmStatic
    fun report(isLocationOn: Boolean) {
        val context = EarthquakeInit.getApplicationContext() ?: return
        SosStatistics.trackEvent(context, CATEGORY, EVENT_LOCATION_SWITCH, "location_switch", toValue(isLocationOn))
    }

    @JvmStatic
    fun reportSwitch(key: String, isOn: Boolean) {
        val context = EarthquakeInit.getApplicationContext() ?: return
        SosStatistics.trackEvent(context, CATEGORY, EVENT_SETTINGS_SWITCH, key, toValue(isOn))
    }

    private fun toValue(isOn: Boolean) = if (isOn) "1" else "0"
}
