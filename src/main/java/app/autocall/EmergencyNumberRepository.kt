package app.autocall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.config.EmergencyNumberConfigParser
import app.location.CountryDetector
import app.location.SosContact
import app.sos.emergency.ConfigFileProvider
import app.sos.emergency.ContactWrapper
import app.sos.emergency.EmergencyNumDataSource
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MyContactPrefs
import com.oplus.sos.utils.SosSettingsUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import satellite.AppContextHolder
import java.util.Locale

/**
 * The emergency numbers the app works with, each also as LiveData for the screens: the user's
 * saved emergency contacts (kept in [MyContactPrefs]), the public emergency numbers of the current
 * country (from the emergency-number config) and the embassy numbers shown abroad. What touches
 * the platform (contact lookup, SIM state, labels, toasts, statistics) goes through the
 * [ContactStore].
 */
class EmergencyNumberRepository private constructor(
    private val prefs: MyContactPrefs = MyContactPrefs(),
    private val store: ContactStore = EmergencyNumDataSource(prefs),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private val contactListLive = MutableLiveData<ArrayList<ContactEntry>>()
    private val embassyNumbersLive = MutableLiveData<Array<String>>()
    private val publicNumbersLive = MutableLiveData<ArrayList<ContactEntry>>()
    private val hasValidSimLive = MutableLiveData<Boolean>()
    private val embassyHotlineLive = MutableLiveData<String>()
    private val settingLive: MutableLiveData<Boolean> by lazy {
        MutableLiveData(prefs.isViewContactsUnlockedSwitchOn())
    }

    /** Public numbers of the country last loaded, with their emergency types at the same index. */
    @Volatile
    private var publicNumbers: List<ContactEntry>? = null
    @Volatile
    private var emergencyTypes: List<String> = emptyList()

    /** The saved emergency contacts, posted by every load and change. */
    fun getContactListLive(): LiveData<ArrayList<ContactEntry>> = contactListLive

    /** How many emergency contacts are saved, following the contact list. */
    fun getContactCountLiveData(): LiveData<Int> = contactListLive.map { it.size }

    /** The public emergency numbers of the current country, posted by every load. */
    fun getNumbersLive(): LiveData<ArrayList<ContactEntry>> = publicNumbersLive

    /** Embassy numbers of the current country; empty while the phone is not abroad. */
    fun getEmbassyNumbersLive(): LiveData<Array<String>> = embassyNumbersLive

    /** Whether a SIM that can place calls is in, posted by [loadSubInfo]. */
    fun getHasValidSimLiveData(): LiveData<Boolean> = hasValidSimLive

    /** Whether the current country has embassy numbers (the phone is abroad). */
    fun getHasEmbassyLive(): LiveData<Boolean> = embassyNumbersLive.map { it.isNotEmpty() }

    /** The consulate protection hotline shown with the embassy numbers; empty while not abroad. */
    fun getEmbassyNumberLiveData(): LiveData<String> = embassyHotlineLive

    /** How many active SIM subscriptions [loadSubInfo] found. */
    val simCount: Int
        get() = store.getCount()

    /** Reads the active SIM subscriptions and whether one of them can place calls. */
    suspend fun loadSubInfo() = withContext(dispatcher) {
        store.clear()
        hasValidSimLive.postValue(store.hasContacts())
    }

    /** Whether the emergency contacts may be viewed on the locked screen. */
    fun getSettingLiveData(): LiveData<Boolean> = settingLive

    /** True while the phone is in emergency mode; the contact list is then not to be edited. */
    val isGlobalSettingEnabled: Boolean
        get() = SosSettingsUtils.isInEmergencyMode(AppContextHolder.getApplication())

    fun getCountryIso(): String =
        CountryDetector.getInstance(AppContextHolder.getApplication()).detectCountryIso() ?: ""

    fun getMyContactList(): ArrayList<ContactEntry> = ArrayList(prefs.getEmergencyContacts())

    fun toContactItems(): ArrayList<SosContact> = ContactWrapper.toContactList(getMyContactList())

    /** The public emergency numbers of the current country, loaded on first use. */
    fun getEmergencyContacts(): List<ContactEntry> = publicNumbers ?: readPublicEmergencyNumbers()

    /** The emergency type ("1".."7") of each public number, at the same index. */
    fun getEmergencyTypeList(): List<String> = emergencyTypes

    /** The emergency type of a public number's label, 0 for an unknown label. */
    fun getNumberIndex(name: String): Int = store.indexOf(name)

    suspend fun loadPublicEmergencyNumbers() = withContext(dispatcher) {
        readPublicEmergencyNumbers()
    }

    suspend fun loadEmbassyNumber() = withContext(dispatcher) {
        val numbers = if (store.isEnabled()) store.getNumbers() ?: emptyArray() else emptyArray()
        embassyNumbersLive.postValue(numbers)
        embassyHotlineLive.postValue(if (numbers.isNotEmpty()) store.status else "")
    }

    suspend fun loadMyEmergencyContacts() = withContext(dispatcher) {
        refreshMyContacts()
    }

    /** The contacts behind a picked contacts URI, not yet saved. */
    suspend fun getMyEmergencyContactsByUri(uriStr: String): List<ContactEntry> = withContext(dispatcher) {
        store.getContactsByName(uriStr)
    }

    fun addMyEmergencyContacts(contacts: List<ContactEntry>) {
        store.setContacts(contacts)
        refreshMyContacts()
    }

    /** Reports the size of the list the user now has. */
    fun saveCurrentContactList(contacts: List<ContactEntry>) {
        store.replaceAll(contacts)
    }

    /** Reports whether the last add put any new contact in the list. */
    fun setAutoDial(added: Boolean) {
        store.logAddEvent(added)
    }

    /** Tells the user how an add went: [count] contacts now, whether any was added or dropped. */
    fun updateEmergencyNumberSetting(count: Int, added: Boolean, dropped: Boolean) {
        store.updateState(count, added, dropped)
    }

    suspend fun removeMyEmergencyContact(contact: ContactEntry) = withContext(dispatcher) {
        store.addContact(contact)
        refreshMyContacts()
    }

    /** Unbinds the contact bound to a remote guard user; true when one was found. */
    fun removeContactByUserId(userId: String): Boolean =
        store.removeByNumber(userId).also { refreshMyContacts() }

    /** Saves the new name of a contact that changed in the system contacts. */
    fun updateContact(contact: SosContact) {
        store.setCallback(contact)
        refreshMyContacts()
    }

    /** Re-reads every saved contact from the system contacts and saves the changed names. */
    suspend fun updateContacts() = withContext(dispatcher) {
        for (contact in prefs.getEmergencyContacts()) {
            // isEmergency re-resolves the contact and is true when its name changed.
            if (contact.isEmergency) {
                store.remove(contact)
            }
        }
        refreshMyContacts()
    }

    /** Replaces the saved emergency contacts with [contacts] (a restore), keeping their added times. */
    fun saveMyContacts(contacts: List<SosContact>) {
        prefs.getEmergencyContacts().forEach { prefs.removeContact(it.number2) }
        contacts.forEach { prefs.saveSystemContact(it) }
        refreshMyContacts()
    }

    fun setContactFlag(enabled: Boolean) {
        prefs.setAllowUnlockedViewing(enabled)
        settingLive.postValue(prefs.isViewContactsUnlockedSwitchOn())
    }

    private fun refreshMyContacts() {
        val contacts = getMyContactList()
        LogUtil.logDebugTagged(TAG, "refreshMyContacts: size=${contacts.size}")
        contactListLive.postValue(contacts)
    }

    private fun readPublicEmergencyNumbers(): List<ContactEntry> {
        val iso = getCountryIso()
        if (EmergencyNumberConfigParser.getEmergencyItems().isEmpty()) {
            // Nothing has read the emergency-number config yet: read it now (the ROM's copy, else
            // the one in the assets).
            EmergencyNumberConfigParser.initEmergencyNumberConfig(ConfigFileProvider())
        }
        val items = EmergencyNumberConfigParser.getEmergencyItems()
        val info = items[iso] ?: items[iso.uppercase(Locale.ROOT)] ?: items[iso.lowercase(Locale.ROOT)]
        val contacts = ArrayList<ContactEntry>()
        val numbers = info?.numbers
        if (numbers != null) {
            val names = info.resolveEmergencyNames(store)
            numbers.forEachIndexed { index, number ->
                contacts.add(store.findContact(number, names?.getOrNull(index) ?: store.getTag()))
            }
            emergencyTypes = info.resourceIds?.toList() ?: emptyList()
        } else {
            // No config for this country: the platform's emergency numbers, with the default label.
            store.toArray()?.filterNotNull()?.forEach { contacts.add(store.findContact(it.toString(), store.getTag())) }
            emergencyTypes = emptyList()
        }
        LogUtil.logDebugTagged(TAG, "readPublicEmergencyNumbers: size=${contacts.size}")
        publicNumbers = contacts
        publicNumbersLive.postValue(contacts)
        return contacts
    }

    companion object {
        private const val TAG = "EmergencyNumberRepository"

        @Volatile
        private var INSTANCE: EmergencyNumberRepository? = null

        @JvmStatic
        fun getInstance(): EmergencyNumberRepository = INSTANCE ?: synchronized(this) {
            INSTANCE ?: EmergencyNumberRepository().also { INSTANCE = it }
        }
    }
}
