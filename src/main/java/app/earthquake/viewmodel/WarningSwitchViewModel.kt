/*
 * Exposes the earthquake switch state and forwards changes to EarthquakeSwitchManager.
 */
package app.earthquake.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import earthquake.EarthquakeStateHolder
import earthquake.EarthquakeSwitchManager

class WarningSwitchViewModel(
    private val repository: EarthquakeSwitchManager = EarthquakeSwitchManager.getInstance(),
    private val settingRepo: EarthquakeStateHolder = EarthquakeStateHolder.getInstance()
) : ViewModel() {

    val enabledState: LiveData<Boolean> = repository.enabledFlow
    fun setEnabled(enabled: Boolean) {
        // Turning the switch off first calls setAlertEnabled on the settings holder and then
        // updates the switch manager; turning it on skips that step.
        if (!enabled) {
            settingRepo.setAlertEnabled()
        }
        repository.setEnabled(enabled)
    }
}
