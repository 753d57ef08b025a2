/*
 * Layers auto-call settings for a region over a default store. Each getter reads the region store
 * when it already holds that setting's key, and otherwise falls back to the default store. Each
 * setter writes both stores, so the default store also receives every value saved here. The region
 * store is either the one passed in or, when none is, one chosen by the detected country ISO and
 * cached per ISO.
 */
package app.autocall2

import app.location.CountryDetector
import com.oplus.sos.model.AutoCallPrefs as AutoCallDataPrefs
import com.oplus.sos.model.DefaultEmergencyNum
import java.util.Locale
import satellite.AppContextHolder

class LayeredAutoCallPrefs(
  private val regionPrefs: AutoCallDataPrefs? = null
) : AutoCallPrefs {
  private val defaultPrefs: AutoCallDataPrefs
  /**
   * Holds one store per detected ISO, so repeated reads for the same country reuse it.
   */
  private val prefsByRegionIso: MutableMap<String, AutoCallDataPrefs>

  init {
    this.defaultPrefs = AutoCallDataPrefs()
    this.prefsByRegionIso = LinkedHashMap()
  }

  private val regionOrDefaultPrefs: AutoCallDataPrefs
    get() {
      if (regionPrefs == null) {
        // Detection runs on every access when no region store was passed, so a change in the
        // detected country switches stores.
        val countryIso = CountryDetector.getInstance(AppContextHolder.getApplication()).detectCountryIso()
        var prefs = prefsByRegionIso[countryIso]
        if (prefs == null) {
          prefs = getPrefsForIso(countryIso)
          prefsByRegionIso[countryIso] = prefs
        }
        return prefs
      } else return regionPrefs
    }

  /**
   * Returns the region store in use and never defaultPrefs. defaultPrefs is reached only through
   * the fallbacks below.
   */
  override val encryptedPrefs: AutoCallDataPrefs
    get() = regionOrDefaultPrefs

  /**
   * The key check goes to the region store. Example: a region that never saved a number reads the
   * default store's value instead.
   */
  override val defaultEmergencyNum: DefaultEmergencyNum?
    get() = if (encryptedPrefs.contains("default_emergency_number_with_type"))
      regionOrDefaultPrefs.defaultEmergencyNum
    else
      defaultPrefs.defaultEmergencyNum

  override fun saveDefaultEmergencyNum(defaultEmergencyNum: DefaultEmergencyNum?) {
    encryptedPrefs.saveDefaultEmergencyNum(defaultEmergencyNum)
    defaultPrefs.saveDefaultEmergencyNum(defaultEmergencyNum)
  }

  override val isWarningToneEnabled: Boolean
    get() = if (this.encryptedPrefs.contains("pref_key_sos_play_warning_tone"))
      regionOrDefaultPrefs.isWarningToneEnabled
    else
      defaultPrefs.isWarningToneEnabled

  override fun setWarningToneEnabled(enabled: Boolean) {
    encryptedPrefs.setWarningToneEnabled(enabled)
    defaultPrefs.setWarningToneEnabled(enabled)
  }

  /**
   * Unlike the other getters, this has no fallback to the default store.
   */
  override val countDownValue: Int?
    get() = encryptedPrefs.countDownValue

  override fun saveCountDownValue(countDownValue: Int?) {
    encryptedPrefs.saveCountDownValue(countDownValue)
    defaultPrefs.saveCountDownValue(countDownValue)
  }

  override val isAutoCallEnabled: Boolean
    get() = if (encryptedPrefs.contains("pref_key_sos_auto_call"))
      regionOrDefaultPrefs.isAutoCallEnabled
    else
      defaultPrefs.isAutoCallEnabled

  override fun setAutoCallEnabled(enabled: Boolean) {
    encryptedPrefs.setAutoCallEnabled(enabled)
    defaultPrefs.setAutoCallEnabled(enabled)
  }

  override val countDownBeforeDial: Int
    get() = if (encryptedPrefs.contains("pref_key_count_down_before_dial"))
      regionOrDefaultPrefs.countDownBeforeDial
    else
      defaultPrefs.countDownBeforeDial

  override fun setCountDownBeforeDial(countDownBeforeDial: Int) {
    encryptedPrefs.setCountDownBeforeDial(countDownBeforeDial)
    defaultPrefs.setCountDownBeforeDial(countDownBeforeDial)
  }

  companion object PrefsFactory {
    fun getPrefsForIso(iso: String): AutoCallDataPrefs {
      // The ISO is lowercased with the root locale, so "FR" and "fr" map to the same store name.
      return AutoCallDataPrefs("com.oplus.sos_iso-" + iso.lowercase(Locale.ROOT))
    }

    fun getLayeredPrefsForIso(iso: String): LayeredAutoCallPrefs {
      // Fixes the region, so the returned instance never runs country detection.
      return LayeredAutoCallPrefs(getPrefsForIso(iso))
    }
  }
}
