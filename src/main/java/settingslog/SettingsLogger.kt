package settingslog

import com.oplus.sos.utils.LogUtil

/**
 * Logs the settings switches that the user turns on or off.
 */
object SettingsLogger {

    @JvmStatic
    fun logSwitchChange(key: String, checked: Boolean) {
        LogUtil.logInfoTagged("SettingsLogger", "switch $key turned ${if (checked) "on" else "off"}")
    }
}
