/*
 * Observable auto-call options: each option has a setter that writes it and a getter returning a
 * LiveData to observe it, and the emergency number may be null.
 */
package app.autocall2

import androidx.lifecycle.LiveData
import com.oplus.sos.model.DefaultEmergencyNum

interface AutoCallSettings {
  fun setWarningToneEnabled(enabled: Boolean)

  fun getWarningToneLiveData(): LiveData<Boolean>

  fun setCountDownBeforeDial(seconds: Int)

  fun getCountDownLiveData(): LiveData<Int>

  fun setAutoCallEnabled(enabled: Boolean)

  fun getAutoCallLiveData(): LiveData<Boolean>

  fun saveDefaultEmergencyNum(defaultEmergencyNum: DefaultEmergencyNum?)

  fun getDefaultEmergencyNumLiveData(): LiveData<DefaultEmergencyNum?>
}
