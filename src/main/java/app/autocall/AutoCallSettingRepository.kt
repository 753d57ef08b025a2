/*
 * Stores the auto-call emergency settings (the switch, the default emergency number, the countdown
 * before dialing and the warning tone) in AutoCallPrefs and exposes each one as lazily built
 * LiveData. Each write goes through a suspend update function on the dispatcher, and each has a
 * runBlocking Sync twin; the function saves to prefs and then posts or launches a refresh of the
 * matching LiveData. The combined auto-call LiveData is a MediatorLiveData that re-evaluates
 * whenever the enabled switch or the default number emits. The default number itself reloads when
 * the emergency repository's lists change or when it gains an observer. The on...SourceChanged
 * hooks refresh a value only when the given ISO matches the repository's country ISO.
 */
package app.autocall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.sos.model.DefaultEmergencyNum
import com.oplus.sos.utils.LogUtil
import app.sos.emergency.ContactWrapper
import coroutine.ServiceCoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.autocall2.AutoCallPrefs
import app.autocall2.LayeredAutoCallPrefs
import viewmodel.CallbackLiveData
import viewmodel.setIfChanged
import java.util.Locale

/**
 * All collaborators can be injected; when dispatcherOverride is null, the work runs on
 * Dispatchers.Default.
 */
class AutoCallSettingRepository(
    private val autoCallPrefs: AutoCallPrefs = LayeredAutoCallPrefs(),
    private val emergencyNumRepo: EmergencyNumberRepository = EmergencyNumberRepository.getInstance(),
    private val dispatcherOverride: CoroutineDispatcher? = null
) {
    @get:JvmName("dispatcher") private val dispatcher: CoroutineDispatcher by lazy {
        dispatcherOverride ?: Dispatchers.Default
    }

    /**
     * Every launch in this class runs in this one scope on the same dispatcher, including the
     * first loads of the countdown and the warning tone.
     */
    @get:JvmName("scope") private val scope: ServiceCoroutineScope by lazy {
        ServiceCoroutineScope(dispatcher)
    }

    // Reloads the stored auto-call switch whenever an observer becomes active.
    private val autoCallEnabledState: CallbackLiveData<Boolean> by lazy {
        CallbackLiveData(onActiveCallback = ::triggerUpdate)
    }

    @get:JvmName("autoCallLiveData") private val autoCallLiveData: LiveData<Boolean> by lazy {
        val evaluator: () -> Boolean = ::isAutoCallReady
        // The starting value is computed once from what the two sources hold at creation. The
        // enabled state starts without a value, which counts as false, so this begins false.
        MediatorLiveData(evaluator()).apply {
            // Both handlers ignore the emitted value and re-run isAutoCallReady, which reads the
            // current values of both sources, so a change on either side yields the full combined
            // result.
            addSource(getDefaultEmergencyNumMediator()) { num ->
                notifyDefaultNumChanged(this, evaluator, num)
            }
            addSource(getAutoCallEnabledMutable()) { enabled ->
                notifyAutoCallEnabledChanged(this, evaluator, enabled)
            }
        }
    }
    @get:JvmName("defaultEmergencyNumMediator") private val defaultEmergencyNumMediator: MediatorLiveData<DefaultEmergencyNum> by lazy {
        object : MediatorLiveData<DefaultEmergencyNum>() {
            /**
             * Reloads from prefs each time the mediator gains an active observer, so a number
             * saved while nobody observed is picked up when observing resumes.
             */
            override fun onActive() {
                super.onActive()
                refreshDefaultEmergencyNumLiveData()
            }
        }.apply {
            // Changes to the contact list also refresh the countdown and the warning tone, while
            // the embassy source refreshes only the default number.
            addSource(emergencyNumRepo.getContactListLive()) { list ->
                onEmergencyNumListChanged(list)
            }
            addSource(emergencyNumRepo.getEmbassyNumbersLive()) { list ->
                onContactListChanged(list)
            }
        }
    }

    @get:JvmName("defaultEmergencyNumLiveData") private val defaultEmergencyNumLiveData: LiveData<DefaultEmergencyNum> by lazy {
        getDefaultEmergencyNumMediator()
    }

    @get:JvmName("countDownState") private val countDownState: MutableLiveData<Int> by lazy {
        // Starts with no value; the stored value arrives later by postValue from the scope, so an
        // observer may first see nothing and then the loaded value.
        MutableLiveData<Int>().apply {
            getScope().launch {
                val value = autoCallPrefs.countDownBeforeDial
                LogUtil.logDebugLazy(TAG) { "init countDownBeforeDial: $value" }
                postValue(value)
            }
        }
    }

    @get:JvmName("countDownLiveData") private val countDownLiveData: LiveData<Int> by lazy {
        getCountDownState()
    }

    private val playWarningToneState: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>().apply {
            getScope().launch {
                val enabled = autoCallPrefs.isWarningToneEnabled
                LogUtil.logDebugLazy(TAG) { "init playWaringTone: $enabled" }
                postValue(enabled)
            }
        }
    }

    @get:JvmName("playWarningToneLiveData") private val playWarningToneLiveData: LiveData<Boolean> by lazy {
        getPlayWarningToneMutable()
    }

    /**
     * Returns null both when nothing is stored and when the stored number no longer passes
     * isSupportedNumber, for example a type 0 number that is no longer among the emergency
     * contacts.
     */
    private suspend fun fetchDefaultEmergencyNum(): DefaultEmergencyNum? = withContext(getDispatcher()) {
        val num = autoCallPrefs.defaultEmergencyNum
        val validNum = num?.takeIf(::isSupportedNumber)
        validNum
    }

    // Auto call only counts as enabled while a valid default emergency number exists.
    private suspend fun getAutoCall(): Boolean = withContext(getDispatcher()) {
        fetchDefaultEmergencyNum() != null && isAutoCallEnabled()
    }

    fun refreshDefaultEmergencyNumLiveData() {
        getScope().launch {
            val num = fetchDefaultEmergencyNum()
            LogUtil.logDebugTagged(TAG, "updateDefaultEmergencyNumLiveData: notify new value type=${num?.type}")
            getDefaultEmergencyNumMediator().setIfChanged(num)
        }
    }

    /**
     * Returns the launched Job without waiting for it, so callers such as updateAutoCall return
     * before the new value reaches the LiveData.
     */
    private fun updateAutoCallLivedata(): Job = getScope().launch {
        val enabled = isAutoCallEnabled()
        LogUtil.logDebugTagged(TAG, "updateAutoCallLivedata: notify new value $enabled")
        getAutoCallEnabledMutable().setIfChanged(enabled)
    }

    /**
     * Blocks the calling thread until the save and the refresh launches have run.
     */
    fun updateDefaultEmergencyNumSync(num: DefaultEmergencyNum) = runBlocking {
        updateDefaultEmergencyNum(num)
    }

    /**
     * Reads the value back after writing, so the posted value is what prefs return rather than the
     * argument itself.
     */
    suspend fun updatePlayWarningTone(enable: Boolean) = withContext(getDispatcher()) {
        autoCallPrefs.setWarningToneEnabled(enable)
        val value = autoCallPrefs.isWarningToneEnabled
        LogUtil.logDebugTagged(TAG, "updatePlayWarningTone: notify new value $value")
        getPlayWarningToneMutable().postValue(value)
    }

    fun onPlayWarningSourceChanged(sourceIso: String) {
        if (isSourceIsoMatching(sourceIso)) {
            refreshPlayWarningTone()
        }
    }

    private fun refreshPlayWarningTone() {
        getPlayWarningToneMutable().setIfChanged(autoCallPrefs.isWarningToneEnabled)
    }

    fun updatePlayWarningToneSync(enable: Boolean) = runBlocking {
        updatePlayWarningTone(enable)
    }

    fun getAutoCallLiveData(): LiveData<Boolean> = autoCallLiveData

    fun getCountDownSeconds(): Int? = autoCallPrefs.countDownValue

    fun getAutoCallSync(): Boolean = runBlocking {
        getAutoCall()
    }

    fun getCountDownLiveData(): LiveData<Int> = countDownLiveData

    fun getCountDownBeforeDial(): Int = autoCallPrefs.countDownBeforeDial

    suspend fun getDefaultEmergencyContact(
        mainNum: DefaultEmergencyNum
    ): ContactEntry? = withContext(getDispatcher()) {
        // Types 0 and 1 look for an entry whose number2 equals the stored number in the matching
        // repository list and give null when none matches; any other type wraps the raw number
        // with an empty second argument.
        when (mainNum.type) {
            0 -> emergencyNumRepo.getEmergencyContacts().find { it.number2 == mainNum.number }
            1 -> emergencyNumRepo.getMyContactList().find { it.number2 == mainNum.number }
            else -> ContactWrapper.create(mainNum.number, "")
        }
    }

    fun getDefaultEmergencyNumLiveData(): LiveData<DefaultEmergencyNum> = defaultEmergencyNumLiveData

    fun getDefaultEmergencyNumSync(): DefaultEmergencyNum? = runBlocking {
        fetchDefaultEmergencyNum()
    }

    /**
     * Uses the LiveData value first, then the stored number, then -1 when neither exists. The
     * stored fallback does not go through the isSupportedNumber check.
     */
    fun getDefaultEmergencyNumType(): Int = getDefaultEmergencyNumLiveData().value?.type
        ?: autoCallPrefs.defaultEmergencyNum?.type ?: -1

    fun getPlayWarningToneLiveData(): LiveData<Boolean> = playWarningToneLiveData

    fun isPlayWarningToneEnabled(): Boolean = autoCallPrefs.isWarningToneEnabled

    fun isSourceIsoMatching(sourceIso: String): Boolean {
        // Locale.ROOT keeps the lowercase comparison independent of the device language, so "US"
        // and "us" match.
        return sourceIso.lowercase(Locale.ROOT) == emergencyNumRepo.getCountryIso().lowercase(Locale.ROOT)
    }

    /**
     * The Job returned here is the refresh launch, and it is not awaited.
     */
    suspend fun updateAutoCall(enable: Boolean) = withContext(getDispatcher()) {
        autoCallPrefs.setAutoCallEnabled(enable)
        updateAutoCallLivedata()
    }

    /**
     * Only saves to prefs; no LiveData here is refreshed. The value is countDownValue, which is
     * kept apart from countDownBeforeDial.
     */
    fun setCountDownSeconds(countDownSeconds: Int) {
        autoCallPrefs.saveCountDownValue(countDownSeconds)
    }

    /**
     * runBlocking waits for the prefs write, but the LiveData refresh runs as a separate launch
     * and may finish later.
     */
    fun updateAutoCallSync(enable: Boolean) {
        runBlocking {
            updateAutoCall(enable)
        }
    }

    fun onSourceIsoChanged(sourceIso: String) {
        if (isSourceIsoMatching(sourceIso)) {
            updateAutoCallLivedata()
        }
    }

    suspend fun updateCountDown(seconds: Int) = withContext(getDispatcher()) {
        autoCallPrefs.setCountDownBeforeDial(seconds)
        val value = autoCallPrefs.countDownBeforeDial
        LogUtil.logDebugTagged(TAG, "updateCountDown: notify new value $value")
        getCountDownState().postValue(value)
    }

    fun onCountDownSourceChanged(sourceIso: String) {
        if (isSourceIsoMatching(sourceIso)) {
            refreshCountDown()
        }
    }

    fun updateCountDownSync(seconds: Int) = runBlocking {
        updateCountDown(seconds)
    }

    /**
     * The save comes first because both refreshes read prefs back; both are launched rather than
     * awaited.
     */
    suspend fun updateDefaultEmergencyNum(num: DefaultEmergencyNum) {
        withContext(getDispatcher()) {
            autoCallPrefs.saveDefaultEmergencyNum(num)
            refreshDefaultEmergencyNumLiveData()
            updateAutoCallLivedata()
        }
    }

    fun onDefaultNumSourceChanged(sourceIso: String) {
        if (isSourceIsoMatching(sourceIso)) {
            refreshDefaultEmergencyNumLiveData()
        }
    }

    private fun refreshCountDown() {
        // Unlike updateCountDown, this reads prefs on the calling thread and not on the
        // dispatcher.
        getCountDownState().setIfChanged(autoCallPrefs.countDownBeforeDial)
    }

    private fun getDispatcher(): CoroutineDispatcher = dispatcher

    private fun getScope(): ServiceCoroutineScope = scope

    private fun getCountDownState(): MutableLiveData<Int> = countDownState

    private fun getDefaultEmergencyNumMediator(): MediatorLiveData<DefaultEmergencyNum> = defaultEmergencyNumMediator

    private fun getPlayWarningToneMutable(): MutableLiveData<Boolean> = playWarningToneState

    private fun getAutoCallEnabledMutable(): MutableLiveData<Boolean> = autoCallEnabledState

    private fun triggerUpdate() {
        updateAutoCallLivedata()
    }

    private fun isAutoCallReady(): Boolean {
        // Uses only cached LiveData values. For example, enabled true with the mediator value
        // still null gives false.
        val autoCallEnabled = getAutoCallEnabledMutable().value == true
        return autoCallEnabled && getDefaultEmergencyNumMediator().value?.let(::isSupportedNumber) == true
    }

    private fun notifyDefaultNumChanged(
        autoCallInfoLiveData: MediatorLiveData<Boolean>,
        evaluator: () -> Boolean,
        num: DefaultEmergencyNum
    ) {
        autoCallInfoLiveData.setIfChanged(evaluator())
    }

    private fun notifyAutoCallEnabledChanged(
        autoCallInfoLiveData: MediatorLiveData<Boolean>,
        evaluator: () -> Boolean,
        enabled: Boolean
    ) {
        autoCallInfoLiveData.setIfChanged(evaluator())
    }

    /**
     * Numbers of type 0 and 1 must still appear in their source list, and every other type is
     * accepted without a lookup. The lists are read again on each call.
     */
    private fun isSupportedNumber(num: DefaultEmergencyNum): Boolean {
        val number = num.number
        return when (num.type) {
            0 -> emergencyNumRepo.getEmergencyContacts().find {
                it.number2 == number
            } != null
            1 -> emergencyNumRepo.getMyContactList().find {
                it.number2 == number
            } != null
            else -> true
        }
    }

    /**
     * A change to the contact list can make the stored default number invalid, and the same event
     * also re-syncs the countdown and the warning tone.
     */
    private fun onEmergencyNumListChanged(num: ArrayList<*>?) {
        refreshDefaultEmergencyNumLiveData()
        refreshCountDown()
        refreshPlayWarningTone()
    }

    private fun onContactListChanged(list: Array<String>?) {
        refreshDefaultEmergencyNumLiveData()
    }

    private fun isAutoCallEnabled(): Boolean =
        autoCallPrefs.isAutoCallEnabled

    companion object {
        private const val TAG = "AutoCallSettingRepository"

        @Volatile
        private var INSTANCE: AutoCallSettingRepository? = null

        @JvmStatic
        fun getInstance(): AutoCallSettingRepository = INSTANCE ?: synchronized(this) {
            INSTANCE ?: AutoCallSettingRepository().also { INSTANCE = it }
        }
    }
}
