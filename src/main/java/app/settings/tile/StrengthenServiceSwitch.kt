/*
 * Exposes an SOS on/off switch to the Settings tile library, which asks this controller for its
 * key, category, summary and checked state and forwards user toggles to onCheckedChanged.
 */
package app.settings.tile

import app.autocall.SosSettings
import com.oplus.settingstilelib.application.SwitchController
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LogUtil

/**
 * Settings tile switch whose checked state is read from the alarm-assistance flag in
 * EmergencyCallSettings.
 */
class StrengthenServiceSwitch : SwitchController() {

    companion object {
        /**
         * Identifier the tile host uses to tell this switch apart from other switches.
         */
        private const val KEY = "key_com_oplus_sos_strengthen_service"
    }

    override fun getKey(): String = KEY

    /**
     * No summary text is supplied for either checked state.
     */
    override fun getSummary(checked: Boolean): String? = null

    override fun getCategory(): SwitchController.Category =
        SwitchController.Category("com.oplus.settings.category.ia.strengthen_service")

    override fun isChecked(): Boolean {
        val isChecked = EmergencyCallSettings.getInstance().isAlarmAssistanceOn()
        LogUtil.logDebugTagged("SettingSwitchController", "isChecked(): checked = $isChecked")
        return isChecked
    }

    /**
     * The new state is written through SosSettings rather than the EmergencyCallSettings object
     * that isChecked reads, and true is returned no matter what the call did.
     */
    override fun onCheckedChanged(checked: Boolean): Boolean {
        LogUtil.logDebugTagged("SettingSwitchController", "onCheckedChanged checked = $checked")
        SosSettings.getInstance().setSosEnabled(checked)
        return true
    }
}
