/*
 * Keeps the earthquake warning settings in one object for the whole process. Reads go straight to
 * a preference store that is picked lazily on first use. Four of the settings are also mirrored
 * into LiveData, and each LiveData takes its first value from the store when it is first accessed.
 * Each setter writes the store and then pushes the same value to its LiveData, so observers see
 * changes made through these setters but not changes made to the store elsewhere. Instances come
 * only from getInstance.
 */
package earthquake

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.GovSignatureData
import earthquake.warning.EarthquakeSettingPref
import earthquake.warning.TestEarthquakeSettingPref

class EarthquakeStateHolder private constructor(
    settingPref: EarthquakeSettingPref = EarthquakeSettingPref()
) {

    // In test mode the test preference store replaces the given one
    private val repository: EarthquakeSettingPref by lazy {
        if (EarthquakeSettingPref.isSupported()) {
            TestEarthquakeSettingPref()
        } else {
            settingPref
        }
    }

    private val warningLive: MutableLiveData<Boolean> by lazy {
        MutableLiveData(isWarningEnabled)
    }

    /**
     * Starts from isAlertEnabled and is written by both setSwitchEnabled and setAlertEnabled, so
     * observers of floatFlow see whichever of the two ran last.
     */
    private val switchLive: MutableLiveData<Boolean> by lazy {
        MutableLiveData(isAlertEnabled)
    }

    private val floatLive: MutableLiveData<Float> by lazy {
        MutableLiveData(floatValue)
    }

    private val flagLive: MutableLiveData<Boolean> by lazy {
        MutableLiveData(isFlagEnabled)
    }

    val statusLive: LiveData<Boolean>
        get() = warningLive

    val switchFlow: LiveData<Boolean>
        get() = flagLive

    val floatFlow: LiveData<Boolean>
        get() = switchLive

    val floatFlowLive: LiveData<Float>
        get() = floatLive

    val isWarningEnabled: Boolean
        get() = repository.isWarningAndFlashOn()

    val isSwitchEnabled: Boolean
        get() = repository.isWarningFlashEnabled()

    val isAlertEnabled: Boolean
        get() = repository.isEarthquakeWarningOn()

    val isDisplayEnabled: Boolean
        get() = repository.isLocationNeedParse()

    val isFlagEnabled: Boolean
        get() = repository.isWeakNotificationEnabled()

    val level: Int
        get() = repository.getLocateExpireTime()

    val address: EarthquakeAddress
        get() = repository.getSavedAddress()

    val cityNames: List<String>
        get() = repository.getGovForbidWarningList()

    val govSignatures: List<GovSignatureData.DataBean>
        get() = repository.getGovSignatureList()

    val floatValue: Float
        get() = repository.getIntensityThreshold()

    fun setAddress(address: EarthquakeAddress) {
        repository.saveAddress(address)
    }

    fun setWarningEnabled(enabled: Boolean) {
        repository.setWarningFlashEnabled(enabled)
        // Assigning value on a MutableLiveData must happen on the main thread, so every setter
        // here that updates a LiveData has that requirement.
        warningLive.value = enabled
    }

    fun setSwitchEnabled(enabled: Boolean) {
        repository.setSystemWarningSwitch(enabled)
        switchLive.value = enabled
    }

    fun setFloatValue(value: Float) {
        repository.setIntensityThreshold(value)
        floatLive.value = value
    }

    fun setFlagEnabled(enabled: Boolean) {
        repository.setWeakNotificationEnabled(enabled)
        flagLive.value = enabled
    }

    /**
     * Called with no argument, this turns the setting off.
     */
    fun setAlertEnabled(enabled: Boolean = false) {
        repository.setWarningEnabled(enabled)
        switchLive.value = enabled
    }

    companion object {
        @Volatile
        private var instance: EarthquakeStateHolder? = null

        @JvmStatic
        fun getInstance(): EarthquakeStateHolder {
            // Double-checked locking: the volatile field is read once without the lock and again
            // inside it, so concurrent first calls build only one holder.
            return instance ?: synchronized(this) {
                instance ?: EarthquakeStateHolder().also { instance = it }
            }
        }
    }
}
