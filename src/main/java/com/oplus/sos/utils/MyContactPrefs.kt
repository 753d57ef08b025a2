/*
 * Keeps the emergency contact list as one JSON list of number, name and added-time records under a
 * single key, with a separate count entry, on top of EncryptDataPrefs, and marks only the list key
 * for encryption. Every read goes through loadContacts, which falls back to an older layout when
 * the list cannot be parsed: one entry per number, with added times kept in a second preferences
 * file. Every write loads the list, edits it and rewrites the whole list plus the count through
 * saveContacts. The string-keyed overrides treat the key as a phone number, so plain preference
 * calls see one entry per contact. encryptOldData moves the older layout into the list and clears
 * it.
 */
package com.oplus.sos.utils

import android.content.Context
import android.text.TextUtils
import app.autocall.ContactEntry
import app.autocall.SavedContactData
import app.autocall.toJsonList
import app.location.SosContact
import app.sos.emergency.ContactWrapper
import com.oplus.sos.feature.SpecialFunction
import lowbattery.model.LowBatteryPrefs
import satellite.AppContextHolder

open class MyContactPrefs : EncryptDataPrefs {

    companion object {
        private const val LOG_TAG = "MyContactPrefs"
        private const val SHARED_PREFERENCES_NAME = "my_emergency_contact_list"
        private const val ALLOW_UNLOCKED_VIEWING = "pref_key_contacts_allow_unlocked_viewing"
        private const val ENCRYPTOR_DECRYPTOR = "my_contact_encryptor_decryptor"
        private const val KEY_CONTACTS_COUNT = "contacts_count"
        private const val KEY_CONTACTS = "contacts"
    }

    /**
     * These two keys share the preferences file with the old per-number entries, so they are
     * filtered out wherever that file's raw entries are read as contacts.
     */
    private val excludedKeys = setOf(KEY_CONTACTS_COUNT, KEY_CONTACTS)

    private val contactExPrefs: ContactExPrefs

    override fun getSharedPreferencesName(): String {
        return SHARED_PREFERENCES_NAME
    }

    override fun getEncryptorDecryptor(): String {
        return ENCRYPTOR_DECRYPTOR
    }

    /**
     * With this false, only the keys from getKeysNeedEncryptSet are encrypted, so the count entry
     * is stored as is.
     */
    override fun isAllValueNeedEncrypt(): Boolean {
        return false
    }

    override fun getKeysNeedEncryptSet(): Set<String> {
        return setOf(KEY_CONTACTS)
    }

    override fun getLogTag(): String {
        return LOG_TAG
    }

    /**
     * Any record with the same number is dropped first, so each number is stored at most once;
     * saving "123" twice keeps one record carrying the newer name. A time of 0 means the current
     * clock time.
     */
    private fun saveContactInternal(number: String,
                                    contactData: String, time: Long = 0L) {
        // An unreadable or absent list starts a new empty one.
        val saveList = loadContacts()?.toMutableList() ?: mutableListOf()
        saveList.removeAll { savedContact -> isSameNumber(number, savedContact) }
        saveList.add(SavedContactData(
            number, contactData,
            if (time == 0L) System.currentTimeMillis() else time))
        saveContacts(saveList)
    }

    private fun isSameNumber(number: String, savedContact: SavedContactData) =
        savedContact.number == number

    /**
     * The count is always rewritten together with the list, so getContactsCount equals the size of
     * the last saved list.
     */
    private fun saveContacts(list: List<SavedContactData>){
        super.putString(KEY_CONTACTS, list.toJsonList())
        saveContactsCount(list.size)
    }

    private fun isSameContact(contact: ContactEntry, savedContact: SavedContactData) =
        savedContact.number == contact.number2

    /**
     * Returns null only when neither the list key nor the old raw list entry parses; the
     * per-number fallback yields a list, possibly empty.
     */
    private fun loadContacts(): List<SavedContactData>? {
        val json = super.getString(KEY_CONTACTS, null)
        var contacts = if (json != null) SavedContactData.parseSavedContacts(json) else null
        if (contacts == null) {
            // Fall back to the older storage: either a raw contacts entry or one entry per number
            val addedTimeMap = contactExPrefs.getAll()
            val oldData = super.getAll()
            contacts = if (oldData.containsKey(KEY_CONTACTS)) {
                oldData[KEY_CONTACTS]?.let { SavedContactData.parseSavedContacts(it) }
            } else {
                // Each remaining key is a number and its value the name; the added time is looked
                // up under the hashed key in ContactExPrefs and is 0 when absent.
                oldData.filter { !excludedKeys.contains(it.key) }.map {
                    SavedContactData(it.key, it.value.toString(), (addedTimeMap[
                            contactExPrefs.getAddedTimeKey(it.key)] ?: 0L) as Long)
                }
            }
        }
        return contacts
    }

    open fun addContact(contact: ContactEntry) {
        saveContactInternal(contact.number2, contact.displayName)
    }

    /**
     * Only replaces a contact whose number already exists, resetting its added time to now;
     * otherwise nothing is written and false is returned.
     */
    open fun updateContact(contact: ContactEntry): Boolean {
        val contactList = loadContacts()?.toMutableList() ?: mutableListOf()
        val result = contactList.removeAll { savedContact ->
                isSameContact(contact, savedContact) }
        if (result) {
            contactList.add(SavedContactData(contact.number2,
                contact.displayName, System.currentTimeMillis()))
            saveContacts(contactList)
        }
        return result
    }

    open fun removeContact(number: String): Boolean {
         val contactList = loadContacts()?.toMutableList() ?: mutableListOf()
        val result = contactList.removeAll { savedContact ->
            isNumberEqual(number, savedContact) }
        if (result) {
            saveContacts(contactList)
        }
        return result
    }

    /**
     * Never returns null: an unknown number still yields a wrapper, built with empty saved data.
     */
    open fun getContact(number: String): ContactEntry {
        val contactData = loadContacts()?.find { savedContact ->
            savedContact.number == number
        }
        return if (contactData != null) ContactWrapper.createFromSaved(
            number, contactData.contactData)
        else ContactWrapper.createFromSaved(number, "")
    }

    private fun isNumberEqual(number: String, savedContact: SavedContactData) =
        savedContact.number == number

    fun getContactsCount(): Int {
        return super.getInt(KEY_CONTACTS_COUNT, 0)
    }

    fun saveContactsCount(count: Int) {
        super.putInt(KEY_CONTACTS_COUNT, count)
    }

    /**
     * Maps number to saved name, so it hides the count and list keys that the underlying file
     * holds.
     */
    override fun getAll(): MutableMap<String, String?> {
        val map = mutableMapOf<String, String?>()
        loadContacts()?.forEach {
            map[it.number] = it.contactData
        }
        return map
    }

    /**
     * Ordered by the wrapper's contact timestamp, smallest first; with no readable data an empty
     * list is returned.
     */
    open fun getEmergencyContacts(): List<ContactEntry> {
        val list = loadContacts()?.map {
            ContactWrapper.createFromSaved(it.number, it.contactData, it.addedTime )
        }?.sortedWith(AddedTimeComparator())
        if (list != null) {
            LogUtil.logDebugTagged(LOG_TAG, "emergencyContacts new = ${list.size}")
            return list
        }
        return listOf()
    }

    override fun getString(key: String?, defValue: String?): String? {
        return loadContacts()?.find { savedContact ->
            savedContact.number == key
        }?.contactData ?: defValue
    }

    /**
     * A null key is ignored and a null value is saved as an empty name.
     */
    override fun putString(key: String?, value: String?) {
        key?.let {
            saveContactInternal(key, value ?: "")
        }
    }

    override fun contains(key: String): Boolean {
        loadContacts()?.forEach { savedContact ->
            if (savedContact.number == key){
                return true
            }
        }
        return false
    }

    override fun remove(key: String?) {
        key?.let {
            removeContact(key)
        }
    }

    /**
     * Holds added times from the older layout in its own preferences file, keyed per number.
     */
    private class ContactExPrefs(context: Context = AppContextHolder.get()) :
        BasePrefs(context) {
        private val prefsName = "emergency_contact_ex"
        override fun getSharedPreferencesName(): String {
            return prefsName
        }

        /**
         * Both loadContacts and encryptOldData build the key through this method, so one number
         * always maps to the same entry.
         */
        fun getAddedTimeKey(number: String): String {
            return "ADDED_TIME_${Md5Utils.md5(number)}"
        }

        fun getAddedTime(number: String): Long {
            return getLong(getAddedTimeKey(number), 0)
        }

        fun removeAddedTime(number: String) {
            remove(getAddedTimeKey(number))
        }
    }

    /**
     * Re-saves the number with the name getContact resolves for it but with the given time; an
     * unknown number gets an empty name.
     */
    fun addContactWithTime(number: String, time: Long) {
        val contact = getContact(number)
        saveContactInternal(contact.number2, contact.displayName, time)
    }


    /**
     * Casts both items to ContactWrapper, so it only works on lists whose items are ContactWrapper
     * instances.
     */
    private class AddedTimeComparator<T>: Comparator<T> {
        override fun compare(o1: T?, o2: T?): Int {
            return compareValues((o1 as ContactWrapper).contact.timestamp,
                (o2 as ContactWrapper).contact.timestamp)
        }
    }

    constructor (context: Context = AppContextHolder.get()) : super(context) {
         contactExPrefs = ContactExPrefs(context)
     }

    /**
     * The number must not be null or the !! throws; an empty name is stored as "", and a timestamp
     * of 0 is replaced by the current time.
     */
    fun saveSystemContact(contact: SosContact) {
        val number = contact.number
        val name = SOSUtils.getSavedContactName(
            contact.name, contact.label, " ")
        saveContactInternal(number!!,
            if (TextUtils.isEmpty(name)) "" else name,
            contact.timestamp)
    }

    /**
     * The switch lives in SosPrefs, not in this file, and reads as on until it is first set.
     */
    fun setAllowUnlockedViewing(allow: Boolean) {
        SosPrefs.putBoolean(ALLOW_UNLOCKED_VIEWING, allow)
    }

    fun isViewContactsUnlockedSwitchOn(): Boolean {
        val isOn = SosPrefs.getBoolean(ALLOW_UNLOCKED_VIEWING, true)
        LogUtil.logDebugTagged(LOG_TAG, "isViewContactsUnlockedSwithchOn = $isOn")
        return isOn
    }

    /**
     * Reads the raw file directly, gathering records from both the old raw list entry and the
     * per-number entries, and writes them through saveContacts before any old entry is removed.
     */
    override fun encryptOldData() {
        val sharedPreferences = context.
            getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)
        val savedContactList = mutableListOf<SavedContactData>()
        sharedPreferences.all[KEY_CONTACTS]?.let {
            SavedContactData.parseSavedContacts(it.toString())?.let { list -> savedContactList.addAll(list) }
        }
        // The count entry and the raw list entry are not contacts, so they are left out of the
        // moved entries.
        val oldEntries = sharedPreferences.all.filter { !excludedKeys.contains(it.key) }
        oldEntries.forEach {
            // Null values become empty names, and a missing added time becomes 0.
            savedContactList.add(SavedContactData(
                it.key, (it.value ?: "").toString(),
                contactExPrefs.getAddedTime(it.key)
            ))
        }
        saveContacts(savedContactList)
        sharedPreferences.edit().remove(KEY_CONTACTS).apply()
        // Each moved number also loses its added-time entry in ContactExPrefs.
        oldEntries.forEach {
            sharedPreferences.edit().remove(it.key).apply()
            contactExPrefs.removeAddedTime(it.key)
        }
        restoreLowBatteryContacts()
    }

    /**
     * Only on the India build: each low-battery contact is added here and then removed from
     * LowBatteryPrefs, so it ends up in one store only.
     */
    private fun restoreLowBatteryContacts() {
        if (SpecialFunction.isIndiaVersion) {
            val lowbatterContacts = LowBatteryPrefs.contacts
            LogUtil.logDebugTagged(LOG_TAG, "lowbatterContacts size = " + lowbatterContacts.size)
            lowbatterContacts.forEach {
                addContact(it)
                LowBatteryPrefs.removeContact(it.number2)
            }
        }
    }
}
