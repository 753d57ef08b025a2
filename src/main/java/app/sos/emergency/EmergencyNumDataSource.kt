/*
 * Implements the contact store on top of MyContactPrefs, which maps each emergency number to its
 * "name,tag,binding" text, and adds SIM, country and statistics helpers. Binding changes go
 * through ContactWrapper. removeByNumber unbinds the newest bound entry for a user and then every
 * other auto-dial entry. setCallback rewrites a stored name unless that would leave a bound
 * contact with no name. addContact deletes the contact's entry, remove forwards to setCallback,
 * and replaceAll only records the list size.
 */
package app.sos.emergency

import android.app.Application
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.telephony.SubscriptionInfo
import android.util.Log
import android.widget.Toast
import app.autocall.ContactEntry
import app.autocall.ContactStore
import app.utils.EmergencyUtils
import app.location.CountryDetector
import app.location.SosContact
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MyContactPrefs
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.SimInfoManager
import satellite.AppContextHolder
import satellite.BuildFlags
import satellite.PluralRes
import satellite.StringRes
import sos.statistics.SosStatistics

/**
 * [ContactStore] backed by the emergency contacts saved in [MyContactPrefs].
 */
class EmergencyNumDataSource(private val prefs: MyContactPrefs = MyContactPrefs()) : ContactStore {

    /**
     * Active SIM subscriptions, loaded by [clear] and counted by [getCount].
     */
    private var subscriptions: List<SubscriptionInfo>? = null

    override fun clear() {
        // The cached list is replaced on each call, and a null result leaves getCount on the
        // interface default.
        subscriptions = SimInfoManager().getActiveSubInfoList()
    }

    override fun getNumbers(): Array<String>? {
        // Uses the country codes from the embassy record for the current country, or the interface
        // default when there is no record or it has no codes.
        val isoCode = SOSUtils.getEmbassyNumbersOfCountryIso(appContext)?.countryCodes
        return isoCode ?: super.getNumbers()
    }

    override fun isEnabled(): Boolean {
        val detector = CountryDetector.getInstance(appContext)
        val isAbroad = isEmbassyCountry(detector.networkIso)
        LogUtil.logDebugTagged(TAG, "isNeedShowEmbassyNumbers = $isAbroad")
        return isAbroad
    }

    override fun getContactsByName(uriStr: String): List<ContactEntry> {
        val resolver = SOSHelperApp.getInstance().contentResolver
        return queryContacts(resolver, Uri.parse(uriStr))
    }

    override fun addContact(contact: ContactEntry) {
        // The entry keyed by the contact's number is removed, and the result is logged as a delete
        // event.
        val isRemoved = prefs.removeContact(contact.number2)
        logDeleteEvent(isRemoved)
    }

    override fun removeByNumber(userId: String): Boolean {
        // reversed() makes find return the last stored match, and only bound entries for this
        // userId match.
        val contact = prefs.getEmergencyContacts().reversed().find { it.source.userId == userId && it.source.isBinding }
        contact?.let {
            // Setting this to false clears the guard's binding flag before the entry is written
            // back.
            it.isEmergency = false
            val updated = prefs.updateContact(it)
            // Every other auto-dial entry is then unbound as well, but the return value reflects
            // only the first update.
            unbindAllContacts()
            return updated
        }
        return false
    }

    override fun setContacts(contacts: List<ContactEntry>) {
        contacts.forEach { prefs.addContact(it) }
    }

    override fun indexOf(name: String): Int {
        val r = appContext.resources
        // Compares the text with the localized labels to map it back to 1 to 7. Any other text,
        // including the default label, gives 0.
        return when (name) {
            r.getString(StringRes.emergency_type_label_1) -> 1
            r.getString(StringRes.emergency_type_label_2) -> 2
            r.getString(StringRes.emergency_type_label_3) -> 3
            r.getString(StringRes.emergency_type_label_4) -> 4
            r.getString(StringRes.emergency_type_label_5) -> 5
            r.getString(StringRes.emergency_type_label_6) -> 6
            r.getString(StringRes.emergency_type_label_7) -> 7
            else -> 0
        }
    }

    override fun getCount(): Int = subscriptions?.size ?: super.getCount()

    override val status: String get() = SOSUtils.getSOSHotLineNumbers(appContext)

    override fun remove(contact: ContactEntry) {
        setCallback(contact.toContact())
    }

    override fun replaceAll(currentContactList: List<ContactEntry>) {
        SosStatistics.trackEvent(appContext, "1004", "contact_size", currentContactList.size.toString())
    }

    override fun setCallback(contact: SosContact) {
        // Throws when the contact has no number.
        val number = contact.number!!
        if (!prefs.contains(number)) {
            LogUtil.logInfoTagged(TAG, "updateEmergencyContact,contact does not exist Emergency contact list.")
            return
        }
        // The saved value is parsed so that its tag and binding carry over into the rewritten
        // value.
        val savedData = prefs.getString(number, "")!!
        val isSaveSelectedAutoDial = ContactWrapper.createFromSaved(number, savedData)
        LogUtil.logDebugTagged(TAG, "contactName is empty:${contact.isNameEmpty}")
        if (contact.isNameEmpty && isSaveSelectedAutoDial.source.isBinding) {
            LogUtil.logDebugTagged(TAG, "binging remote guard, not change name to empty")
            return
        }
        isSaveSelectedAutoDial.setName(contact.nameOrEmpty)
        // displayName rebuilds the "name,tag,binding" text from the new name and the parsed guard.
        prefs.putString(number, isSaveSelectedAutoDial.displayName)
    }

    override fun updateState(i: Int, booleanExtra: Boolean, z: Boolean) {
        // With booleanExtra false, the max-contacts text is always shown. With z true, i below the
        // max gives the failure text and i equal to the max gives the plural max text. Everything
        // else, including i above the max, gives the empty-number hint.
        val msg = when {
            !booleanExtra -> appContext.getString(StringRes.set_emergency_contact_max)
            i < EmergencyUtils.EMERGENCY_CONTACT_MAX_SIZE && z -> appContext.getString(StringRes.add_evmergency_contact_fail)
            // The max size is passed both as the plural quantity and as the format argument.
            i == EmergencyUtils.EMERGENCY_CONTACT_MAX_SIZE && z -> appContext.resources.getQuantityString(
                PluralRes.max_emergency_contacts, EmergencyUtils.EMERGENCY_CONTACT_MAX_SIZE, EmergencyUtils.EMERGENCY_CONTACT_MAX_SIZE)
            else -> appContext.getString(StringRes.ec_number_null_hint)
        }
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun getLabel(i: Int): String {
        val r = appContext.resources
        // Any value outside 1 to 7, including 0, gives the default label, which indexOf maps back
        // to 0.
        return when (i) {
            1 -> r.getString(StringRes.emergency_type_label_1)
            2 -> r.getString(StringRes.emergency_type_label_2)
            3 -> r.getString(StringRes.emergency_type_label_3)
            4 -> r.getString(StringRes.emergency_type_label_4)
            5 -> r.getString(StringRes.emergency_type_label_5)
            6 -> r.getString(StringRes.emergency_type_label_6)
            7 -> r.getString(StringRes.emergency_type_label_7)
            else -> r.getString(StringRes.emergency_type_label_default)
        }
    }

    override fun findContact(number: String, name: String): ContactEntry =
        ContactWrapper.create(number, name)

    override fun hasContacts(): Boolean = SimInfoManager().hasValidSim()

    override fun getTag(): String = appContext.resources.getString(StringRes.emergency_type_label_default)

    override fun toArray(): Array<Any?>? {
        return try {
            // Looks up a non-public PhoneNumberUtils method by reflection. A missing method or a
            // failed call is logged and gives null, and a result that is not an array also gives
            // null through the safe cast.
            val clazz = Class.forName("android.telephony.PhoneNumberUtils")
            val method = clazz.getDeclaredMethod("getEmergencyNumList")
            method.isAccessible = true
            method.invoke(null) as? Array<Any?>
        } catch (e: Exception) {
            Log.e(TAG, "getEmergencyNumList has an error.$e")
            null
        }
    }

    override fun logAddEvent(isSuccess: Boolean) {
        // Records success as "1" or "0" under event 1017, the same event id that logDeleteEvent
        // uses for deletes.
        SosStatistics.trackEvent(appContext, "1017", "add", if (isSuccess) "1" else "0")
    }

    private fun unbindAllContacts() {
        val stored = prefs.getEmergencyContacts()
        // isAutoDial reads the binding flag, so every bound entry is selected and each is written
        // back unbound.
        val binded = stored.filter { it.isAutoDial }
        binded.forEach {
            it.isEmergency = false
            prefs.updateContact(it)
        }
    }

    private fun isEmbassyCountry(countryIso: String?): Boolean =
        !BuildFlags.isChinaBuild && (countryIso == null || countryIso.isEmpty() ||
            countryIso.uppercase() !in embassyCountryIsos)

    private fun logDeleteEvent(isSuccess: Boolean) {
        SosStatistics.trackEvent(appContext, "1017", "delete", if (isSuccess) "1" else "0")
    }

    companion object {
        private const val TAG = "EmergencyNumDataSource"
        private val embassyCountryIsos = listOf("CN", "HK", "MO", "TW")
    }

    /**
     * The context is fetched from the holder on every access rather than stored.
     */
    private val appContext: Application get() = AppContextHolder.getApplication()

    fun queryContacts(resolver: ContentResolver?, uri: Uri?): ArrayList<ContactEntry> {
        val contacts = ArrayList<ContactEntry>()
        // A null resolver or URI gives an empty list without running a query.
        if (uri != null && resolver != null) {
            Log.i(TAG, "doInBackground contactUri : $uri")
            var cursor: Cursor? = null
            try {
                // Column 0 is the display name and column 1 the number, matching the getString
                // indices below.
                val projection = arrayOf("display_name", "data1")
                cursor = resolver.query(uri, projection, null, null, null)
                while (cursor != null && cursor.moveToNext()) {
                    val name = cursor.getString(0)
                    val number = cursor.getString(1)
                    // A null name or number throws inside the try, so reading stops, the error is
                    // logged and the rows already read are returned.
                    contacts.add(findContact(number!!, name!!))
                }
            } catch (e: Exception) {
                Log.e(TAG, "doInBackground has an error!$e")
            } finally {
                // The cursor is closed whether the loop finished or failed.
                cursor?.close()
            }
        }
        return contacts
    }
}
