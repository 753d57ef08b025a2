package com.oplus.sos.ui

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceFragmentCompat

/**
 * Base of the app's settings screens that the system settings search can open at one row: when
 * the activity's intent names a preference key in ":settings:fragment_args_key" (the settings
 * search's extra), the list scrolls to that preference once the screen is shown.
 */
abstract class SettingsHighlightableFragment : PreferenceFragmentCompat() {
    private var highlightDone = false

    /** Subclasses add their preferences; the base has none of its own. */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        highlightDone = savedInstanceState?.getBoolean(STATE_HIGHLIGHT_DONE) ?: false
    }

    override fun onResume() {
        super.onResume()
        if (highlightDone) {
            return
        }
        val key = activity?.intent?.getStringExtra(EXTRA_FRAGMENT_ARG_KEY)
        if (!key.isNullOrEmpty() && findPreference<androidx.preference.Preference>(key) != null) {
            scrollToPreference(key)
        }
        highlightDone = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_HIGHLIGHT_DONE, highlightDone)
    }

    companion object {
        const val EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key"
        private const val STATE_HIGHLIGHT_DONE = "settings_highlight_done"
    }
}
