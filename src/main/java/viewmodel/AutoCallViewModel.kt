package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.autocall.AutoCallSettingRepository
import app.autocall.ContactEntry
import kotlinx.coroutines.launch

/**
 * View model of the auto-call countdown: the contact that the countdown calls (the default
 * emergency number chosen in the auto-call settings, looked up in its list) and whether the
 * warning tone plays while it counts down.
 */
class AutoCallViewModel(
    private val repository: AutoCallSettingRepository = AutoCallSettingRepository.getInstance()
) : ViewModel() {
    private val contact = MutableLiveData<ContactEntry?>()

    init {
        viewModelScope.launch {
            // The stored number is checked against its list first; a number that is gone gives
            // no contact, and the countdown then places no call.
            val defaultNum = repository.getDefaultEmergencyNumSync()
            contact.value = defaultNum?.let { repository.getDefaultEmergencyContact(it) }
        }
    }

    fun getContact(): LiveData<ContactEntry?> = contact

    fun getSoundEnabled(): LiveData<Boolean> = repository.getPlayWarningToneLiveData()
}
