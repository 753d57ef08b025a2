/*
 * Exposes one SharedPreferences key of a BasePrefs as LiveData. When an observer is added, it
 * reads the value through valueProvider and starts listening, and when one is removed it stops
 * listening. Changes to other keys are ignored, and a null valueProvider means no value is ever
 * set.
 */
package viewmodel

import android.content.SharedPreferences
import com.oplus.sos.utils.BasePrefs

class PreferenceLiveData<T, P : BasePrefs>(
        private val prefs: P,
        private val observeKey: String,
        private val valueProvider: ((P) -> T)?
    ) : CallbackLiveData<T>() {

        /**
         * The listener is kept in one field so that the instance registered is the same one later
         * unregistered.
         */
        private val prefsListener: SharedPreferences.OnSharedPreferenceChangeListener =
            SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                onPrefChanged(preferences, key)}

        private fun unregisterListener() {
            prefs.unRegisterListener(prefsListener)
        }

        private fun refreshAndListen() {
            valueProvider?.let { setIfChanged(it(prefs)) }
            prefs.registerListener(prefsListener)
        }

        private fun onPrefChanged(preferences: SharedPreferences?, s: String?) {
            if (observeKey == s) {
                valueProvider?.let { setIfChanged(it(prefs)) }
            }
        }

        override val onObserverAddedCallback: (() -> Unit)? get() {
            return ::refreshAndListen
        }

        override val onObserverRemovedCallback: (() -> Unit)? get() {
            return ::unregisterListener
        } }
