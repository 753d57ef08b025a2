/*
 * Extends the pager footer preference to call COUIPreferenceUtils.setSummaryView on each holder
 * after the base binding.
 */
package com.oplus.earthquake.ui

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPagerFooterPreference
import com.garberex.appcompat.preference.COUIPreferenceUtils

class CustomCOUIPagerFooterPreference(
    context: Context?,
    attrs: AttributeSet?,
) : COUIPagerFooterPreference(context, attrs) {
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Runs after super so it acts on the already bound holder.
        COUIPreferenceUtils.setSummaryView(context, holder)
    }
}
