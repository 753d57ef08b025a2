/*
 * Reads first-aid and emergency settings from the "com.android.emergency_preferences" store and
 * from secure settings, and returns them in the form the newer config keys expect. getOldData maps
 * each new key to its old preference name through getOldKey, then applies a per-key conversion.
 * Most text values are returned as AES256Util.encrypt output under one shared key name, while
 * blood type and organ donor are normalised first. The power-button key reads two secure-settings
 * integers instead. The emergency-contacts key returns no data: getEmergencyContacts copies the
 * contacts into a separate "my_emergency_contact_list" preferences file and sets a flag so later
 * calls skip the copy.
 */
package com.oplus.data

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.core.os.UserManagerCompat
import com.oplus.sos.utils.AES256Util
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PhoneNumberHelper
import com.oplus.sos.utils.GlobalSettings
import app.config2.OldDataProvider
import app.config2.ConfigKeys
import satellite.AppContextHolder
import java.io.File

class OnePlusDataWash : OldDataProvider {
    private val TAG = "OnePlusDataWash"

    /**
     * Opened on first access, so AppContextHolder.context() is first called when getOldData or a
     * helper first touches this store.
     */
    private val buglePrefs: SharedPreferences by lazy {
        AppContextHolder.context()
            .getSharedPreferences("com.android.emergency_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Returns null for unhandled keys, and for handled keys whose old preference is absent,
     * because getPrefData returns null when the key is missing.
     */
    override fun getOldData(key: String): Any? {
        val oldKey = getOldKey(key)
        when {
            // The stored string is returned as AES256Util.encrypt output, and a stored empty
            // string stays "".
            key == "pref_first_aid_info_allergies" || key == "pref_first_aid_info_medication" || key == "pref_first_aid_info_medical_condition" -> {
                return getPrefData(buglePrefs, oldKey, String::class.java, true)
            }
            key == "pref_first_aid_info_name" -> {
                val realNameInfo: String? = getPrefData(buglePrefs, oldKey, String::class.java, true)
                // An empty name is replaced by an encrypted "-" only when some other medical field
                // exists, so a record with medical data still gets a name; with no medical data
                // the null or "" is returned unchanged.
                return if (isShowNameEmptyValue(realNameInfo))
                    AES256Util.encrypt(FIRST_AID_INFORMATION_ENCRYPTOR_DECRYPTOR, "-")
                else realNameInfo
            }
            key == "pref_first_aid_info_blood_type" -> {
                var bloodTypeInfo: String? = getPrefData(buglePrefs, oldKey, String::class.java, false)
                // The stored value "0+" (with a zero) is rewritten to "O+" (with the letter)
                // before it is encrypted.
                if ("0+" == bloodTypeInfo) {
                    LogUtil.logDebugTagged(TAG, "unresolve blood")
                    bloodTypeInfo = "O+"
                }
                // A null or empty value is returned without encryption: a missing preference gives
                // null, and "" gives "".
                if (bloodTypeInfo?.isEmpty() != false) {
                    return bloodTypeInfo
                }
                return AES256Util.encrypt(
                    FIRST_AID_INFORMATION_ENCRYPTOR_DECRYPTOR,
                    bloodTypeInfo
                )
            }
            key == "pref_first_aid_info_organ_donor" -> {
                var result = getPrefData(buglePrefs, oldKey, String::class.java, false)
                // Only "yes" or "no", in any letter case, is encrypted, as the lowercase word; for
                // example "YES" becomes encrypt("yes"). Any other non-empty value is returned
                // unencrypted.
                if (result?.isNotEmpty() == true) {
                    if ("yes".equals(result, ignoreCase = true)) {
                        result = AES256Util.encrypt(
                            FIRST_AID_INFORMATION_ENCRYPTOR_DECRYPTOR,
                            "yes"
                        )
                    } else if ("no".equals(result, ignoreCase = true)) {
                        result = AES256Util.encrypt(
                            FIRST_AID_INFORMATION_ENCRYPTOR_DECRYPTOR,
                            "no"
                        )
                    }
                }
                return result
            }
            key == "pref_first_emergency_contacts_migrated" -> {
                // Always yields null; the call matters only for the contact copy it performs.
                return getEmergencyContacts(buglePrefs, oldKey)
            }
            key == "pref_key_sos_send_message" -> {
                return getPrefData(buglePrefs, oldKey, Boolean::class.java, false)
            }
            key == ConfigKeys.usePowerButton -> {
                // -1 is the default when the setting is absent, so it marks a missing key.
                val currentDataOldData =
                    GlobalSettings.secure
                        .getInt(OLD_KEY_TAP_POWER_GESTURE_TIMES, -1)
                // Either count above zero gives 1. Otherwise 0 is returned if at least one key
                // exists, and null if neither does; for example current = 0 with the other absent
                // gives 0.
                if(currentDataOldData>0){
                    return 1
                }
                val is11_3DataOldData = GlobalSettings.secure.getInt(OLD_KEY_TAP_POWER_GESTURE_TIMES11_3, -1)
                if(is11_3DataOldData >0){
                    return 1
                }
                if (currentDataOldData != -1 || is11_3DataOldData != -1) {
                    return 0
                }
                return null
            }
            else -> {
                return null
            }
        }
    }

    /**
     * True only when the name is empty and at least one other medical-info key exists in the old
     * store.
     */
    private fun isShowNameEmptyValue(realNameInfo: String?): Boolean {
        if (!TextUtils.isEmpty(realNameInfo)) {
            return false
        }
        return buglePrefs.contains(OLD_KEY_MEDICAL_INFO_BLOOD_TYPE) ||
                buglePrefs.contains(OLD_KEY_MEDICAL_INFO_ALLERGIES) ||
                buglePrefs.contains(OLD_KEY_MEDICAL_INFO_MEDICATIONS) ||
                buglePrefs.contains(OLD_KEY_MEDICAL_INFO_ORGAN_DONOR) ||
                buglePrefs.contains(OLD_KEY_MEDICAL_INFO_MEDICAL_CONDITIONS)
    }

    /**
     * A missing key returns null before any type check. Otherwise Boolean defaults to false,
     * String to "" and Int to -1, and any other class gives null. A stored value of a different
     * type throws ClassCastException, which is turned into null.
     */
    private fun <T> getPrefData(
        sp: SharedPreferences,
        key: String,
        clz: Class<T>,
        needDecrypt: Boolean = false
    ): T? {
        return try {
            when {
                !sp.contains(key) -> {
                    null
                }
                clz == Boolean::class.java -> {
                    sp.getBoolean(key, false) as T
                }
                clz == String::class.java -> {
                    // With needDecrypt set, a non-empty string is passed through
                    // AES256Util.encrypt with the shared key name, and a null or empty one becomes
                    // "".
                    if (needDecrypt) {
                        val cryptValue = sp.getString(key, "")
                        if (cryptValue.isNullOrEmpty()) {
                            "" as T
                        } else {
                            AES256Util.encrypt(
                                FIRST_AID_INFORMATION_ENCRYPTOR_DECRYPTOR,
                                cryptValue
                            ) as T
                        }
                    } else {
                        sp.getString(key, "") as T
                    }
                }
                // Matches only the boxed Integer class, so a caller passing Int::class.java falls
                // through to the null branch.
                clz == Int::class.javaObjectType -> {
                    sp.getInt(key, -1) as T
                }
                else -> {
                    null
                }
            }
        } catch (e: ClassCastException) {
            null
        }
    }


    /**
     * Keys with no entry here map to an empty string.
     */
    private fun getOldKey(key: String): String {
        return when (key) {
            "pref_first_aid_info_allergies" -> OLD_KEY_MEDICAL_INFO_ALLERGIES
            "pref_first_aid_info_medication" -> OLD_KEY_MEDICAL_INFO_MEDICATIONS
            "pref_first_aid_info_name" -> OLD_KEY_MEDICAL_INFO_NAME
            "pref_first_aid_info_blood_type" -> OLD_KEY_MEDICAL_INFO_BLOOD_TYPE
            "pref_first_aid_info_organ_donor" -> OLD_KEY_MEDICAL_INFO_ORGAN_DONOR
            "pref_first_aid_info_medical_condition" -> OLD_KEY_MEDICAL_INFO_MEDICAL_CONDITIONS
            "pref_first_emergency_contacts_migrated" -> OLD_KEY_EMERGENCY_CONTACTS
            "pref_key_sos_send_message" -> OLD_KEY_OP_AUTO_SHARE_LOCATION
            else -> ""
        }
    }


    /**
     * Synchronized so that overlapping calls do not copy the contacts twice. The checks run in
     * order: an existing flag, a locked user and an existing target xml each return null without
     * setting the flag, so the locked-user case can be retried on a later call.
     */
    @Synchronized
    private fun getEmergencyContacts(sp: SharedPreferences, key: String): Any? {
        if (sp.contains("pref_first_emergency_contacts_migrated")) {
            LogUtil.logDebugTagged(TAG, "emergency contacts migrated has flag")
            return null
        }
        val context = AppContextHolder.context()
        if (!UserManagerCompat.isUserUnlocked(context)) {
            LogUtil.logDebugTagged(TAG, "isUserUnlocked false")
            return null
        }
        val mySpFilePath = File(context.dataDir, "shared_prefs")
        val isMySpExist = File(mySpFilePath, "my_emergency_contact_list" + ".xml").exists()
        if (isMySpExist) {
            LogUtil.logDebugTagged(TAG, "emergency contacts xml is exists")
            return null
        }
        val emergencyContactString = sp.getString(key, "")
        if (TextUtils.isEmpty(emergencyContactString)) {
            LogUtil.logDebugTagged(TAG, "emergencyContactString is empty")
        } else {
            // The stored value is a "|"-separated list of URIs, and the last path segment of each
            // is used as a Data _ID; for example, URIs ending in /5 and /9 give "5,9".
            val strings = emergencyContactString!!.split("|")
            val builder = StringBuilder()
            for (tokenStr in strings) {
                val mUri = Uri.parse(tokenStr)
                if (builder.isEmpty()) {
                    builder.append(mUri.lastPathSegment)
                } else {
                    builder.append(",")
                    builder.append(mUri.lastPathSegment)
                }
            }
            LogUtil.logDebugTagged(TAG, "update emergency contacts ids:$builder")
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    ),
                    ContactsContract.CommonDataKinds.Phone._ID + " IN " + "(" + builder + ")",
                    null,
                    null
                )
                if (cursor != null) {
                    val contactListSe = context
                        .getSharedPreferences(
                            "my_emergency_contact_list",
                            Context.MODE_PRIVATE
                        )
                        .edit()
                    // Each row is stored under its stripped number, with the value "name,sos, ".
                    // Rows whose stripped number is empty are skipped, and a repeated number
                    // overwrites the earlier row.
                    while (cursor.moveToNext()) {
                        val value: String = (cursor.getString(0)
                                + ",sos, ")
                        val contactPhoneNumber = cursor.getString(1)
                        val formatAddress: String? = PhoneNumberHelper.stripPhoneNumber(contactPhoneNumber)
                        if (!formatAddress.isNullOrEmpty()) {
                            contactListSe.putString(formatAddress, value)
                        }
                    }
                    contactListSe.commit()
                }
            } catch (e: Exception) {
                LogUtil.logErrorTagged(TAG, "update emergency contacts e:$e")
                // the migrated flag stays unset after a failed query
                return null
            } finally {
                cursor?.close()
            }
        }
        // Reached after a successful copy, after a null cursor or when the stored list is empty;
        // the flag makes later calls return at the first check.
        sp.edit().putBoolean("pref_first_emergency_contacts_migrated", true).commit()
        return null
    }

    companion object {
        const val OLD_KEY_MEDICAL_INFO_NAME: String = "name"
        const val OLD_KEY_MEDICAL_INFO_ALLERGIES: String = "allergies"
        const val OLD_KEY_MEDICAL_INFO_ORGAN_DONOR: String = "organ_donor"
        const val OLD_KEY_MEDICAL_INFO_MEDICATIONS: String = "medications"
        const val OLD_KEY_MEDICAL_INFO_BLOOD_TYPE: String = "blood_type"
        const val OLD_KEY_MEDICAL_INFO_MEDICAL_CONDITIONS: String = "medical_conditions"

        /**
         * Key name passed to AES256Util for every encryption in this class.
         */
        private const val FIRST_AID_INFORMATION_ENCRYPTOR_DECRYPTOR: String =
            "first_aid_information_encryptor_decryptor"

        const val OLD_KEY_EMERGENCY_CONTACTS: String = "emergency_contacts"

        const val OLD_KEY_OP_AUTO_SHARE_LOCATION: String = "op_auto_share_location"

        /**
         * The two secure-setting names read as tap counts for ConfigKeys.usePowerButton.
         */
        const val OLD_KEY_TAP_POWER_GESTURE_TIMES: String =
            "oneplus_emergency_tap_power_gesture_times"

        const val OLD_KEY_TAP_POWER_GESTURE_TIMES11_3: String =
            "oplus_emergency_tap_power_gesture_times"

    }
}
