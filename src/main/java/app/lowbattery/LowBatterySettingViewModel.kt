/*
 * Backs the low-battery settings screen, giving each preference switch a LiveData item whose
 * enabled state follows the master switch, and the send-now item also follows the contact list.
 * Checking a switch writes it to BooleanPrefs, and the master switch also updates contactCount.
 * Contacts and message text come from LowBatteryRepo, loaded and changed in coroutines on
 * viewModelScope, with the message loaded at construction.
 */
package app.lowbattery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.autocall.ContactEntry
import app.autocall.EmergencyNumberRepository
import kotlinx.coroutines.launch
import lowbattery.model.BooleanPrefs
import lowbattery.model.LowBatteryRepo
import viewmodel.BasePrefViewModel
import viewmodel.PrefItem

class LowBatterySettingViewModel(
		private val settings: BooleanPrefs = BooleanPrefs(),
		private val repo: LowBatteryRepo = LowBatteryRepo.getInstance(), ) :
		BasePrefViewModel() {

	/**
	 * Lazy, so it is built on first use; items for other keys read it to set their enabled state.
	 */
	private val enabledLiveData: LiveData<Boolean> by lazy {
		mapPref(getPrefLiveData("switch_key_lowbattery_settings")) {
			it.checked
		}
	}

	private val contacts = repo.contactsLiveData

	private val messageContent = repo.messageLiveData

	val remindTimeLiveData: LiveData<Boolean> by lazy {
		mapPref(getPrefLiveData("pref_switch_key_lowbattery_not_remind_time")) { e ->
			e.checked
		}
	}

	/**
	 * Fed the size of each new contact list; updateEnabled calls come from the master switch.
	 */
	private val contactCount = ContactCountLiveData().apply {
		addSource(contacts) {
			setContactCount(it.size)
		}
	}

	init {
		viewModelScope.launch {
			repo.loadMessageContent()
		}
	}

	fun getContactCount(): Int {
		// Zero while the list has not loaded yet.
		return contacts.value?.size ?: 0
	}

	fun getContacts(): LiveData<List<ContactEntry>> {
		return contacts
	}

	fun getMessageContent(): LiveData<String> {
		return messageContent
	}

	override fun onPrefChecked(prefKey: String, checked: Boolean) {
		super.onPrefChecked(prefKey, checked)
		settings.putBoolean(prefKey, checked)
		if (prefKey == "switch_key_lowbattery_settings") {
			contactCount.updateEnabled(checked)
		}
	}

	/** Re-reads the switches and the contacts, so that changes made elsewhere show on return. */
	fun refreshSettings() {
		listOf("switch_key_lowbattery_settings", "pref_switch_key_lowbattery_location",
				"pref_switch_key_lowbattery_not_remind_time").forEach { super.onPrefChecked(it, readSetting(it)) }
		loadContacts()
	}

	private fun readSetting(prefKey: String): Boolean {
		return settings.getBoolean(prefKey)
	}

	private fun isEnabledFor(prefKey: String): Boolean {
		// The master switch is always enabled, send-now needs the master switch on and at least
		// one contact, and any other key follows the master switch, false until it has a value.
		return when (prefKey) {
			"switch_key_lowbattery_settings" -> true
			"pref_lowbattery_contacts_send_now" -> shouldSendNow()
			else -> enabledLiveData.value ?: false
		}
	}

	fun loadContacts() {
		viewModelScope.launch { repo.loadContacts() }
	}

	fun removeContact(number: String) {
		viewModelScope.launch {
			repo.removeContact(number)
		}
	}

	private fun shouldSendNow(): Boolean {
		// For example, master on with an empty list gives false.
		return (enabledLiveData.value ?: false) && !(contacts.value.isNullOrEmpty())
	}

	fun updateLowBatteryMessageContent(content: String) {
		viewModelScope.launch {
			repo.updateLowBatteryMessageContent(content)
		}
	}

	fun addContactByUri(contactUri: String) {
		viewModelScope.launch {
			// Looks up the contacts for the picked URI, then adds them through the repository in a
			// second coroutine.
			val contacts = EmergencyNumberRepository.getInstance()
					.getMyEmergencyContactsByUri(contactUri)
			addContacts(contacts)
		}
	}

	fun addContacts(contacts: List<ContactEntry>) {
		viewModelScope.launch {
			repo.addContacts(contacts)
		}
	}

	fun updateContacts() {
		viewModelScope.launch {
			repo.updateContacts()
		}
	}

	override fun createPrefLiveData(prefKey: String): MutableLiveData<PrefItem> {
		val liveData = MediatorLiveData<PrefItem>().apply {
			// The item takes its enabled and checked state at creation, and the bindings below
			// keep enabled current.
			value = createPrefItem(prefKey)
		}

		// The master switch is what enabledLiveData maps, so it takes no binding to it.
		if (prefKey != "switch_key_lowbattery_settings") {
			liveData.bindSource(enabledLiveData) {
				it.enabled = isEnabledFor(prefKey)
			}
		}

		// Send-now also re-evaluates when contacts change, since its state depends on the list
		// too.
		if (prefKey == "pref_lowbattery_contacts_send_now") {

			liveData.bindSource(contacts) {
				it.enabled = isEnabledFor(prefKey)
			}
		}
		return liveData
	}

	protected fun createPrefItem(prefKey: String): PrefItem {
		val initEnabled = isEnabledFor(prefKey)
		val initChecked = readSetting(prefKey)
		return PrefItem(prefKey, initEnabled, initChecked)
	}

}
