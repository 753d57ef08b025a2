package lowbattery.model

import app.autocall.ContactEntry

/**
 * Backing store for LowBatteryRepo: message text plus contacts keyed by number.
 */
interface LowBatteryDataSource {

    var messageContent: String

    val contacts: List<ContactEntry>

    // Returns false when no contact is stored under the given number.
    fun removeContact(number: String): Boolean

    // Adds the given contacts to those stored, each under its number.
    fun saveContacts(contacts: List<ContactEntry>)
}
