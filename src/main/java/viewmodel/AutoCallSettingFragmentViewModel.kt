/*
 * Backs the auto-call settings screen by turning repository and settings state into one PrefItem
 * LiveData per preference key. The base class caches what createPrefLiveData builds, and each item
 * recomputes its fields whenever an upstream source it watches emits. The two auto-call keys
 * instead share the delegate's LiveData. User toggles arrive through onPrefChecked and go to the
 * delegate, the settings store or a coroutine on the repository, and the new state then flows back
 * through those same sources.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SosSettingsUtils
import kotlinx.coroutines.launch
import app.autocall.AutoCallSettingRepository
import app.autocall.EmergencyNumberRepository
import res.R
import satellite.AppContextHolder
import app.tracking.EmergencyTrackReporter

/**
 * 自动呼叫设置页的 ViewModel，各开关项的状态由 [createPrefLiveData] 按 prefKey 组合而成。
 */
class AutoCallSettingFragmentViewModel(
    private val settings: EmergencyCallSettings = EmergencyCallSettings.getInstance(),
    private val autoCallRepo: AutoCallSettingRepository = AutoCallSettingRepository.getInstance(),
    private val delegate: AutoCallViewModelDelegate = AutoCallViewModelDelegate(autoCallRepository = autoCallRepo, settings = settings),
) : BasePrefViewModel() {

    /**
     * Application context used for plural resources, tracking reports and contact-name lookups.
     */
    private val context: Application = AppContextHolder.getApplication()
    private val sosRepository: EmergencyNumberRepository = EmergencyNumberRepository.getInstance()

    init {
        // The delegate is tied to this ViewModel first. The refresh then asks the repository to
        // reload the default emergency number that autoCallEnabled and the custom-number item
        // observe.
        delegate.setLifecycleOwner(this)
        autoCallRepo.refreshDefaultEmergencyNumLiveData()
    }

    fun getAutoCallPrefs(): LiveData<PrefItem> = delegate.getAutoCallLiveData()
    fun getDialNumberState(): LiveData<EmergencyNumSelectDialogData> = delegate.getEmergencyNumLiveData()

    /** 默认紧急号码类型是否为 2；初值取自 getCountDownSeconds()，之后随默认紧急号码更新，初值为空时回写号码类型 */
    val autoCallEnabled: LiveData<Boolean> by lazy {
        // Read once, on first access of the property. For example, a value of 2 starts the flag as
        // true. A null value starts it as false, and the first non-null number then writes its
        // type back as the count-down value.
        val initSeconds = autoCallRepo.getCountDownSeconds()
        val enabledLd = MediatorLiveData(initSeconds == 2)
        enabledLd.addSource(autoCallRepo.getDefaultEmergencyNumLiveData()) { num ->
            if (num == null) return@addSource
            if (initSeconds == null) autoCallRepo.setCountDownSeconds(num.type)
            enabledLd.value = num.type == 2
        }
        enabledLd
    }

    /** 读取 prefKey 对应的布尔设置。 */
    fun isPrefEnabled(prefKey: String): Boolean {
        return settings.getSetting(prefKey)
    }

    /** 计算 prefKey 项的 enabled 状态。 */
    fun isPrefChecked(prefKey: String): Boolean {
        // For the power-button key the result is its usability. createPrefLiveData stores whatever
        // this method returns in the enabled field, not in checked.
        if ("pref_key_sos_use_power_btn" == prefKey) {
            // 使用电源按键
            return isPowerBtnUsable()
        }
        // For every other key the result is true only when the stored power-button setting is on,
        // auto call is currently true and alarm assistance is not true. A null auto-call value
        // counts as false, and a null alarm value as not true.
        if (isPrefEnabled("pref_key_sos_use_power_btn")) {
            val autoCallState = autoCallRepo.getAutoCallLiveData().value
            val usePowerBtnState = settings.getAlarmAssistanceLiveData().value
            return autoCallState == true && usePowerBtnState != true
        }
        return false
    }

    /** getAlarmAssistanceLiveData 的当前值，为空时为 false。 */
    fun isPowerBtnStored(): Boolean {
        val enableCheck = settings.getAlarmAssistanceLiveData().value
        return enableCheck ?: false
    }

    /** 使用电源按键是否可用：isPowerBtnStored 为 true 时不可用，否则取决于设备特性。 */
    fun isPowerBtnUsable(): Boolean {
        // A stored alarm-assistance value of true makes the key unusable regardless of the device
        // feature.
        if (isPowerBtnStored()) return false
        return SpecialFunction.isUsePowerBtnEnabled
    }

    fun refreshAutoCallData() {
        delegate.refreshData()
    }

    fun setAutoCallEnabled(enabled: Boolean) {
        delegate.updateAutoCall(enabled)
    }

    fun updateCountDown(seconds: Int) {
        // Runs in viewModelScope, so the write is cancelled if the ViewModel is cleared before it
        // finishes.
        viewModelScope.launch {
            autoCallRepo.updateCountDown(seconds)
        }
    }

    fun setDialNumber(number: String, type: Int) {
        delegate.updateDefaultEmergencyNum(number, type)
    }

    private fun updatePlayWarningTone(enabled: Boolean) {
        // Also tied to viewModelScope. The checked state is not set here; it comes back through
        // the play-warning-tone source.
        viewModelScope.launch {
            autoCallRepo.updatePlayWarningTone(enabled)
        }
    }

    // ========== BasePrefViewModel 方法实现 ==========

    override fun getPrefLiveData(prefKey: String): LiveData<PrefItem> =
        when (prefKey) {
            "pref_key_sos_auto_call",
            "pref_key_sos_auto_call_redundant" -> getAutoCallPrefs()
            else -> super.getPrefLiveData(prefKey)
        }

    /**
     * The power-button key writes straight to the settings store, and its checked field then
     * refreshes through the power-button source bound in createPrefLiveData. Keys not listed fall
     * back to changing the cached item in place.
     */
    override fun onPrefChecked(prefKey: String, checked: Boolean) {
        LogUtil.logDebugTagged(TAG, "onPrefsChecked: $prefKey, $checked")
        when (prefKey) {
            "pref_key_sos_auto_call",
            "pref_key_sos_auto_call_redundant" -> setAutoCallEnabled(checked)
            "pref_key_sos_use_power_btn" -> {
                // 使用电源按键：写入 EmergencyCallSettings
                settings.setSetting(prefKey, checked)
            }
            "pref_key_sos_play_warning_tone" -> updatePlayWarningTone(checked)
            else -> super.onPrefChecked(prefKey, checked)
        }
    }

    override fun createPrefLiveData(prefKey: String): MutableLiveData<PrefItem> {
        val liveData = MediatorLiveData<PrefItem>()
        // The power-button item takes its enabled state from isPrefChecked and its checked state
        // from the stored setting. Every other key starts disabled and unchecked, with an empty
        // assignment.
        liveData.value =
            if ("pref_key_sos_use_power_btn" != prefKey) defaultPrefState(prefKey)
            else PrefItem(prefKey, isPrefChecked(prefKey), isPrefEnabled(prefKey), "", true)

        // 所有项监听 getAlarmAssistanceLiveData；非电源按键项另外监听自动呼叫与电源按键设置
        liveData.addSource(settings.getAlarmAssistanceLiveData()) { _ ->
            val prefItem = liveData.value
            // Each copy keeps the other fields and recomputes only enabled. Nothing is emitted
            // while the current value is null.
            liveData.value = prefItem?.copy(enabled = isPrefChecked(prefKey))
        }
        // The power-button item skips these two sources, so its enabled state reacts only to alarm
        // assistance.
        if ("pref_key_sos_use_power_btn" != prefKey) {
            liveData.addSource(autoCallRepo.getAutoCallLiveData()) { _ ->
                val prefItem = liveData.value
                liveData.value = prefItem?.copy(enabled = isPrefChecked(prefKey))
            }
            liveData.addSource(settings.getPowerButtonLiveData()) { _ ->
                val prefItem = liveData.value
                liveData.value = prefItem?.copy(enabled = isPrefChecked(prefKey))
            }
        }

        when (prefKey) {
            "pref_key_count_down_before_dial" -> {
                liveData.addSource(autoCallRepo.getCountDownLiveData()) { countDownSeconds ->
                    EmergencyTrackReporter.reportCountdownTime(context, countDownSeconds.toString())
                    val prefState = liveData.value
                    // The count both selects the plural form and fills its placeholder. For
                    // example, 5 gives the quantity-5 form of the timer title with 5 inserted.
                    val countDown = context.resources.getQuantityString(
                        R.plurals.auto_call_setting_timer_title,
                        countDownSeconds,
                        countDownSeconds,
                    )
                    liveData.value = prefState?.copy(assignment = countDown)
                }
            }
            "pref_key_sos_use_power_btn" -> {
                // Unlike the other cases, bindSource changes the cached instance in place and
                // posts it. It does nothing until getPrefLiveData has put this LiveData into the
                // cache.
                liveData.bindSource(settings.getPowerButtonLiveData()) {
                    it.checked = isPrefEnabled(prefKey)
                }
            }
            "pref_key_sos_play_warning_tone" -> {
                liveData.addSource(autoCallRepo.getPlayWarningToneLiveData()) { isChecked ->
                    EmergencyTrackReporter.reportWarningToneSwitch(context, isChecked)
                    val prefState = liveData.value
                    liveData.value = prefState?.copy(checked = isChecked)
                }
            }

            "pref_key_sos_dial_number" -> {
                liveData.addSource(getDialNumberState()) {
                    val prefState = liveData.value
                    // When numbers are hidden, the display string is passed in both value
                    // positions of getContactDisplayName; otherwise it is shown as is.
                    val assignNumber = if (SosSettingsUtils.isPhoneNumberHidden(context)) {
                        SosSettingsUtils.getContactDisplayName(
                            context,
                            it.getDefaultNumDisplay(),
                            it.getDefaultNumDisplay(),
                        )
                    } else {
                        it.getDefaultNumDisplay()
                    }
                    liveData.value = prefState?.copy(assignment = assignNumber)
                }
            }

            "pref_key_custom_phone_number" -> {
                liveData.addSource(autoCallRepo.getDefaultEmergencyNumLiveData()) { num ->
                    val prefState = liveData.value
                    var number = ""
                    // Only a default number of type 2 is shown. Any other type, or a null number,
                    // sets the assignment to an empty string.
                    if (num != null && num.type == 2) {
                        number = if (SosSettingsUtils.isPhoneNumberHidden(context)) {
                            SosSettingsUtils.getContactDisplayName(context, "", num.number)
                        } else {
                            num.number
                        }
                    }
                    liveData.value = prefState?.copy(assignment = number)
                }
            }
        }
        return liveData
    }

    /**
     * Baseline for all keys except the power button: disabled, unchecked, no assignment,
     * permission granted.
     */
    protected fun defaultPrefState(prefKey: String): PrefItem =
        PrefItem(prefKey, false, false, "", true)

    companion object {
        private const val TAG = "AutoCallSettingFragmentViewModel"
    }
}
