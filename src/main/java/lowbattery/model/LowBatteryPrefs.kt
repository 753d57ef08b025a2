package lowbattery.model

import app.autocall.ContactEntry
import app.sos.emergency.ContactWrapper
import com.oplus.sos.utils.BasePrefs
import com.oplus.sos.utils.LogUtil
import satellite.StringRes

object LowBatteryPrefs : BasePrefs(), LowBatteryDataSource {

    override fun getSharedPreferencesName(): String = "lowbattery_contact_list"

    // The message content is kept in a preference file of its own, apart from the contact entries.
    private val messagePrefs = MessagePrefs()

    override val contacts: List<ContactEntry>
        get() {
            // Every stored entry is keyed by the contact's number.
            val list = getAll().map { (key, value) ->
                ContactWrapper.create(key, value as? String ?: "")
            }
            LogUtil.logErrorTagged("LowBatteryPrefs", "lowbatteryContact = " + list.size)
            return list
        }

    override var messageContent: String
        get() {
            // The default is resolved on each read, so it follows the current locale; a null
            // stored value also falls back to it.
            val defaultMessage = context.resources.getString(StringRes.lowbattery_message_default)
            return messagePrefs.getString("lowbattery_message_content", defaultMessage) ?: defaultMessage
        }
        set(content) {
            messagePrefs.putString("lowbattery_message_content", content)
        }

    override fun removeContact(number: String): Boolean {
        // Checking first lets callers tell an absent number from a removed one.
        if (!contains(number)) {
            return false
        }
        remove(number)
        return true
    }

    override fun saveContacts(contacts: List<ContactEntry>) {
        // Stored as "name,sos, " under the number, as the contact pickers store them.
        contacts.forEach { putString(it.number2, it.displayName) }
    }

    private class MessagePrefs : BasePrefs() {

        /**
         * Renaming this file would leave any saved message behind.
         */
        override fun getSharedPreferencesName(): String = "lowbattery_message_content_prefrence"
    }
}
