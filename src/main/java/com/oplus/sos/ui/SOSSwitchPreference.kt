/*
 * A switch preference that can replace its summary with a red warning when the switch is on but a
 * permission is missing. setPermissionGranted stores the state and calls notifyChanged only on a
 * change, which makes the list rebind. onBindViewHolder then picks the red text or the normal
 * summary, and hides the summary view when the result is empty.
 */
package com.oplus.sos.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.preference.PreferenceViewHolder
import androidx.preference.R

import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2

import common.PrefStringRes

@SuppressLint("RestrictedApi")
open class SOSSwitchPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0
) : COUISwitchPreference(context, attrs, defStyle, defStyleRes) {

    private var summaryView:TextView? = null
    private var permissionGranted = true
    /**
     * Read once at construction; a null context gives an empty string.
     */
    private var permissionSummary = context?.getString(PrefStringRes.permission_not_granted_summary) ?: ""

    /**
     * Goes through PermissionUtils2.setRedSummary and leaves permissionGranted unchanged.
     */
    fun showPermissionTip() {
        PermissionUtils2.setRedSummary(context.getString(PrefStringRes.permission_not_granted_summary),this)
    }

    fun setPermissionGranted(granted:Boolean){
        // Unchanged values are skipped so repeated calls cause no rebind.
        if (permissionGranted != granted){
            permissionGranted = granted
            notifyChanged()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        summaryView = holder.findViewById(android.R.id.summary) as? TextView
        summaryView?.let {
            // The warning appears only when checked and not granted. Checked with granted false
            // shows red text spanning 0 to length. Unchecked shows the normal summary whatever the
            // permission state, and empty text hides the view.
            it.text = if (isChecked && !permissionGranted) SpannableString(permissionSummary).apply {
                setSpan(ForegroundColorSpan(Color.RED), 0, length, 0)
            } else summary
            it.visibility = if (!it.text.isNullOrEmpty()) View.VISIBLE else View.GONE
            LogUtil.logDebugTagged("SOSSwitchPreference","onBindViewHolder $key isChecked=$isChecked permissionGranted=$permissionGranted summeryVisible:${it.visibility == View.VISIBLE} ${it.text}")
        }
    }

    companion object
}
