package app.earthquake.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.oplus.sos.utils.ParseUtils
import earthquake.EarthquakeStateHolder
import earthquake.WarningInfoStore

class SettingsWarningViewModel(
    private val settingRepository: EarthquakeStateHolder = EarthquakeStateHolder.getInstance(),
    private val warningRepository: WarningInfoStore = WarningInfoStore.getInstance()
) : ViewModel() {

    val soundEnabled: LiveData<Boolean> = settingRepository.soundEnabledLive
    /**
     * vibrationEnabled reads statusLive, and flashEnabled reads switchFlowLive.
     */
    val vibrationEnabled: LiveData<Boolean> = settingRepository.statusLive
    val flashEnabled: LiveData<Boolean> = settingRepository.switchFlowLive
    /**
     * Created on first access, so the store's LiveData is not fetched until read.
     */
    val warningVisible by lazy { warningRepository.getBoolLive() }

    /**
     * Re-formats to one decimal on every emission of floatFlowLive.
     */
    val thresholdText: LiveData<String> = settingRepository.floatFlowLive.map {
        formatOneDecimal(it)
    }

    // Warning enabled state
    fun isWarningEnabled(): Boolean = settingRepository.isFlagEnabled()
    /**
     * Writes through setWarningEnabled on the setting holder.
     */
    fun setSoundEnabled(enabled: Boolean) = settingRepository.setWarningEnabled(enabled)

    // Auto-handle state
    val isAutoHandle: Boolean
        get() = settingRepository.isAlertEnabled()

    fun setVibrationEnabled(enabled: Boolean) = settingRepository.setSwitchEnabled(enabled)

    /**
     * Reads the stored value directly rather than through thresholdText.
     */
    fun getFormattedThreshold(): String =
        ParseUtils.formatFloat(settingRepository.getFloatValue(), 1)

    // Threshold operations; input that is not a number is ignored
    fun setThreshold(threshold: String) {
        // Kotlin's toFloatOrNull decides what parses; on null nothing is written.
        threshold.toFloatOrNull()?.let {
            settingRepository.setFloatValue(it)
        }
    }

    fun setFlashEnabled(enabled: Boolean) = settingRepository.setFlashEnabled(enabled)



    private fun formatOneDecimal(f: Float): String = ParseUtils.formatFloat(f, 1)


    companion object
}
