/*
 * Application-level startup that ApplicationInit runs in the background. It sets up statistics and
 * the daily report, loads number configs, turns emergency mode off and encrypts old stored data.
 */
package app.init

import android.content.Context
import app.config.ConsulateProtectionNumberConfigParser
import app.config.EmergencyNumberConfigParser
import app.config2.FallbackPrefs
import app.sos.alert.OldDataEncryptor
import app.sos.emergency.ConfigFileProvider
import com.oplus.sos.utils.DailyReporter
import com.oplus.sos.utils.SosSettingsUtils
import sos.statistics.SosStatistics
import satellite.BuildFlags

class MainAppInitializer : AsyncInitializer {
    override suspend fun initialize(context: Context) {
        // The steps run in order on one coroutine. initInCatch wraps the whole method, so an
        // exception in any step skips all later steps.
        SosStatistics.initStatistics(context)
        DailyReporter.reportDailyIfDue()
        // Satellite builds load only the emergency number config, not the consulate one.
        if (!BuildFlags.isSatellite) {
            ConsulateProtectionNumberConfigParser.initConsulateProtectionNumberConfig(
                context,
                ConfigFileProvider()
            )
        }
        EmergencyNumberConfigParser.initEmergencyNumberConfig(ConfigFileProvider())
        // 初始化sos模式
        SosSettingsUtils.setEmergencyMode(context, false)

        // The old app's contacts, written one per number into my_emergency_contact_list, which the
        // encryption below folds into one list.
        FallbackPrefs.getValue("pref_first_emergency_contacts_migrated")
        // 旧数据加密
        OldDataEncryptor().encryptOldData()
    }
}
