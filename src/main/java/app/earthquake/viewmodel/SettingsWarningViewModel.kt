/*
 * Bridges the earthquake settings screen to EarthquakeStateHolder. Each flag is exposed as the
 * holder's LiveData, and each setter forwards straight to one holder method. The threshold is
 * shown as one-decimal text and parsed back from user input.
 */
package app.earthquake.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.oplus.sos.utils.formatFloat
import earthquake.EarthquakeStateHolder
import earthquake.WarningInfoStore

class SettingsWarningViewModel(
    private val settingRepository: EarthquakeStateHolder = EarthquakeStateHolder.getInstance(),
    private val warningRepository: WarningInfoStore = WarningInfoStore.getInstance()
) : ViewModel() {

    val soundEnabled: LiveData<Boolean> = settingRepository.floatFlow
    val vibrationEnabled: LiveData<Boolean> = settingRepository.statusLive
    val flashEnabled: LiveData<Boolean> = settingRepository.switchFlow
    /**
     * Fetched from the warning store on first access only.
     */
    val warningVisible by lazy { warningRepository.boolLive }

    /**
     * Reformatted on every floatFlowLive emission, unlike getFormattedThreshold, which reads the
     * current value once.
     */
    val thresholdText: LiveData<String> = settingRepository.floatFlowLive.map {
        formatOneDecimal(it)
    }

    // Warning enabled state
    fun isWarningEnabled(): Boolean = settingRepository.isFlagEnabled
    fun setSoundEnabled(enabled: Boolean) = settingRepository.setWarningEnabled(enabled)

    // Auto-handle state
    val isAutoHandle: Boolean
        get() = settingRepository.isAlertEnabled

    fun setVibrationEnabled(enabled: Boolean) = settingRepository.setSwitchEnabled(enabled)

    fun getFormattedThreshold(): String =
        formatFloat(settingRepository.floatValue, 1)

    // Threshold operations; input that is not a number is ignored
    fun setThreshold(threshold: String) {
        // "4.5" stores 4.5f, while "abc" parses to null and nothing is written.
        threshold.toFloatOrNull()?.let {
            settingRepository.setFloatValue(it)
        }
    }

    fun setFlashEnabled(enabled: Boolean) = settingRepository.setFlagEnabled(enabled)



    private fun formatOneDecimal(f: Float): String = formatFloat(f, 1)


    companion object
}
