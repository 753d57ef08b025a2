/*
 * Keeps one first-aid profile in shared preferences, encrypting each field with AES256Util before
 * putString and decrypting it on read. loadEldeTor rebuilds an EldeTorBean from eleven keys.
 * getEldeTor and refreshEldeTor hold the result in a cached bean, and saveEldeTor writes the
 * fields back. Encrypted reads go through a lazily built SharedPrefsWrapper opened under the name
 * from getSharedPreferencesName, while writes, contains and remove use the BasePrefs methods. The
 * key list from FirstAidInfoSyncCompatPrefs.getKeys drives both bulk removal and decrypted export.
 */
package com.oplus.sos.eldetor.uitl

import android.content.Context
import android.text.TextUtils
import com.oplus.sos.eldetor.data.EldeTorBean
import com.oplus.sos.utils.AES256Util
import com.oplus.sos.utils.BasePrefs
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SharedPrefsWrapper
import com.oplus.sos.utils.SosPrefs
import satellite.AppContextHolder

open class EldeTorPrefs(context: Context = AppContextHolder.a()) : BasePrefs(context) {

    /**
     * The app's package name serves as the preferences name, both for BasePrefs through
     * getSharedPreferencesName and for the wrapper made in createPrefs.
     */
    private val sharedPrefsName: String = context.packageName

    /**
     * The wrapper is built on the first call to getPrefsWrapper rather than during construction,
     * and then reused.
     */
    private val prefsWrapper: Lazy<SharedPrefsWrapper> = lazy { createPrefs(this) }

    /**
     * This starts with an empty name, so the first getEldeTor call always loads from storage.
     */
    private var bean = EldeTorBean()

    override fun getSharedPreferencesName(): String {
        return sharedPrefsName
    }

    fun isEyeVisible(): Boolean {
        return getBoolean("is_eye_visible", false)
    }

    fun setEyeVisible(isEyeVisible: Boolean) {
        putBoolean("is_eye_visible", isEyeVisible)
    }

    /**
     * 是否已保存急救信息
     */
    fun hasEldeTor(): Boolean {
        // Only the name key is checked. saveEldeTor writes that key on every save, even for an
        // empty name, unless encryption throws.
        return contains("pref_first_aid_info_name")
    }

    fun isMedicalInfoReportEnable(): Boolean {
        // Defaults to false when the key is absent, which is also the state after
        // removeMedicalReportStatusKey.
        val isOn = getBoolean("is_medical_info_report_switch_on", false)
        LogUtil.logDebugTagged(TAG, " isMedicalInfoReportEnable = $isOn")
        return isOn
    }

    /**
     * 获取急救信息
     * @return 急救信息
     */
    fun getEldeTor(): EldeTorBean {
        // The cache reloads only while its name is empty. Since an empty name means nothing was
        // saved, every call reads storage again until a name exists. After that, saves made
        // elsewhere stay invisible until refreshEldeTor runs.
        if (TextUtils.isEmpty(bean.name)) {
            bean = loadEldeTor()
        }
        return bean
    }

    /**
     * 重新获取急救信息
     * @return 急救信息
     */
    fun getFreshEldeTor(): EldeTorBean {
        // Unlike refreshEldeTor, this leaves the cached bean unchanged.
        return loadEldeTor()
    }

    fun refreshEldeTor(): EldeTorBean {
        bean = loadEldeTor()
        return bean
    }

    fun removeMedicalReportStatusKey() {
        LogUtil.logDebugTagged(TAG, "removeMedicalReportStautsKey")
        if (contains("is_medical_info_report_switch_on")) {
            remove("is_medical_info_report_switch_on")
        }
    }

    /**
     * Removes every shared sync key missing from filterNotKeys. For example, passing the name and
     * height keys removes the other nine profile keys. The cached bean is not cleared, so
     * getEldeTor can still return removed values until refreshEldeTor runs.
     */
    fun removeKeysNotIn(filterNotKeys: Set<String>) {
        val keys: List<String> = FirstAidInfoSyncCompatPrefs.getKeys()
        val notContains = ArrayList<String>()
        for (k in keys) {
            if (!filterNotKeys.contains(k)) {
                notContains.add(k)
            }
        }
        LogUtil.logDebugTagged(TAG, "removeNotContains:$notContains")
        for (key in notContains) {
            remove(key)
        }
    }

    /**
     * 加载加密存储的数据到bean对象
     */
    private fun loadEldeTor(): EldeTorBean {
        LogUtil.logDebugTagged(TAG, "createEldeTor()")
        val bean = EldeTorBean()
        // A name that is missing, null or fails to decrypt becomes "", which the next check treats
        // as no saved profile.
        bean.name = getDecryptedString("pref_first_aid_info_name", "") ?: ""
        if (bean.name.isEmpty()) {
            // The other fields stay at EldeTorBean's defaults and are not read.
            return bean
        }
        bean.height = getDecryptedString("pref_first_aid_info_height", "") ?: ""
        bean.weight = getDecryptedString("pref_first_aid_info_weight", "") ?: ""
        bean.address = getDecryptedString("pref_first_aid_info_address", "") ?: ""
        bean.bloodType = getDecryptedString("pref_first_aid_info_blood_type", "") ?: ""
        bean.sex = getDecryptedString("pref_first_aid_info_sex", "") ?: ""
        bean.birthDate = getDecryptedString("pref_first_aid_info_year_of_birth", "") ?: ""
        bean.medicalcondition = getDecryptedString("pref_first_aid_info_medical_condition", "") ?: ""
        bean.medication = getDecryptedString("pref_first_aid_info_medication", "") ?: ""
        bean.allergies = getDecryptedString("pref_first_aid_info_allergies", "") ?: ""
        bean.remarks = getDecryptedString("pref_first_aid_info_remarks", "") ?: ""
        return bean
    }

    fun saveEldeTor(eldeTorBean: EldeTorBean) {
        LogUtil.logDebugTagged(TAG, "saveDecryptEldeTor()")
        // Each field is encrypted and written on its own. If one fails, only that key keeps its
        // old value, so stored fields can mix old and new data. The cached bean is not updated
        // here.
        putEncrypted("pref_first_aid_info_name", eldeTorBean.name)
        putEncrypted("pref_first_aid_info_height", eldeTorBean.height)
        putEncrypted("pref_first_aid_info_weight", eldeTorBean.weight)
        putEncrypted("pref_first_aid_info_address", eldeTorBean.address)
        putEncrypted("pref_first_aid_info_blood_type", eldeTorBean.bloodType)
        putEncrypted("pref_first_aid_info_sex", eldeTorBean.sex)
        putEncrypted("pref_first_aid_info_year_of_birth", eldeTorBean.birthDate)
        putEncrypted(
            "pref_first_aid_info_medical_condition",
            eldeTorBean.medicalcondition
        )
        putEncrypted("pref_first_aid_info_medication", eldeTorBean.medication)
        putEncrypted("pref_first_aid_info_allergies", eldeTorBean.allergies)
        putEncrypted("pref_first_aid_info_remarks", eldeTorBean.remarks)
    }

    /**
     * Keys are written exactly as given, with no check against the sync key list.
     */
    fun putEncryptedMap(map: Map<String, String>) {
        for ((key, value) in map) {
            putEncrypted(key, value)
        }
    }

    private fun putEncrypted(key: String?, value: String?) {
        try {
            // If encrypt throws, nothing is written and the previous stored value stays.
            putString(key, AES256Util.encrypt("first_aid_information_encryptor_decryptor", value))
        } catch (e: Exception) {
            LogUtil.logErrorTagged(TAG, "encrypt value error, $e")
        }
    }

    private fun getDecryptedString(key: String, defValue: String?): String? {
        // An absent key returns defValue without decrypting. A failed decrypt also returns
        // defValue, so callers cannot tell the two apart.
        val valueString = getPrefsWrapper().getString(key, defValue) ?: return null
        return try {
            AES256Util.decrypt("first_aid_information_encryptor_decryptor", valueString)
        } catch (e: Exception) {
            LogUtil.logErrorTagged(TAG, "decrypt value error, $e")
            defValue
        }
    }

    private fun getPrefsWrapper(): SharedPrefsWrapper {
        return prefsWrapper.value
    }

    fun getAllDecrypted(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        FirstAidInfoSyncCompatPrefs.getKeys().forEach {
            // With a null default, keys that are missing or fail to decrypt are skipped instead of
            // being mapped to "".
            val value = getDecryptedString(it, null) ?: return@forEach
            map[it] = value
        }
        return map
    }

    fun setAllowUnlockViewSwitch(allow: Boolean) {
        SosPrefs.putBoolean("pref_first_aid_allow_unlocked_viewing", allow)
        LogUtil.logDebugTagged(TAG, "setAllowUnlockViewSwitch = $allow")
    }

    fun isAllowUnlockViewOn(): Boolean {
        // Defaults to true when never set, unlike the other switches, and is stored through
        // SosPrefs rather than this preferences file.
        val isOn = SosPrefs.getBoolean("pref_first_aid_allow_unlocked_viewing", true)
        LogUtil.logDebugTagged(TAG, " isAllowUnlockViewOn = $isOn")
        return isOn
    }

    companion object {
        private const val TAG = "EldeTorPrefs"

        /**
         * Takes the instance so the lazy initializer of prefsWrapper can pass this.
         */
        private fun createPrefs(prefs: EldeTorPrefs): SharedPrefsWrapper {
            return SharedPrefsWrapper(prefs.getSharedPreferencesName())
        }
    }
}
