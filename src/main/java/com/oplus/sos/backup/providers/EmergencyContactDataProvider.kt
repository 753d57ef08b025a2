/*
 * Backs up, restores and syncs the user's emergency contacts and the unlocked-viewing contact
 * switch, reading and writing both through the EmergencyNumberRepository singleton. Backup writes
 * each contact as a number, name and added-time cell inside one block, with contacts sorted by
 * number, plus a separate switch cell. Restore rebuilds contacts from that block, merges them with
 * the current ones by number and keeps the newer timestamp. It then caps the merged list at the
 * maximum contact count and saves it. The sync path carries only a sorted JSON array of numbers,
 * and when neither side's list contains the other, the merge is their union.
 */
package com.oplus.sos.backup.providers

import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.sos.backup.IBackupDataProvider
import com.oplus.sos.backup.cell.BlockCells
import com.oplus.sos.backup.cell.CellFactory
import com.oplus.sos.backup.cell.ICell
import com.oplus.sos.backup.cell.booleanValue
import com.oplus.sos.backup.cell.longValue
import com.oplus.sos.backup.cell.stringValue
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MyContactPrefs
import com.oplus.sos.utils.parseBoolean
import app.sync.SyncDataProvider
import app.location.SosContact
import app.autocall.EmergencyNumberRepository

class EmergencyContactDataProvider : IBackupDataProvider,SyncDataProvider {
    companion object {
        const val PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING =
            "PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING"

        const val PREF_KEY_MY_EMERGENCY_CONTACT_NUMBER = "PREF_KEY_MY_EMERGENCY_CONTACT_NUMBER"
        const val PREF_KEY_MY_EMERGENCY_CONTACT_NAME = "PREF_KEY_MY_EMERGENCY_CONTACT_NAME"

        const val EMERGENCY_CONTACT_ADDED_TIME = "EMERGENCY_CONTACT_ADDED_TIME"

        const val BLOCK_MY_EMERGENCY_CONTACT_LIST = "MY_EMERGENCY_CONTACT_LIST"
    }

    /**
     * Obtained on first use and shared by the backup, restore and sync paths.
     */
    private val repository: EmergencyNumberRepository by lazy {
        EmergencyNumberRepository.getInstance()
    }

    /**
     * The contact list block is left out when there are no contacts to back up.
     */
    override fun getBackupCells(): List<ICell> {
        return listOfNotNull(
            backupEmergencyContactList(),
            CellFactory.createCell(
                PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING,
                MyContactPrefs().isViewContactsUnlockedSwitchOn()
            )
        )
    }

    /**
     * Each contact becomes three consecutive cells: number, name, then added time. Restore depends
     * on the number cell coming first, because that cell starts a new contact. Null names are
     * stored as empty strings, and null is returned when there are no contacts so the block is
     * dropped.
     */
    private fun backupEmergencyContactList(): ICell? {
        val emergencyContacts = getEmergencyContacts()
        val list = mutableListOf<ICell>()
        for (contactItem in emergencyContacts) {
            list.add(
                CellFactory.createCell(
                    PREF_KEY_MY_EMERGENCY_CONTACT_NUMBER, contactItem.number
                )
            )
            list.add(
                CellFactory.createCell(
                    PREF_KEY_MY_EMERGENCY_CONTACT_NAME, contactItem.name ?: ""
                )
            )

            list.add(
                CellFactory.createCell(
                    EMERGENCY_CONTACT_ADDED_TIME, contactItem.timestamp
                )
            )
        }
        return if (list.isNotEmpty()) {
            CellFactory.createBlock(
                BLOCK_MY_EMERGENCY_CONTACT_LIST, list
            )
        } else {
            null
        }
    }

    private fun getEmergencyContacts(): List<SosContact> {
        // Sorting by number gives a fixed order, so backups and sync values for the same contacts
        // match whatever order the repository returns.
        return repository.toContactItems().sortedBy {
            it.number
        }
    }

    /**
     * Returns true for either known id even when its value cannot be read, and false for any other
     * id.
     */
    override fun restoreCell(cell: ICell): Boolean {
        when (cell.id) {
            BLOCK_MY_EMERGENCY_CONTACT_LIST -> {
                restoreEmergencyContactList(cell)
            }

            PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING -> {
                val switchOn = booleanValue(
                    cell
                )
                LogUtil.logDebugTagged(
                    "SOSBackupRestore_EmergencyContact",
                    "updateViewViewContactsUnlockedSwitchOn: $switchOn"
                )
                // A cell without a readable boolean leaves the stored flag unchanged.
                switchOn?.let {
                    repository.setContactFlag(it)
                }
            }

            else -> {
                return false
            }
        }
        return true
    }

    private fun restoreEmergencyContactList(cell: ICell) {
        // A cell that is not a block is skipped, and restoreCell still reports it as handled.
        val blockCells = cell as? BlockCells ?: return
        LogUtil.logDebugTagged(
            "SOSBackupRestore_EmergencyContact",
            "restoreEmergencyContactList_size: ${blockCells.cells.size}"
        )
        val contacts = mutableListOf<SosContact>()
        // Name and added time cells apply to the contact of the last number cell read
        var contact: SosContact? = null
        for (childCell in blockCells.cells) {
            when (childCell.id) {
                PREF_KEY_MY_EMERGENCY_CONTACT_NUMBER -> {
                    // A number cell without a string value creates no contact, and `contact` keeps
                    // pointing at the previous one, so the name and time cells that follow are
                    // applied to that earlier contact.
                    val newContact = SosContact()
                    stringValue(childCell)?.let {
                        newContact.number = it
                        contacts.add(newContact)
                        contact = newContact
                    }
                }

                EMERGENCY_CONTACT_ADDED_TIME -> {
                    contact?.let {
                        // A missing time becomes 0, which sorts last when merging, so that contact
                        // is the first one dropped under the size cap.
                        it.timestamp = (longValue(childCell) ?: 0)
                    }
                }

                PREF_KEY_MY_EMERGENCY_CONTACT_NAME -> {
                    contact?.let {
                        it.name = stringValue(childCell) ?: ""
                    }
                }
            }
        }
        // An empty restored list leaves the current contacts untouched.
        if (contacts.isNotEmpty()) mergeAndRestoreContactList(getEmergencyContacts(), contacts)
    }

    private fun mergeAndRestoreContactList(
        old: List<SosContact>?, new: List<SosContact>
    ) {
        // With no current contacts, the restored list is saved as read, without re-sorting or the
        // size cap.
        if (old.isNullOrEmpty()) {
            restoreContacts(new)
            return
        }
        // Example: current A(ts 5), B(ts 9) and restored A(ts 7), C(ts 3) merge to A(7), B(9),
        // C(3); sorting descending gives B, A, C, and a maximum of 2 drops C.
        val merged = mergeContactList(old, new)
        restoreContacts(
            merged.sortedByDescending {
                it.timestamp
            }.take(
                SpecialFunction.maxEmergencyContactsSize
            )
        )
    }

    private fun mergeContactList(
        old: List<SosContact>, new: List<SosContact>
    ): List<SosContact> {
        // Keyed by number, so entries sharing a number collapse to one; within the old list, a
        // later entry replaces an earlier one.
        val map = mutableMapOf<String, SosContact>()
        for (contact in old) {
            map[contact.number] = contact
        }
        for (contact in new) {
            map.merge(
                contact.number, contact
            ) { o, n ->
                mergeContact(o, n)
            }
        }
        return map.values.toList()
    }

    private fun mergeContact(
        old: SosContact, new: SosContact
    ): SosContact {
        // On equal timestamps the existing contact is kept.
        return if (old.timestamp < new.timestamp) new else old
    }

    private fun restoreContacts(contacts: List<SosContact>) {
        LogUtil.logDebugTagged(
            "SOSBackupRestore_EmergencyContact",
            "restoreContacts: ${contacts.size}"
        )
        // The list passed here is the complete set to keep.
        repository.saveMyContacts(contacts)
    }

    /**
     * The switch syncs as a plain key, while the contact list is listed as an encrypted key that
     * needs merging.
     */
    override fun getSyncKeys() = listOf(
        PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING
    )

    override fun getSyncEncryptKeys(): List<String> = listOf(
        BLOCK_MY_EMERGENCY_CONTACT_LIST
    )

    override fun needMerge(key: String): Boolean {
        return key == BLOCK_MY_EMERGENCY_CONTACT_LIST
    }

    override fun getSyncLiveData(key: String): LiveData<*>? {
        return if (key == BLOCK_MY_EMERGENCY_CONTACT_LIST) {
            repository.getContactListLive()
        } else if (key == PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING) {
            repository.getSettingLiveData()
        } else null
    }

    override fun getSyncValue(key: String): String? {
        return if (key == BLOCK_MY_EMERGENCY_CONTACT_LIST) {
            // Only numbers are synced; names and timestamps are left out. No contacts gives an
            // empty string.
            sortToJson(
                getEmergencyContacts().map { it.number }
            )
        } else if (key == PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING) {
            MyContactPrefs().isViewContactsUnlockedSwitchOn().toString()
        } else null
    }

    override fun setSyncValue(key: String, value: String): Boolean {
        if (key == BLOCK_MY_EMERGENCY_CONTACT_LIST) {
            // A value that cannot be parsed yields an empty list, which is still passed to
            // restoreContacts. Synced contacts get empty names.
            val numbers = jsonToStringList(value) ?: listOf()
            val contacts = numbers.map {
                SosContact(it, "")
            }
            restoreContacts(contacts)
        } else if (key == PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING) {
            // A null parse result leaves the flag unchanged.
            val switchOn = value.parseBoolean()
            LogUtil.logDebugTagged(
                "SOSBackupRestore_EmergencyContact",
                "updateViewViewContactsUnlockedSwitchOn: $switchOn"
            )
            switchOn?.let {
                repository.setContactFlag(it)
            }
        } else return false
        return true
    }

    override fun mergeSyncValue(key: String, cloudValue: String, realValue: String): String? {
        return if (key == BLOCK_MY_EMERGENCY_CONTACT_LIST) {
            // The local value is passed as the old side and the cloud value as the new side.
            mergeSyncContactValue(realValue, cloudValue)
        } else super.mergeSyncValue(key, cloudValue, realValue)
    }

    private fun mergeSyncContactValue(old: String, new: String): String {
        val oldList = jsonToStringList(old)
        // An empty or unparseable side yields the other side's original string unchanged.
        if (oldList.isNullOrEmpty()) return new
        val newList = jsonToStringList(new)
        if (newList.isNullOrEmpty()) return old
        // When one list contains the other, that side's original string is returned without
        // re-sorting. Example: local ["1","2"] and cloud ["1","2","3"] returns the cloud string.
        if (newList.containsAll(oldList)) return new
        if (oldList.containsAll(newList)) return old
        // Example: local ["1","2"] and cloud ["2","3"] give the set {1,2,3}, encoded sorted as
        // ["1","2","3"].
        val merged = mutableSetOf<String>()
        merged.addAll(oldList)
        merged.addAll(newList)
        return sortToJson(merged.toList())
    }

    /**
     * Any parse exception is logged with the class, line and method of the top stack frame, and
     * the method returns null. Callers treat null the same as an empty list.
     */
    private fun jsonToStringList(json: String, gson: Gson = Gson()): List<String>? {
        return try {
            val listType = object : TypeToken<List<String>>() {}.type
            gson.fromJson<List<String>>(json, listType)
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(
                element.className,
                "line:${element.lineNumber} ${element.methodName} ${e.message}"
            )
            null
        }
    }

    private fun sortToJson(list: List<String>, gson: Gson = Gson()): String {
        // An empty list encodes as an empty string rather than "[]". jsonToStringList returns no
        // list for it, so the merge treats it as empty.
        return if (list.isEmpty()) {
            ""
        } else {
            gson.toJson(list.sortedBy { it })
        }
    }
}
