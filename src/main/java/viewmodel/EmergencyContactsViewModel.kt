package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.autocall.ContactEntry
import app.autocall.EmergencyNumberRepository
import app.autocall.mergeContacts
import app.location.EmergencyContactBean
import app.sos.emergency.ContactWrapper
import app.utils.EmergencyUtils
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.LogUtil
import kotlinx.coroutines.launch

/**
 * ViewModel for emergency contacts setting page.
 */
class EmergencyContactsViewModel : ViewModel() {

    private val repository = EmergencyNumberRepository.getInstance()

    val limitReached: LiveData<Boolean> = repository.getSettingLiveData()

    init {
        // Starting the load here means the list may still be null when the page first reads it.
        loadData()
    }

    /**
     * Returns whether another contact can be added: true when no list is loaded yet
     * or the loaded list is below the maximum size.
     */
    fun canAddContact(): Boolean {
        val contacts = repository.getContactListLive().value
        // A list that has not loaded yet counts as room to add.
        return contacts == null || contacts.size < SpecialFunction.maxEmergencyContactsSize
    }

    /**
     * Returns whether emergency contact feature global setting is enabled.
     */
    fun hasContacts(): Boolean {
        // This reads the global setting flag, not the number of stored contacts.
        return repository.isGlobalSettingEnabled
    }

    /**
     * The state built from the currently loaded contacts, or null when none are loaded.
     */
    val contactsState: Triple<ArrayList<EmergencyContactBean>, Boolean, Boolean>?
        get() = repository.getContactListLive().value?.let { buildContactsState(it) }

    /**
     * Builds a Triple of:
     * - ArrayList<EmergencyContactBean> - contacts for the adapter
     * - Boolean - canAdd (count < max)
     * - Boolean - hasContacts (count > 0)
     */
    private fun buildContactsState(
        allContacts: ArrayList<ContactEntry>
    ): Triple<ArrayList<EmergencyContactBean>, Boolean, Boolean> {
        // The cap comes from SpecialFunction, while addContacts caps with
        // EmergencyUtils.EMERGENCY_CONTACT_MAX_SIZE.
        val canAdd = allContacts.size < SpecialFunction.maxEmergencyContactsSize
        val hasContacts = allContacts.size > 0
        val beans = ArrayList<EmergencyContactBean>()
        for (contact in allContacts) {
            val name = ContactWrapper.extractField(contact.name, 1)
            // The bean takes number2 first, then the extracted name.
            beans.add(EmergencyContactBean(contact.number2, name))
        }
        return Triple(beans, canAdd, hasContacts)
    }

    /**
     * Returns the contacts from [contacts] that are to be added to [oldContacts].
     */
    private fun selectNewContacts(
        contacts: List<ContactEntry>,
        oldContacts: List<ContactEntry>
    ): List<ContactEntry> {
        return oldContacts.mergeContacts(contacts, EmergencyUtils.EMERGENCY_CONTACT_MAX_SIZE)
    }

    /**
     * Loads the contact list into LiveData.
     */
    private fun loadData() {
        viewModelScope.launch {
            repository.loadMyEmergencyContacts()
        }
    }

    /**
     * Adds the contacts found at the given URI.
     */
    fun addContactByUri(uriStr: String) {
        viewModelScope.launch {
            // The lookup finishes before addContacts starts its own coroutine.
            val contacts = repository.getMyEmergencyContactsByUri(uriStr)
            addContacts(contacts)
        }
    }

    /**
     * Adds the given contacts that are not yet stored.
     */
    fun addContacts(contacts: List<ContactEntry>) {
        viewModelScope.launch {
            val oldContactList = repository.getMyContactList()
            // At the cap, the call returns early, so neither auto-dial nor the number setting
            // changes.
            if (oldContactList.size >= EmergencyUtils.EMERGENCY_CONTACT_MAX_SIZE) return@launch
            val newContacts = selectNewContacts(contacts, oldContactList)
            val oldSize = oldContactList.size
            val newSize = newContacts.size
            LogUtil.logDebugTagged(
                "EmergencyContactsSettingViewModel",
                "oldEmergencyContactsSize=$oldSize,newEmergencyContactsSize=${oldSize + newSize},contact parcelable 's size=${contacts.size}"
            )
            // Mutates the fetched list in place, so the saved list and the reported size include
            // the merged contacts.
            oldContactList.addAll(newContacts)
            if (newContacts.isEmpty()) {
                // Auto-dial is turned off when nothing new was added.
                repository.setAutoDial(false)
            } else {
                repository.addMyEmergencyContacts(newContacts)
                repository.saveCurrentContactList(oldContactList)
                repository.setAutoDial(true)
            }
            // True when some requested contacts were dropped, e.g. 3 picked with 1 already stored
            // gives 2 new, so true.
            val hasRemoved = newContacts.size < contacts.size
            repository.updateEmergencyNumberSetting(
                oldContactList.size,
                newContacts.isNotEmpty(),
                hasRemoved
            )
        }
    }

    /**
     * Removes a contact.
     */
    fun removeContact(contact: ContactEntry) {
        viewModelScope.launch {
            repository.removeMyEmergencyContact(contact)
        }
    }

    /**
     * Asks the repository to update the contacts.
     */
    fun updateContacts() {
        viewModelScope.launch {
            repository.updateContacts()
        }
    }

    /**
     * Sets the contacts feature enabled state.
     */
    fun setContactsEnabled(enabled: Boolean) {
        // Runs on the calling thread, unlike the launched repository calls.
        repository.setContactFlag(enabled)
    }

    /**
     * Returns a LiveData that maps the repository's contact list
     * to the UI state (ArrayList<EmergencyContactBean>, canAdd, hasContacts)
     */
    fun getContactsStateLiveData(): LiveData<Triple<ArrayList<EmergencyContactBean>, Boolean, Boolean>> {
        // Rebuilds the whole state on every list emission.
        return repository.getContactListLive().map { allContacts ->
            buildContactsState(allContacts)
        }
    }

    companion object
}
