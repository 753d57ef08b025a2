/*
 * Wraps one SOS contact with a type and a remote-guard record, and converts between that form and
 * the saved "name,tag,binding" text. createFromSaved splits a stored value with extractField, and
 * displayName builds the value to write back. Reading isEmergency resolves the contact again and
 * swaps in the new one when the name has changed. Setting isEmergency flips the guard's binding
 * flag, which isAutoDial and displayName then reflect. equals and hashCode include displayName, so
 * they change when the binding flag changes.
 */
package app.sos.emergency

import app.autocall.ContactEntry
import app.autocall.EmergencyNumberRepository
import app.location.RemoteGuardInfo
import app.location.SosContact
import com.coloros.contacts.common.ContactParcelable
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PhoneNumberHelper
import com.oplus.sos.utils.SOSUtils

/**
 * [ContactEntry] backed by a [SosContact] and its [RemoteGuardInfo].
 *
 * Saved emergency contacts are stored under their number with the value
 * "name,tag,binding", where binding is "bind" or " ".
 */
internal class ContactWrapper private constructor(
    contact: SosContact,
    private val type: Int,
    private val remoteGuard: RemoteGuardInfo
) : ContactEntry {

    /**
     * The isEmergency getter replaces this when a refresh finds a different name, and setName
     * changes it in place.
     */
    var contact: SosContact = contact
        private set

    override val number2 get() = contact.number

    override val name get() = contact.nameOrEmpty

    override var isEmergency: Boolean
        get() {
            // Re-resolves the contact to detect a changed name.
            val refreshed = SosContact.resolveContact(contact)
            // The current name goes through extractField field 1, so a trailing ",tag,bind" or
            // ",tag, " part is ignored and the text "null" compares as empty.
            val isUpdated = refreshed.name != extractField(name, 1)
            LogUtil.logDebugTagged(TAG, "is need update Contact? $isUpdated")
            return if (isUpdated) { contact = refreshed; true } else false
        }
        set(value) { source.isBinding = value }

    override val isAutoDial: Boolean get() = source.isBinding

    override val source: RemoteGuardInfo get() = remoteGuard

    override val displayName: String
        get() {
            val isRemote = isAutoDial
            // Type 1 uses the raw userId as the tag. Otherwise a bound guard gives "sos" plus the
            // userId and an unbound one gives plain "sos". For example, userId "42" when bound
            // gives "sos42" with "bind", which createFromSaved reads back as type 0 with userId
            // "42".
            val group = if (type == TYPE_OTHER) source.userId else if (isRemote) "sos${source.userId}" else "sos"
            val binding = if (isRemote) "bind" else " "
            return SOSUtils.getSavedContactName(name, group, binding)
        }

    override val isValid: Boolean
        get() {
            val num = contact.number
            // The number must pass the address check and must not look like an email address.
            return SOSUtils.isValidAddress(num, true) && !SOSUtils.isEmailAddress(num)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ContactWrapper
        if (contact != other.contact || type != other.type) return false
        if (source != other.source || displayName != other.displayName) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the same four values that equals compares, using the usual multiply-by-31
        // pattern.
        var result = contact.hashCode()
        result = 31 * result + type
        result = 31 * result + source.hashCode()
        result = 31 * result + displayName.hashCode()
        return result
    }

    fun setName(name: String) { contact.name = name }

    companion object {
        private const val TAG = "ContactWrapper"
        private const val TYPE_OTHER = 1

        fun create(
            emergencyNumber: String,
            emergencyName: String,
            type: Int = 0,
            remoteGuardInfo: RemoteGuardInfo = RemoteGuardInfo("", false)
        ): ContactEntry = ContactWrapper(
            SosContact(PhoneNumberHelper.stripPhoneNumber(emergencyNumber), emergencyName),
            type, remoteGuardInfo
        )

        /**
         * Parses a saved "name,tag,binding" value into a [ContactWrapper].
         * A tag without the "sos" prefix gives type [TYPE_OTHER].
         */
        fun createFromSaved(contactNumber: String, savedContactData: String, timestamp: Long = 0L): ContactWrapper {
            val name = extractField(savedContactData, 1)
            val categoryTag = extractField(savedContactData, 2)
            // A tag such as "family" has no "sos" prefix, so it gives type 1 and is kept whole as
            // the userId.
            val isFixed = !categoryTag.startsWith("sos")
            // replace drops every "sos" in the tag, not only the prefix: "sos42" gives "42" and
            // plain "sos" gives "".
            val tag = categoryTag.replace("sos", "")
            val isBinding = extractField(savedContactData, 3) == "bind"

            return ContactWrapper(SosContact(contactNumber, name), if (isFixed) 1 else 0, RemoteGuardInfo(tag, isBinding)).apply {
                // The timestamp is set after construction, and callers that leave it out get 0.
                contact.timestamp = timestamp
            }
        }

        @JvmStatic
        fun toContactList(contactList: List<ContactEntry>): ArrayList<SosContact> {
            val list = ArrayList<SosContact>()
            for (contact in contactList) {
                // Entries that are not ContactWrapper become an empty SosContact through
                // toContact.
                list.add(contact.toContact())
            }
            return list
        }

        @JvmStatic
        fun loadEmergencyContacts(): ArrayList<SosContact> =
            toContactList(EmergencyNumberRepository.getInstance().getMyContactList())

        @JvmStatic
        fun wrapContactParcelables(list: ArrayList<ContactParcelable>?): List<ContactEntry> =
            list?.map { parcelable ->
                val number = PhoneNumberHelper.stripPhoneNumber(parcelable.primaryPhone)
                // Each parcelable becomes type 0 with category "sos" and an unbound guard with an
                // empty userId. A null list gives an empty mutable list.
                ContactWrapper(
                    SosContact(number, parcelable.name, "sos"),
                    0,
                    RemoteGuardInfo("", false)
                )
            } ?: mutableListOf()

        /**
         * Returns field 1 (name), 2 (tag) or 3 (binding) of a saved "name,tag,binding"
         * value. Without a trailing binding field the name is the whole string.
         * The text "null" is returned as empty.
         */
        @JvmStatic
        fun extractField(dataStr: String, index: Int): String {
            var href = dataStr
            var state = " "
            var bindValue = ""
            // The split is only used to tell whether the string has any comma at all.
            val fieldCount = dataStr.split(",").size
            if (fieldCount > 1) {
                val lastComma = dataStr.lastIndexOf(",")
                // Searches backward from just before the last comma, giving -1 when there is only
                // one comma.
                val prevComma = dataStr.lastIndexOf(",", lastComma - 1)
                val tail = dataStr.substring(lastComma + 1, dataStr.length)
                // Any other last field, or a single comma, means the string has no binding field.
                // Then the tag is "" and the binding is " ".
                if (prevComma >= 0 && ("bind" == tail || " " == tail)) {
                    state = tail
                    // For "Ann,sos42,bind", lastComma is 9 and prevComma is 3, so the name is
                    // "Ann", the tag is "sos42" and the binding is "bind". Only the last two
                    // commas are used, so commas inside a name survive.
                    href = dataStr.substring(0, prevComma)
                    bindValue = dataStr.substring(prevComma + 1, lastComma)
                }
            }
            // Any index other than 2 or 3 returns the name part.
            val value = when (index) {
                2 -> bindValue
                3 -> state
                else -> href
            }
            return if ("null" != value) value else ""
        }
    }
}
