/*
 * Storage contract for auto-call settings: nullable emergency number and countdown value, warning
 * tone, countdown and auto-call flags, each with a save or set method, plus the backing
 * encryptedPrefs store.
 */
package app.autocall2

import com.oplus.sos.model.DefaultEmergencyNum
import com.oplus.sos.utils.EncryptDataPrefs

interface AutoCallPrefs {
  val encryptedPrefs: EncryptDataPrefs

  val isWarningToneEnabled: Boolean

  val countDownBeforeDial: Int

  val isAutoCallEnabled: Boolean

  val defaultEmergencyNum: DefaultEmergencyNum?

  val countDownValue: Int?

  fun saveDefaultEmergencyNum(defaultEmergencyNum: DefaultEmergencyNum?)

  fun saveCountDownValue(countDownValue: Int?)

  fun setAutoCallEnabled(enabled: Boolean)

  fun setWarningToneEnabled(enabled: Boolean)

  fun setCountDownBeforeDial(countDownBeforeDial: Int)
}
