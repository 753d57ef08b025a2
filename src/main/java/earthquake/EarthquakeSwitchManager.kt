/*
 * Tracks whether the earthquake warning statement has been agreed to and exposes that as LiveData
 * backed by LicensePolicy. The value is read from the policy when an observer is added and again
 * whenever the preference with the statement key changes. The change listener is registered only
 * between the observer-added and observer-removed callbacks. setEnabled writes the policy and then
 * sets the value directly.
 */
package earthquake

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.oplus.sos.utils.LicensePolicy
import viewmodel.CallbackLiveData

class EarthquakeSwitchManager private constructor(
    private val licensePolicy: LicensePolicy = LicensePolicy
) {

    /**
     * Every other preference key is ignored; the value is read again from the policy, not from the
     * changed preference.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "statement_key_earthquake_warning") {
            enabledLive.value = licensePolicy.hasEarthquakeWarningStatement()
        }
    }

    // Follows the preference only while observed
    private val enabledLive: CallbackLiveData<Boolean> by lazy {
        CallbackLiveData<Boolean>(
            onObserverAddedCallback = {
                enabledLive.value = licensePolicy.hasEarthquakeWarningStatement()
                licensePolicy.registerListener(listener)
            },
            onObserverRemovedCallback = {
                licensePolicy.unRegisterListener(listener)
            }
        )
    }

    val enabledFlow: LiveData<Boolean>
        get() = enabledLive

    fun setEnabled(
        enabled: Boolean,
        version: Int? = null
    ) {
        // When no version is given, the policy's default earthquake version is recorded.
        if (enabled) {
            licensePolicy.agreeEarthquakeWarningStatement(
                version ?: licensePolicy.earthquakeDefaultVersion
            )
        } else {
            licensePolicy.withdrawEarthquakeWarningStatement()
        }
        enabledLive.value = enabled
    }

    companion object {
        @Volatile
        private var instance: EarthquakeSwitchManager? = null

        fun getInstance(): EarthquakeSwitchManager {
            return instance ?: synchronized(this) {
                instance ?: EarthquakeSwitchManager().also { instance = it }
            }
        }
    }
}
