/*
 * Shows one emergency contact as a preference row with its own layout and reports taps on its
 * delete view to a registered listener. If no listener has been set through
 * setContactActionListener, a tap is only logged. On delete, the row hands over its title as the
 * name and a phone number whose source depends on whether numbers are hidden.
 */
package com.oplus.sos.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SosSettingsUtils
import satellite.R

class EmergencyContactPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    init {
        layoutResource = R.layout.sos_layout_emergency_contact
    }

    /**
     * Holds at most one listener, and a later call replaces the earlier one.
     */
    private var listener: ContactActionListener? = null

    fun setContactActionListener(listener: ContactActionListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The click handler is attached again on every bind. If the layout has no delete view,
        // nothing is attached.
        val deleteView = holder?.findViewById(R.id.sos_contacts_setting_en_item_delete_id)
        deleteView?.setOnClickListener(::onDeleteClick)
    }

    private fun onDeleteClick(view: View) {
        LogUtil.logDebugTagged("EmergencyContactsSettingFragment", "onBindViewHolder delete.")
        val name = this.title?.toString().orEmpty()
        // When numbers are hidden, the preference key is used instead of the summary. Otherwise a
        // null summary falls back to the name, so the reported number can equal the name.
        val phoneNumber = if (SosSettingsUtils.isPhoneNumberHidden(context)) {
            this.key
        } else {
            this.summary?.toString() ?: name
        }
        listener?.onContactAction(name, phoneNumber)
    }

    /**
     * Receives the name and number of the contact whose delete view was tapped.
     */
    interface ContactActionListener{
        fun onContactAction(name: String, phoneNumber: String)
    }

}
