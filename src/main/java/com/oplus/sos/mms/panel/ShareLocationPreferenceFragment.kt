/*
 * Builds a panel that lists the share session's contacts as checkboxes above a message input, and
 * tracks whether sending is allowed. setShareSession must run before onCreatePreferences, because
 * the session is handed to the message preference there and is the source of the contact list.
 * Every checkbox change and every text edit calls updateSendState, which pushes the result into
 * the activity-scoped WarningToneViewModel for other views to observe. The host calls
 * isSendButtonEnabled, sendMessage and clearMessage directly.
 */
package com.oplus.sos.mms.panel

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sharelocation.ShareLocationSession
import com.garberex.appcompat.preference.COUICheckBoxPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.oplus.sos.mms.panel.view.ShareMessagePreference
import com.oplus.sos.utils.LogUtil
import satellite.ResXml
import uiresources.ResIds
import viewmodel.WarningToneViewModel

class ShareLocationPreferenceFragment : COUIPreferenceFragment() {
    private var shareSession: ShareLocationSession? = null
    /**
     * Scoped to the activity's ViewModelStore, so other fragments of the same activity see the
     * same toneState.
     */
    val viewModel: WarningToneViewModel by createViewModelLazy(
        WarningToneViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )
    private var messagePreference: ShareMessagePreference? = null



    private fun addContactPreferences(contactCategory: COUIPreferenceCategory) {
        // With no session, no handler or a null contact list, the category stays empty.
        val sessionValue = shareSession?.getOptionHandler() ?: return
        val contacts = sessionValue.getContacts() ?: return
        for (index in contacts.indices) {
            val checkBoxPreference = COUICheckBoxPreference(contactCategory.context)
            checkBoxPreference.isChecked = true
            // Every contact starts active so that the model matches the checked boxes, meaning all
            // contacts count as selected until the user unchecks one.
            contacts[index].active = true
            val displayName = contacts[index].resolveDisplayName(context)
            val format = contacts[index].number
            // With no display name the number becomes the title and the summary is cleared, so the
            // number is not shown twice.
            if (TextUtils.isEmpty(displayName)) {
                checkBoxPreference.title = format
                checkBoxPreference.summary = null
            } else {
                checkBoxPreference.title = displayName
                checkBoxPreference.summary = format
            }
            contactCategory.addPreference(checkBoxPreference)
            checkBoxPreference.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val contact = contacts[index]
                    // A checkbox preference reports its new state as a Boolean.
                    contact.active = newValue as Boolean
                    updateSendState()
                    true
                }
        }
    }

    private fun bindMessageListener() {
        messagePreference?.setChangeListener(object : ShareMessagePreference.ChangeListener {
            override fun onContentChanged() {
                updateSendState()
            }
        })
    }

    private fun hasSelectedContacts(): Boolean {
        val handler = shareSession?.getOptionHandler()
        // A missing session or contact list counts as no selection.
        val contacts = handler?.getContacts() ?: emptyList()
        val selected = contacts.filter { it.active }
        return selected.size > 0
    }

    private fun hasMessageText(): Boolean {
        val text = messagePreference?.getMessageText()
        return !text.isNullOrEmpty()
    }

    /**
     * Sending needs at least one active contact and non-empty message text; for example, two
     * contacts unchecked out of two gives false whatever the text.
     */
    private fun canSendMessage(): Boolean {
        val contactsOk = hasSelectedContacts()
        val textOk = hasMessageText()
        val enable = contactsOk && textOk
        LogUtil.logDebugTagged(
            "ShareLocationPreferenceFragment",
            "isSendMessageButtonEnable = $enable"
        )
        return enable
    }

    private fun updateSendState() {
        viewModel.toneState.value = canSendMessage()
    }

    fun isSendButtonEnabled(): Boolean {
        val contactsOk = hasSelectedContacts()
        // Unlike canSendMessage, this check needs a non-empty location URL rather than message
        // text, and it asks for the URL only when a contact is selected.
        val locationUrl = if (contactsOk) shareSession?.getOptionHandler()?.getLocationUrl() else null
        val textOk = !locationUrl.isNullOrEmpty()
        val enable = contactsOk && textOk
        LogUtil.logDebugTagged(
            "ShareLocationPreferenceFragment",
            "isSendButtonEnable = $enable"
        )
        return enable
    }

    fun clearMessage() {
        shareSession?.getOptionHandler()?.release()
    }

    override fun onCreatePreferences(bundle: Bundle?, str: String?) {
        setPreferencesFromResource(ResXml.share_location_preference, str)
        // These keys must match the preference XML; a missing preference leaves the field null and
        // the later calls on it do nothing.
        messagePreference = findPreference("pref_share_message") as ShareMessagePreference?
        messagePreference?.setSession(shareSession)
        bindMessageListener()
        val contactCategory = findPreference("pref_category_contacts") as COUIPreferenceCategory?
        if (contactCategory != null) {
            addContactPreferences(contactCategory)
        }
    }

    override fun onCreateRecyclerView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup,
        bundle: Bundle?
    ): RecyclerView {
        val recycler = super.onCreateRecyclerView(layoutInflater, viewGroup, bundle)
        // Replaces the default layout manager with the panel variant.
        recycler.layoutManager = COUIPanelPreferenceLinearLayoutManager(recycler.context)
        return recycler
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val view = super.onCreateView(
            layoutInflater,
            viewGroup,
            bundle
        )

        if (view == null) {
            return null
        }

        // The panel shows only the preference list, so the extra child view is dropped
        val parent: ViewGroup = view as ViewGroup
        val footer = parent.findViewById<View>(ResIds.footer)
        parent.removeView(footer)
        listView.clipToPadding = true
        // Colour 0 is fully transparent, so the panel's own background shows through.
        listView.setBackgroundColor(0)
        return view
    }

    fun sendMessage() {
        // The message is sent only when the message preference exists; saving the contacts and the
        // alert run either way, in that order.
        val text = messagePreference?.getMessageText()
        if (text != null) {
            shareSession?.getOptionHandler()?.sendMessage(text)
        }
        shareSession?.getOptionHandler()?.saveSelectedContacts()
        shareSession?.getOptionHandler()?.sendAlert()
    }

    fun setShareSession(session: ShareLocationSession?) {
        this.shareSession = session
    }

    companion object
}
