/*
 * Declares the operations a contact store exposes: adding, removing, looking up, replacing and
 * clearing entries, plus label, tag, status and state updates. Implementers that don't override
 * getCount report 0, and getNumbers returns null by default.
 */
package app.autocall

import app.location.SosContact

interface ContactStore {
    fun getLabel(index: Int): String
    fun getContactsByName(name: String): List<ContactEntry>
    fun getTag(): String
    fun addContact(contactEntry: ContactEntry)
    fun remove(contactEntry: ContactEntry)
    fun removeByNumber(userId: String): Boolean
    fun isEnabled(): Boolean
    fun findContact(callback: String, value: String): ContactEntry
    fun hasContacts(): Boolean
    fun setCallback(contactCallback: SosContact)
    fun replaceAll(newEntries: List<ContactEntry>)
    fun logAddEvent(isSuccess: Boolean)
    fun setContacts(newContacts: List<ContactEntry>)
    fun clear()
    val status: String
    fun updateState(state: Int, primary: Boolean, secondary: Boolean)
    fun indexOf(number: String): Int
    fun toArray(): Array<Any?>?
    fun getCount(): Int = 0
    fun getNumbers(): Array<String>? = null
}
