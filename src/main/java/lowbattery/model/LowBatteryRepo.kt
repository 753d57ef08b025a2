/*
 * Loads the low battery message and contacts from a data source on the given dispatcher and posts
 * them to LiveData. Each suspend method switches to the dispatcher, works on the data source, then
 * posts a fresh read, so observers see what was stored rather than what was passed in. One
 * instance is shared through getInstance, and its arguments only take effect on the call that
 * creates it.
 */
package lowbattery.model

import androidx.lifecycle.MutableLiveData
import app.autocall.ContactEntry
import app.autocall.mergeContacts
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.EventLiveData

class LowBatteryRepo private constructor(private val dataSource: LowBatteryDataSource, private val dispatcher: CoroutineDispatcher) {

    val messageLiveData = MutableLiveData<String>()

    val contactsLiveData = MutableLiveData<List<ContactEntry>>()

    /**
     * Posted only after contacts are added, so its observers can tell an addition apart from other
     * reloads.
     */
    val updatedContactsLiveData: MutableLiveData<List<ContactEntry>> = EventLiveData()

    private fun loadContactList(): List<ContactEntry> = dataSource.contacts

    private fun refreshContacts() {
        contactsLiveData.postValue(loadContactList())
    }

    private fun updateContact(contact: ContactEntry) {
    }

    suspend fun loadMessageContent() = withContext(dispatcher) {
        messageLiveData.postValue(dataSource.messageContent)
    }

    suspend fun updateLowBatteryMessageContent(messageContent: String) = withContext(dispatcher) {
        dataSource.messageContent = messageContent
        messageLiveData.postValue(dataSource.messageContent)
    }

    suspend fun loadContacts() = withContext(dispatcher) {
        contactsLiveData.postValue(loadContactList())
    }

    suspend fun removeContact(phoneNumber: String) = withContext(dispatcher) {
        dataSource.removeContact(phoneNumber)
        refreshContacts()
    }

    suspend fun addContacts(newContacts: List<ContactEntry>) = withContext(dispatcher) {
        val currentList = loadContactList()
        // Only a list of six or more returns here without saving; a list of exactly five still
        // reaches the merge.
        if (currentList.size > 5) {
            return@withContext
        }
        // At most five low battery contacts are kept.
        dataSource.saveContacts(currentList.mergeContacts(newContacts, 5))
        updatedContactsLiveData.postValue(loadContactList())
        refreshContacts()
    }

    suspend fun updateContacts() = withContext(dispatcher) {
        val currList = contactsLiveData.value
        if (currList != null) {
            for (contact in currList) {
                if (contact.isEmergency) {
                    updateContact(contact)
                }
            }
        }
        refreshContacts()
    }

    companion object {

        @Volatile
        private var instance: LowBatteryRepo? = null

        fun getInstance(
            dataSource: LowBatteryDataSource = LowBatteryPrefs,
            dispatcher: CoroutineDispatcher = Dispatchers.IO
        ): LowBatteryRepo {
            // The volatile field is read once without the lock and again inside it, so two threads
            // cannot each build an instance.
            return instance ?: synchronized(this) {
                instance ?: LowBatteryRepo(dataSource, dispatcher).also { instance = it }
            }
        }
    }
}
