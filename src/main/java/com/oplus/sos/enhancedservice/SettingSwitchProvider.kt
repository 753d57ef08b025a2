/*
 * Gives the settings tile library a freshly built list holding one StrengthenServiceSwitch,
 * logging a debug line on every request.
 */
package com.oplus.sos.enhancedservice

import app.settings.tile.StrengthenServiceSwitch
import com.oplus.settingstilelib.application.SwitchesProvider
import com.oplus.settingstilelib.application.a_2
import com.oplus.sos.utils.LogUtil

class SettingSwitchProvider : SwitchesProvider() {
    override fun b(): MutableList<a_2?>? {
        LogUtil.logDebugTagged(
            "SettingSwitchProvider",
            "createSwitchControllers called."
        )
        // A new list is built on each call, so callers may change it freely.
        val list: MutableList<a_2?> = ArrayList<a_2?>()
        list.add(StrengthenServiceSwitch())
        return list
    }
}
