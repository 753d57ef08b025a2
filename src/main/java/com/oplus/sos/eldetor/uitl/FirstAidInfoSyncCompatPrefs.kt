/*
 * Stores values in a separate preferences file, encrypted with the same AES256Util call and string
 * that EldeTorPrefs uses. The companion's list names the eleven first-aid profile keys.
 * EldeTorPrefs uses that list to choose what to export and remove, while putAllEncrypted here uses
 * it as an exclusion list, so by default only entries outside the profile are kept here.
 * getAllDecrypted returns every stored entry that decrypts.
 */
package com.oplus.sos.eldetor.uitl

import com.oplus.sos.utils.AES256Util
import com.oplus.sos.utils.BasePrefs
import com.oplus.sos.utils.LogUtil

/**
 * 急救信息同步兼容存储，值加密保存
 */
class FirstAidInfoSyncCompatPrefs : BasePrefs() {

    override fun getSharedPreferencesName(): String = "first_aid_info_sync_compat_prefs"

    companion object {

        private fun defaultSyncKeys() = listOf<String>(
            "pref_first_aid_info_name",
            "pref_first_aid_info_height",
            "pref_first_aid_info_weight",
            "pref_first_aid_info_address",
            "pref_first_aid_info_blood_type",
            "pref_first_aid_info_sex",
            "pref_first_aid_info_year_of_birth",
            "pref_first_aid_info_medical_condition",
            "pref_first_aid_info_medication",
            "pref_first_aid_info_allergies",
            "pref_first_aid_info_remarks",
        )
        /**
         * The list is built once on first access and shared by all callers.
         */
        private val syncKeys by lazy {
            defaultSyncKeys()
        }

        fun getKeys(): List<String> = syncKeys
    }

    fun getAllDecrypted(): Map<String, String> {
        val temp: MutableMap<String, String> = LinkedHashMap()
        // Values are turned into strings with toString before decrypting. Entries that fail to
        // decrypt are left out, and LinkedHashMap keeps getAll's iteration order.
        val all = getAll()
        for ((k, v) in all) {
            val value = decryptValue(v.toString())
            if (value != null) temp[k] = value
        }
        return temp
    }

    fun putEncrypted(key: String, value: String) {
        try {
            putString(key, AES256Util.encrypt("first_aid_information_encryptor_decryptor", value))
        } catch (e: Exception) {
            // The tag and message come from the first stack frame (class, line and method). The
            // exception is swallowed, and the key keeps its previous value.
            val element = e.stackTrace[0]
            val lineNumber = element.lineNumber
            val methodName = element.methodName
            LogUtil.logErrorTagged(
                element.className, "line:" + lineNumber + " "
                        + methodName + " " + e.message
            )
        }
    }

    /**
     * Keys in filterNotKeys are skipped. With the default list, the map {name key → A, "x" → B}
     * stores only x. An empty list stores every entry.
     */
    fun putAllEncrypted(mapData: Map<String, String>, filterNotKeys: List<String> = getKeys()) {
        val temp: MutableMap<String, String> = mutableMapOf()
        for ((k, v) in mapData) {
            if (filterNotKeys.contains(k)) continue
            temp[k] = v
        }
        LogUtil.logDebugTagged("FirstAidInfoSyncCompatPrefs", "setExtra:" + temp.keys)
        val iterator: Iterator<*> = temp.entries.iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next() as Map.Entry<String, String>
            putEncrypted(key, value)
        }
    }

    private fun decryptValue(value: String): String? {
        return try {
            AES256Util.decrypt("first_aid_information_encryptor_decryptor", value)
        } catch (e: java.lang.Exception) {
            val element = e.stackTrace[0]
            val lineNumber = element.lineNumber
            val methodName = element.methodName
            LogUtil.logErrorTagged(element.className, "line:" + lineNumber + " "
                    + methodName + " " + e.message)
            // Returning null makes getAllDecrypted drop this entry.
            null
        }
    }

}
