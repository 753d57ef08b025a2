/*
 * Turns an AutoCallPrefs store into observable settings. Each option gets a PreferenceLiveData
 * built from the encrypted store, the key from getPrefsKey and a lambda that reads the current
 * value through autoCallPrefs. Setters write only through autoCallPrefs and never set the LiveData
 * values themselves. Getters return the same LiveData instance on every call.
 */
package app.autocall2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.sos.model.DefaultEmergencyNum
import viewmodel.PreferenceLiveData

class AutoCallSettingsImpl(private val autoCallPrefs: AutoCallPrefs) : AutoCallSettings {
  /**
   * encryptedPrefs is read once here, so each LiveData stays bound to the store autoCallPrefs
   * returned at construction. With LayeredAutoCallPrefs, that is the region store chosen at that
   * moment.
   */
  private val autoCallEnabled: MutableLiveData<Boolean> =
      PreferenceLiveData(
          autoCallPrefs.encryptedPrefs,
          autoCallPrefs.encryptedPrefs.getPrefsKey("pref_key_sos_auto_call")
      ) { autoCallPrefs.isAutoCallEnabled }

  /**
   * Nullable because its source, autoCallPrefs.defaultEmergencyNum, may be null.
   */
  private val defaultEmergencyNum: MutableLiveData<DefaultEmergencyNum?> =
      PreferenceLiveData(
          autoCallPrefs.encryptedPrefs,
          autoCallPrefs.encryptedPrefs.getPrefsKey("default_emergency_number_with_type")
      ) { autoCallPrefs.defaultEmergencyNum }

  private val countDownBeforeDial: MutableLiveData<Int> =
      PreferenceLiveData(
          autoCallPrefs.encryptedPrefs,
          autoCallPrefs.encryptedPrefs.getPrefsKey("pref_key_count_down_before_dial")
      ) { autoCallPrefs.countDownBeforeDial }

  private val warningToneEnabled: MutableLiveData<Boolean> =
      PreferenceLiveData(
          autoCallPrefs.encryptedPrefs,
          autoCallPrefs.encryptedPrefs.getPrefsKey("pref_key_sos_play_warning_tone")
      ) { autoCallPrefs.isWarningToneEnabled }

  override fun setWarningToneEnabled(enabled: Boolean) {
    autoCallPrefs.setWarningToneEnabled(enabled)
  }

  override fun getWarningToneLiveData(): LiveData<Boolean> {
    return warningToneEnabled
  }

  override fun getCountDownLiveData(): LiveData<Int> {
    return countDownBeforeDial
  }

  override fun getAutoCallLiveData(): LiveData<Boolean> {
    return autoCallEnabled
  }

  override fun getDefaultEmergencyNumLiveData(): LiveData<DefaultEmergencyNum?> {
    return defaultEmergencyNum
  }

  override fun setAutoCallEnabled(enabled: Boolean) {
    autoCallPrefs.setAutoCallEnabled(enabled)
  }

  override fun setCountDownBeforeDial(seconds: Int) {
    autoCallPrefs.setCountDownBeforeDial(seconds)
  }

  override fun saveDefaultEmergencyNum(defaultEmergencyNum: DefaultEmergencyNum?) {
    autoCallPrefs.saveDefaultEmergencyNum(defaultEmergencyNum)
  }
}
