/*
 * Runs a one-time pass that re-initialises several preference files through their
 * EncryptDataPrefs-based wrappers, guarded by a boolean stored in SosPrefs. encryptOldData scans
 * the app's shared_prefs directory for prefix-matched auto-call files and initialises each one
 * alongside the contact, auto-call, location and earthquake files. It also drops four first-aid
 * keys, then records completion in both SosPrefs and EncryptDataPrefs.
 */
package app.sos.alert

import com.oplus.sos.model.AutoCallPrefs
import com.oplus.sos.utils.EncryptDataPrefs
import com.oplus.sos.utils.LocationPrefs
import com.oplus.sos.utils.MyContactPrefs
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SosPrefs
import satellite.AppContextHolder
import java.io.File

class OldDataEncryptor{
    /**
     * Returns matching preference file names without the .xml suffix, ready to pass to
     * AutoCallPrefs; a missing directory or a failed listing yields an empty list.
     */
    private fun listIsoPrefNames(): List<String> {
        val result = mutableListOf<String>()
        val prefsDir = File(AppContextHolder.appContext.applicationInfo.dataDir, "shared_prefs")
        if (!prefsDir.exists() || !prefsDir.isDirectory) return result

        val files = prefsDir.listFiles() ?: return result
        for (file in files) {
            if (file.isFile) {
                val realName = file.name
                if (realName.startsWith("com.oplus.sos_iso-") && realName.endsWith(".xml")) {
                    result.add(realName.replace(".xml", ""))
                }
            }
        }
        return result
    }

    fun encryptOldData(){
        // The flag is written only after every step below returns, so an exception midway leaves
        // it false and the whole pass repeats on the next call.
        if (!SosPrefs.getBoolean("is_data_encrypted", false)) {
            LogUtil.logDebugTagged("EncryptOldDataUtils", "encryptOldData begin")
            // 常用联系人
            MyContactPrefs().initSharedPreferencesFile()
            // 自动呼救
            AutoCallPrefs().initSharedPreferencesFile()
            // 国际呼救
            listIsoPrefNames().forEach { isoSpName ->
                AutoCallPrefs(isoSpName).initSharedPreferencesFile()
            }
            // These four first-aid keys are deleted rather than converted.
            SosPrefs.remove("pref_first_aid_info_sex")
            SosPrefs.remove("pref_first_aid_info_blood_type")
            SosPrefs.remove("pref_first_aid_info_blood_rh_type")
            SosPrefs.remove("pref_first_aid_info_organ_donor")
            LocationPrefs().initSharedPreferencesFile()
            EarthquakeConfigPrefs().initSharedPreferencesFile()

            SosPrefs.putBoolean("is_data_encrypted", true)
            EncryptDataPrefs.setDataEncrypted(true)
            LogUtil.logDebugTagged("EncryptOldDataUtils", "encryptOldData end")
        }
    }

    /**
     * 地震预警配置
     */
    private class EarthquakeConfigPrefs : EncryptDataPrefs() {
        /**
         * Wraps the earthquake configuration file so it goes through the same init call as the
         * other wrappers.
         */
        override fun getSharedPreferencesName() = "brivitor_config"
        /**
         * Only latitude and longitude are encrypted in brivitor_config.
         */
        override fun getKeysNeedEncryptSet() = setOf("latitude", "longitude")
        override fun getEncryptorDecryptor() = "earth_quake_encryptor_decryptor"
        override fun isAllValueNeedEncrypt() = false
        override fun getLogTag() = "EncryptOldDataUtils"
    }

    companion object
}
