/*
 * Presents the current earthquake warning to the UI by reading shared LiveData from
 * WarningInfoStore and settings from EarthquakeStateHolder. The warning stream feeds a sticky
 * visibility flag. That flag and the store's boolLive together drive a MediatorLiveData display
 * flag. Signature text comes from matching the warning's address against configured government
 * entries, and the shock icon comes from the current intensity. updateWarning writes into the
 * store, so every observer of these streams sees the new warning, and setHandleVisibleDelay later
 * raises the dismissed flag.
 */
package app.earthquake.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.strings.AppStrings
import com.brivitor.sdk.common.QuakeManager
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.GovSignatureData
import com.oplus.earthquake.data.WarningInfo
import com.oplus.earthquake.utils.EQWarningUtils
import com.oplus.sos.utils.BatteryUtil
import com.oplus.sos.utils.LogUtil
import earthquake.EarthquakeStateHolder
import earthquake.WarningInfoStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EarthquakeWarningViewModel(
    private val warningRepository: WarningInfoStore = WarningInfoStore.getInstance(),
    private val settingsRepository: EarthquakeStateHolder = EarthquakeStateHolder.getInstance(),
) : ViewModel() {

    /**
     * Starts false; only setHandleVisibleDelay changes it, and only to true.
     */
    private val dismissed: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    // ---------------------------------------------------------------------
    // Backing LiveData shared across the ViewModel
    // ---------------------------------------------------------------------
    private val warningInfoState: LiveData<WarningInfo> by lazy {
        warningRepository.warningInfoLive
    }

    private val countdownState: LiveData<Int> by lazy {
        warningRepository.intLive
    }

    /**
     * Starts as true and is recomputed through shouldDisplay whenever boolLive or alertVisible
     * emits; the sources only feed it while the mediator itself is observed.
     */
    private val mediatorState: MediatorLiveData<Boolean> by lazy {
        val mediator = MediatorLiveData(true)
        mediator.addSource(warningRepository.boolLive) {
            mediator.value = shouldDisplay()
        }
        mediator.addSource(alertVisible) {
            mediator.value = shouldDisplay()
        }
        mediator
    }

    private val statusState: LiveData<Int> by lazy {
        warningRepository.levelLive
    }

    // Once the alert has been shown it stays visible
    private val alertVisibleState: LiveData<Boolean> by lazy {
        // Maps each warning to a visible flag and records it in warningShown, so once one warning
        // has passed the intensity check, a later weak or null warning still yields true.
        warningRepository.warningInfoLive.map {
            (isShowing(it) || warningShown).apply {
                warningShown = this
            }
        }
    }

    /**
     * Read by isShowing as the fallback for a null warning.
     */
    private var warningShown = false

    val countdown: LiveData<Int>
        get() = statusState

    fun getDismissedFlag(): LiveData<Boolean> = dismissed

    val status: LiveData<Int>
        get() = countdownState

    val isWarningShown: Boolean
        get() = warningShown

    val alertVisible: LiveData<Boolean>
        get() = alertVisibleState

    val mediator: LiveData<Boolean>
        get() = mediatorState

    val warningInfo: LiveData<WarningInfo>
        get() = warningInfoState

    fun isSettingEnabled(): Boolean =
        settingsRepository.isWarningEnabled &&
                BatteryUtil.isBatteryLevelAtLeastTen()

    /**
     * A null warning keeps the current state; otherwise the alert shows when the intensity is not
     * below the QuakeManager threshold.
     */
    private fun isShowing(warningInfo: WarningInfo?): Boolean = warningInfo?.let {
        !QuakeManager.isLessThanIntensityThreshold(it.getCurIntensity())
    } ?: warningShown

    /**
     * True when the alert is known to be hidden or boolLive is true; an alertVisible that is still
     * unset counts as neither.
     */
    private fun shouldDisplay(): Boolean =
        this.alertVisible.value == false || warningRepository.boolLive.value == true

    /**
     * Yields an empty string when no warning is stored.
     */
    fun getSignatureText(): String =
        warningRepository.warningInfoLive.value?.let {
            buildSignatureText(it, settingsRepository.govSignatures)
        }.orEmpty()

    private fun match(
        dataBean: GovSignatureData.DataBean,
        currentAddress: EarthquakeAddress,
    ): Boolean {
        if (dataBean.isInvalid()) {
            LogUtil.logDebugTagged("EarthquakeWarningViewModel", "getSignature, some requirement is empty")
            return false
        }

        val code = dataBean.code!!
        val district = dataBean.district!!
        // The province test must come first, because every "0000" code also ends with "00".
        val isProvince = code.endsWith("0000")
        val isCity = code.endsWith("00")

        // For example, code 110000 needs only the province in district, 110100 needs city and
        // province, and 110101 also needs a non-empty county.
        return when {
            isProvince -> district.contains(currentAddress.province)
            isCity -> district.contains(currentAddress.city) && district.contains(currentAddress.province)
            else -> !currentAddress.county.isNullOrEmpty() &&
                district.contains(currentAddress.county) &&
                district.contains(currentAddress.city) &&
                district.contains(currentAddress.province)
        }
    }

    fun updateWarning(warningInfo: WarningInfo?) {
        warningInfo?.let {
            // The info is stored before the status, and a null argument changes nothing.
            warningRepository.setWarningInfo(it)
            warningRepository.setStatus(it.warningStatus)
        }
    }

    @JvmOverloads
    fun setHandleVisibleDelay(delayMillis: Long = 5000L) {
        // Runs in viewModelScope, so clearing the ViewModel before the delay ends leaves dismissed
        // unset; each call starts its own timer.
        viewModelScope.launch {
            delay(delayMillis)
            dismissed.value = true
        }
    }

    fun getShockLevelIcon(): Int {
        val warningInfo = warningRepository.warningInfoLive.value
        // A missing warning is rated as intensity 0.0f, and levels outside 1 to 4 fall back to the
        // default icon.
        return when (
            EQWarningUtils.getShockLevel(
                warningInfo?.getCurIntensity() ?: 0.0f,
            )
        ) {
            1 -> AppStrings.shockLevelOne
            2 -> AppStrings.shockLevelTwo
            3 -> AppStrings.shockLevelThree
            4 -> AppStrings.shockLevelFour
            else -> AppStrings.shockLevelDefault
        }
    }

    // Uses the signs of the most specific matching entry, else the default signature
    private fun buildSignatureText(
        info: WarningInfo,
        signatures: List<GovSignatureData.DataBean>,
    ): String {
        val currentAddress = info.currentAddress
        val signs = if (currentAddress != null) {
            // In ascending order a county code sorts after its city and province codes, so
            // lastOrNull prefers "110101" over "110100" and "110000".
            signatures
                .sortedBy { it.code }
                .lastOrNull { dataBean -> match(dataBean, currentAddress) }
                ?.signs
        } else {
            null
        }
        val source = signs ?: info.getDefaultSignature()

        // Joins the signs with '/', so [A, B, C] becomes A/B/C and a single sign gets no
        // separator.
        return buildString {
            source.forEach { sig ->
                if (isEmpty()) {
                    append(sig)
                } else {
                    append('/')
                    append(sig)
                }
            }
        }
    }

    companion object
}
