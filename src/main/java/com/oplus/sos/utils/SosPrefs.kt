/*
 * Application-wide BasePrefs singleton; DailyReporter stores its last report time here.
 */
package com.oplus.sos.utils

import satellite.AppContextHolder

object SosPrefs: BasePrefs(AppContextHolder.getApplicationContext()) {
    override fun getSharedPreferencesName(): String = ""
}
