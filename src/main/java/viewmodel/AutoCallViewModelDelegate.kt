/*
 * Builds and keeps two LiveData streams for the emergency auto-call screen: a PrefItem for the
 * auto-call switch and an EmergencyNumSelectDialogData for choosing a number. Each is a
 * MediatorLiveData, created lazily on the first getter call and seeded with an initial value.
 * Whenever a repository or settings source emits, one field of that value is replaced through
 * copy(). Writes and reloads run as coroutines in the viewModelScope of the owner passed to
 * setLifecycleOwner, so that call must come first; with no owner, every launch is skipped.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.autocall.AutoCallSettingRepository
import app.autocall.ContactEntry
import app.autocall.EmergencyNumberRepository
import com.oplus.sos.model.DefaultEmergencyNum
import com.oplus.sos.utils.EmergencyCallSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AutoCallViewModelDelegate(
    private val emergencyNumRepository: EmergencyNumberRepository = EmergencyNumberRepository.getInstance(),
    private val autoCallRepository: AutoCallSettingRepository = AutoCallSettingRepository.getInstance(),
    private val settings: EmergencyCallSettings = EmergencyCallSettings.getInstance()
) {

    /**
     * Created once, on the first getAutoCallLiveData call; later calls return the same mediator.
     */
    @get:JvmName("autoCallLiveData") private val autoCallLiveData: LiveData<PrefItem> by lazy { createAutoCallState() }

    @get:JvmName("emergencyNumLiveData") private val emergencyNumLiveData: LiveData<EmergencyNumSelectDialogData> by lazy { createEmergencyNumState() }

    /**
     * Supplies viewModelScope for every launch in this class and stays null until
     * setLifecycleOwner runs.
     */
    private var lifecycleOwner: ViewModel? = null

    private fun createAutoCallState(): LiveData<PrefItem> {
        // A null alarm-assistance value counts as off, so in that case the seeded item starts
        // enabled.
        val pwrBtnEnabled = settings.getAlarmAssistanceLiveData().value ?: false
        val liveData: MediatorLiveData<PrefItem> = MediatorLiveData()
        // The value is set before any source is added, so the handlers always have a base item to
        // copy. Sources deliver only while the mediator has an active observer, and on activation
        // each source that holds a value emits it, so the seeded fields are recomputed then.
        liveData.value = PrefItem(
            "pref_key_sos_auto_call",
            !pwrBtnEnabled,
            autoCallRepository.getAutoCallLiveData().value ?: false, "", true
        )
        // The alarm-assistance and power-button handlers both ignore the emitted Boolean and
        // recompute enabled from the current values of both settings through shouldHideAutoCall.
        liveData.addSource(settings.getAlarmAssistanceLiveData()) { isChecked: Boolean ->
            onSettingChanged(
                liveData,
                isChecked
            )
        }
        liveData.addSource(settings.getPowerButtonLiveData()) { isAutoCall: Boolean ->
            onPowerBtnSettingChanged(
                liveData,
                isAutoCall
            )
        }
        liveData.addSource(autoCallRepository.getAutoCallLiveData()) { isChecked: Boolean ->
            onAutoCallEnabledChanged(
                liveData,
                isChecked
            )
        }
        return liveData
    }

    private fun onSettingChanged(mediator: MediatorLiveData<PrefItem>, b1: Boolean) {
        val pwrValue = mediator.value
        mediator.value = pwrValue?.copy(
            enabled = shouldHideAutoCall()
        )
    }

    private fun onPowerBtnSettingChanged(mediator: MediatorLiveData<PrefItem>, b1: Boolean) {
        val pwrBtnValue = mediator.value
        mediator.value = pwrBtnValue?.copy(
            enabled = shouldHideAutoCall()
        )
    }

    private fun onAutoCallEnabledChanged(mediator: MediatorLiveData<PrefItem>, b1: Boolean) {
        val autoCallValue = mediator.value
        // Only checked follows the repository; enabled keeps whatever the settings handlers last
        // set.
        mediator.value = autoCallValue?.copy(checked = b1)
    }

    private fun createEmergencyNumState(): LiveData<EmergencyNumSelectDialogData> {
        val liveData: MediatorLiveData<EmergencyNumSelectDialogData> = MediatorLiveData()
        // Starts from the default-constructed dialog data; each of the four sources below replaces
        // one field of it through copy().
        liveData.value = EmergencyNumSelectDialogData()

        // Numbers from getNumbersLive fill publicEmergencyNumbers, and the list from
        // getContactListLive fills emergencyContacts.
        liveData.addSource(emergencyNumRepository.getNumbersLive()) { numbers: java.util.ArrayList<ContactEntry> ->
            onContactsChanged(
                liveData,
                numbers
            )
        }

        liveData.addSource(emergencyNumRepository.getContactListLive()) { contacts: java.util.ArrayList<ContactEntry> ->
            onNumberListChanged(
                liveData,
                contacts
            )
        }

        liveData.addSource(autoCallRepository.getDefaultEmergencyNumLiveData()) { defaultNum: DefaultEmergencyNum ->
            onDefaultNumChanged(
                liveData,
                defaultNum
            )
        }

        liveData.addSource(autoCallRepository.getCountDownLiveData()) { countDown: Int? ->
            onMaxCountChanged(
                liveData,
                countDown
            )
        }
        // The initial load starts only if an owner is already set, and the mediator is returned
        // without waiting for the launched coroutine.
        loadData()
        return liveData
    }

    private fun onContactsChanged(
        mediator: MediatorLiveData<EmergencyNumSelectDialogData>,
        numbers: java.util.ArrayList<ContactEntry>
    ) {
        // The zero-length array only fixes the element type; toArray allocates a correctly sized
        // ContactEntry array, so three entries give a new array of length three.
        val emptyContacts = arrayOf<ContactEntry>()
        val value = mediator.value
        mediator.setValue(
            value?.copy(
                publicEmergencyNumbers = numbers.toArray(
                    emptyContacts
                )
            )
        )
    }

    private fun onNumberListChanged(
        mediator: MediatorLiveData<EmergencyNumSelectDialogData>,
        contacts: java.util.ArrayList<ContactEntry>
    ) {
        val emptyContacts = arrayOf<ContactEntry>()
        val value = mediator.value
        mediator.setValue(
            value?.copy(
                emergencyContacts = contacts.toArray(
                    emptyContacts
                )
            )
        )
    }

    private fun onDefaultNumChanged(
        mediator: MediatorLiveData<EmergencyNumSelectDialogData>,
        defaultNum: DefaultEmergencyNum
    ) {
        val value = mediator.value
        mediator.setValue(value?.copy(defaultNumber = defaultNum))
    }

    private fun onMaxCountChanged(
        mediator: MediatorLiveData<EmergencyNumSelectDialogData>,
        countDown: Int?
    ) {
        val value = mediator.value
        mediator.setValue(value?.copy(defaultIndex = countDown!!))
    }

    private fun getLifecycleScope(): CoroutineScope? {
        return lifecycleOwner?.viewModelScope
    }

    private fun shouldHideAutoCall(): Boolean {
        // True only when alarm assistance is not true and the power-button setting is not false,
        // with null counting as neither. So both values null gives true, and alarm assistance true
        // gives false whatever the power button holds.
        return settings.getAlarmAssistanceLiveData().value != true && settings.getPowerButtonLiveData().value != false
    }

    private fun loadData() {
        // The loads run on the owner's viewModelScope, so they are cancelled when that ViewModel
        // is cleared; with no owner, the safe call skips them silently.
        getLifecycleScope()?.launch {
            emergencyNumRepository.loadPublicEmergencyNumbers()
            emergencyNumRepository.loadMyEmergencyContacts()
            emergencyNumRepository.updateContacts()
        }
    }

    /**
     * Must run before the first getEmergencyNumLiveData call, or the initial load is skipped;
     * refreshData can load the data again later.
     */
    fun setLifecycleOwner(owner: ViewModel) {
        lifecycleOwner = owner
    }

    fun updateAutoCall(isChecked: Boolean) {
        getLifecycleScope()?.launch {
            autoCallRepository.updateAutoCall(isChecked)
        }
    }

    /**
     * Choosing a default number also turns auto-call on. Both writes run in order in one
     * coroutine, so the default number is stored before auto-call is enabled.
     */
    fun updateDefaultEmergencyNum(number: String, numberType: Int) {
        val myContact = DefaultEmergencyNum(number, numberType)
        getLifecycleScope()?.launch {
            autoCallRepository.updateDefaultEmergencyNum(myContact)
            autoCallRepository.updateAutoCall(true)
        }
    }

    fun getAutoCallLiveData(): LiveData<PrefItem> {
        return autoCallLiveData
    }

    fun getEmergencyNumLiveData(): LiveData<EmergencyNumSelectDialogData> {
        return emergencyNumLiveData
    }

    /**
     * Reloads the emergency number and contact data.
     */
    fun refreshData() {
        loadData()
    }

}
