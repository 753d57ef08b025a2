/*
 * Backs the helper settings screen by building one PrefItem LiveData per preference key from the
 * emergency call settings. It also exposes a contact-count stream and a has-name stream from their
 * repositories, and preloads first-aid and contact data. The enabled state of every item depends
 * on the alarm-assistance setting, and the power-button item also depends on a feature flag. On
 * construction it hands itself to the auto-call delegate, whose coroutines then run in this
 * ViewModel's scope.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.autocall.EmergencyNumberRepository
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.EmergencyCallSettings
import firstaid.FirstAidRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HelperSettingViewModel(
    private val repository: EmergencyNumberRepository = EmergencyNumberRepository.getInstance(),
    private val settings: EmergencyCallSettings = EmergencyCallSettings.getInstance(),
    private val autoCallViewModelDelegate: AutoCallViewModelDelegate = AutoCallViewModelDelegate(settings = settings)
) : BasePrefViewModel() {

    /**
     * Both streams are fetched once, on the first getter call, from the repositories'
     * getInstance() singletons.
     */
    @get:JvmName("intLiveData") private val intLiveData: LiveData<Int> by lazy { getRepoLiveData() }
    @get:JvmName("boolLiveData") private val boolLiveData: LiveData<Boolean> by lazy { getSettingsLiveData() }

    private fun getSettingsLiveData(): LiveData<Boolean> {
        return FirstAidRepository.getInstance().getHasNameLive()
    }

    private fun getRepoLiveData(): LiveData<Int> {
        return EmergencyNumberRepository.getInstance().getContactCountLiveData()
    }

    private fun applyPowerBtnSetting(prefKeyString: String, data: PrefItem) {
        data.enabled = isPrefEnabled(prefKeyString)
    }


    private fun applyAutoCallSetting(prefKeyString: String, data: PrefItem) {
        data.checked = readBoolPref(prefKeyString)
    }

    private fun applyUsePowerBtnSetting(prefKeyString: String, data: PrefItem) {
        data.enabled = isPrefEnabled(prefKeyString)
    }

    fun readBoolPref(prefKeyString: String): Boolean {
        return settings.getSetting(prefKeyString)
    }

    /**
     * Only the use-power-button key has its own rule; every other key is enabled exactly when
     * alarm assistance is off, so alarm assistance true gives false.
     */
    fun isPrefEnabled(prefKeyString: String): Boolean {
        if (prefKeyString == "pref_key_sos_use_power_btn") {
            return isPowerBtnAvailable()
        }
        return !isDefaultOff()
    }

    fun isDefaultOff(): Boolean {
        return settings.getAlarmAssistanceLiveData().value!!
    }

    /**
     * Turning alarm assistance on disables the power-button option whatever the feature flag says.
     */
    fun isPowerBtnAvailable(): Boolean {
        if (isDefaultOff()) {
            return false
        }
        return SpecialFunction.isUsePowerBtnEnabled
    }

    fun preloadData() {
        // Runs on the IO dispatcher within viewModelScope; first-aid info loads before the
        // emergency contacts.
        viewModelScope.launch(Dispatchers.IO) {
            FirstAidRepository.getInstance().loadAidInfo()
            EmergencyNumberRepository.getInstance().loadMyEmergencyContacts()
        }
    }

    override fun createPrefLiveData(prefKey: String): MutableLiveData<PrefItem> {
        val liveData: MediatorLiveData<PrefItem> = MediatorLiveData()
        liveData.value = createPrefState(prefKey)
        // Every key recomputes enabled when alarm assistance changes; each lambda changes the
        // passed item in place.
        liveData.bindSource(settings.getAlarmAssistanceLiveData()) { item: PrefItem ->
            applyPowerBtnSetting(
                prefKey,
                item
            )
        }
        // Only the use-power-button item also tracks the power-button setting, which refreshes
        // checked, and the contact list, which recomputes enabled.
        if (prefKey == "pref_key_sos_use_power_btn") {
            liveData.bindSource(settings.getPowerButtonLiveData()) { item: PrefItem ->
                applyAutoCallSetting(
                    prefKey,
                    item
                )
            }
            liveData.bindSource(repository.getContactListLive()) { item: PrefItem ->
                applyUsePowerBtnSetting(
                    prefKey,
                    item
                )
            }
        }
        return liveData
    }

    protected fun createPrefState(prefKey: String): PrefItem {
        return PrefItem(prefKey, isPrefEnabled(prefKey), readBoolPref(prefKey), "", true)
    }

    fun getIntLiveData(): LiveData<Int> {
        return intLiveData
    }

    fun getBoolLiveData(): LiveData<Boolean> {
        return boolLiveData
    }

    /**
     * The delegate is a constructor parameter, so it exists before this block runs. Registering
     * here lets its launches run in this ViewModel's scope and end when the ViewModel is cleared.
     */
    init {
        autoCallViewModelDelegate.setLifecycleOwner(this)
    }

}
