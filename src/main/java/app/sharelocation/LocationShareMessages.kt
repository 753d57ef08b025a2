/*
 * Builds the contact list and message text used when sharing location by SMS or MMS. Each one
 * comes from a stored preference when that preference is non-empty, and otherwise from the
 * emergency contacts or the work-mode config. loadSavedContacts and buildMessage clear their
 * preference after reading it, so a stored value is used once. getContacts instead reads an
 * in-memory list set by setContacts, which is separate from the persisted one.
 */
package app.sharelocation

import android.text.TextUtils
import app.location.SosContact
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.sos.utils.PrefsHelper
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.workmode.WorkModeManager
import java.util.Locale

object LocationShareMessages {
    /**
     * Falls back to "\n" when the system property is missing.
     */
    private val LINE_SEPARATOR = System.getProperty("line.separator") ?: "\n"
    /**
     * Null until setContacts supplies a list; while null, getContacts returns the emergency
     * contacts.
     */
    private var cachedContacts: List<SosContact>? = null

    @JvmStatic
    fun loadSavedContacts(): ArrayList<SosContact> {
        val json = PrefsHelper.getString(
            "sos_low_battery_mms_msg_contacts",
            ""
        )
        // An empty string is what saveContacts writes for a null or empty list, so it means no
        // saved list.
        val result = if (TextUtils.isEmpty(json)) {
            SOSUtils.getMyEmergencyContacts()
        } else {
            Gson().fromJson<ArrayList<SosContact>>(
                json,
                object : TypeToken<ArrayList<SosContact>>() {}.type
            )
        }
        // Clears the stored list, so the next call falls back to emergency contacts unless a new
        // list is saved.
        saveContacts(null)
        return result
    }

    @JvmStatic
    fun buildAmapLink(latitude: Double, longitude: Double): String {
        // Longitude is formatted before latitude, and Locale.US keeps a dot as decimal separator,
        // e.g. latitude 39.9 and longitude 116.4 give position=116.400000,39.900000.
        return String.format(
            Locale.US,
            "https://uri.amap.com/marker?position=%1\$f,%2\$f",
            longitude,
            latitude
        )
    }

    @JvmStatic
    fun getContacts(): List<SosContact> {
        return cachedContacts ?: SOSUtils.getMyEmergencyContacts()
    }

    @JvmStatic
    fun buildShareMessage(): String {
        // The suffix is empty when there is no work config or it has no suffix.
        val locationSuffix = WorkModeManager.getWorkConfig()?.getLocationSmsSuffix() ?: ""
        return buildMessage(locationSuffix)
    }

    @JvmStatic
    private fun formatCustomMessage(suffix: String): String {
        val cfg = WorkModeManager.getWorkConfig()
        if (cfg != null) {
            val contentPattern = cfg.getShareLocationSmsContent()
            if (contentPattern != null) {
                // The suffix fills the pattern's first format argument; with no config or no
                // pattern the message is empty.
                return String.format(contentPattern, suffix)
            }
        }
        return ""
    }

    @JvmStatic
    fun buildMessage(suffix: String = ""): String {
        val prefContent = PrefsHelper.getString(
            "sos_share_location_mms_msg_content",
            ""
        )
        // A stored message wins over the config pattern, e.g. stored "Help" with suffix "X" gives
        // "Help" and "X" joined by the line separator.
        var result = if (TextUtils.isEmpty(prefContent)) {
            formatCustomMessage(suffix)
        } else {
            if (suffix.isNotEmpty()) {
                prefContent + LINE_SEPARATOR + suffix
            } else {
                prefContent
            }
        }
        // Consumes the stored message so the next build uses the config pattern again.
        saveMessageContent("")
        return result
    }

    @JvmStatic
    fun buildDefaultMessage(): String {
        return buildMessage()
    }

    @JvmStatic
    fun saveContacts(contacts: List<SosContact>?) {
        // A null list and an empty list are both stored as an empty string.
        val json = if (contacts != null && contacts.isNotEmpty()) {
            Gson().toJson(contacts)
        } else {
            ""
        }
        PrefsHelper.putString("sos_low_battery_mms_msg_contacts", json)
    }

    @JvmStatic
    fun setContacts(contacts: List<SosContact>?) {
        cachedContacts = contacts
    }

    @JvmStatic
    fun saveMessageContent(content: String) {
        PrefsHelper.putString("sos_share_location_mms_msg_content", content)
    }
}
