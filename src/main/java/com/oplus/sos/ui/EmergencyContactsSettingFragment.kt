/*
 * Shows and edits the emergency contact list as a preference screen backed by
 * EmergencyContactsViewModel. After READ_CONTACTS is granted, new contacts come from a contact
 * selection activity, or from the phone picker if that activity is missing. Each row's action
 * listener removes its contact, and both paths go through the view model. The view model's
 * contacts LiveData drives the screen: on each emission the fragment rebuilds the old list from
 * the rows on screen, sorts the change into add, remove or update by comparing list sizes, and
 * edits only the rows concerned, keyed by phone number. The view model is set in onAttach, so it
 * exists before onCreate builds the rows and registers observers.
 */
package com.oplus.sos.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.app.ActivityCompat
import androidx.core.os.HandlerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import app.R
import app.location.EmergencyContactBean
import app.sos.emergency.ContactWrapper
import app.tracking.EmergencyTrackReporter
import com.coloros.contacts.common.ContactParcelable
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.preference.COUIPagerHeaderPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.SosSettingsUtils
import com.oplus.sos.utils.ThreadExceptionHandler
import sos.statistics.SosStatistics
import theme.AttrRes
import viewmodel.EmergencyContactsViewModel

class EmergencyContactsSettingFragment : SettingsHighlightableFragment() {

    /**
     * The kind of change computeContactChanges finds between the rows shown and a new contact
     * list; exactly one kind applies per LiveData emission.
     */
    enum class ContactChangeType {
        ADD,
        REMOVE,
        UPDATE
    }

    private lateinit var viewModel: EmergencyContactsViewModel

    /**
     * Used for the request made on opening the screen, which only asks for the permission and does
     * nothing further when it is granted.
     */
    private val requestContactsPermissionLauncher =
        registerForActivityResult(RequestPermission()) { isGranted ->
            if (isGranted) {
                LogUtil.logDebugTagged("EmergencyContactsSettingFragment", "Contacts permission granted.")
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.READ_CONTACTS")) {
                PermissionUtils2.createDefaultPermissionDialog(requireActivity(), hashSetOf(1)) { dialog, _ ->
                    PermissionUtils2.showSettingsFailedToast(requireActivity())
                }
            } else {
                PermissionUtils2.showSettingsFailedToast(requireActivity())
            }
        }

    /**
     * Used when the add row is tapped: unlike the launcher above, a grant goes straight on to
     * openAddContacts, so the user does not have to tap again.
     */
    private val contactsPermissionLauncher =
        registerForActivityResult(RequestPermission()) { isGranted ->
            if (isGranted) {
                openAddContacts()
                LogUtil.logDebugTagged("EmergencyContactsSettingFragment", "Contacts permission granted.")
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.READ_CONTACTS")) {
                PermissionUtils2.createDefaultPermissionDialog(requireActivity(), hashSetOf(1)) { dialog, _ ->
                    PermissionUtils2.showSettingsFailedToast(requireActivity())
                }
            } else {
                PermissionUtils2.showSettingsFailedToast(requireActivity())
            }
        }

    /**
     * The result intent carries the chosen contacts as a parcelable list under SELECTED_CONTACTS;
     * they are wrapped and handed to the view model, whose LiveData then adds the rows.
     */
    private val addContactLauncher = registerForActivityResult(AddContactContract()) { intent ->
        intent ?: return@registerForActivityResult
        val selectedContacts = IntentUtil.getParcelableArrayListExtraSafely<ContactParcelable>(intent, "SELECTED_CONTACTS")
        val wrappedContacts = ContactWrapper.wrapContactParcelables(selectedContacts)
        viewModel.addContacts(wrappedContacts)
    }

    /**
     * Starts the contact selection activity through a custom action, labelled by
     * SOSUtils.getLabelIntent, and passes the whole result intent on so the callback can read its
     * extras.
     */
    class AddContactContract : ActivityResultContract<Void?, Intent?>() {
        override fun createIntent(context: Context, input: Void?): Intent {
            return SOSUtils.getLabelIntent(
                    context,
                    Intent("oppo.intent.action.OPPO_FOR_SMS"),
                    R.string.sos_sms_label
                )
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            val result = intent ?: return null
            // A cancelled pick yields null, and the callback above then
            // returns early.
            return if (resultCode == Activity.RESULT_OK) result else null
        }
    }

    /**
     * The picked row's content URI is passed as a string, and the view model resolves it to a
     * contact.
     */
    private val pickContactLauncher = registerForActivityResult(PickContactContract()) { uri ->
        uri ?: return@registerForActivityResult
        viewModel.addContactByUri(uri.toString())
    }

    /**
     * Fallback picker: the standard pick action on phone-number rows, which returns the chosen
     * row's URI only when the result is RESULT_OK.
     */
    private class PickContactContract : ActivityResultContract<Void?, Uri?>() {
        override fun createIntent(
            context: Context,
            input: Void?,
        ): Intent {
            return Intent("android.intent.action.PICK").setType("vnd.android.cursor.dir/phone_v2")
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): Uri? {
            val resultData = intent ?: return null
            return if (resultCode == Activity.RESULT_OK) resultData.data else null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is scoped to this fragment and created here because onAttach runs before
        // onCreate, where initPreferences already reads it.
        viewModel = ViewModelProvider(this).get(EmergencyContactsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initPreferences looks rows up by key, so it runs after super.onCreate; the permission
        // request then only schedules a delayed launch.
        initPreferences()
        requestContactsPermissionIfNeeded()
    }

    override fun onDestroy() {
        // Drops the delayed permission request, which is posted with this fragment as its token,
        // so it cannot launch after the fragment is gone.
        ThreadExceptionHandler.mainHandler.removeCallbacksAndMessages(this)
        super.onDestroy()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.emergency_contacts_preferences)
    }

    override fun onStart() {
        super.onStart()
        LogUtil.logDebugTagged("EmergencyContactsSettingFragment", "onStart..")
        // Reloads contacts every time the screen becomes visible; the fresh list arrives through
        // the LiveData observer registered in initPreferences.
        viewModel.updateContacts()
    }

    private fun initPreferences() {
        LogUtil.logDebugTagged("EmergencyContactsSettingFragment", "initPreferences data..")
        val pagerPreference =
                findPreference<COUIPagerHeaderPreference>("pref_emergency_contacts_pager")
        val categoryPreference =
                findPreference<COUIPreferenceCategory>("pref_emergency_contacts_category")
        val addContactsPreference =
                findPreference<COUIPreference>("pref_add_emergency_contacts")
        val allowLockedContactsViewingPreference =
                findPreference<COUISwitchPreference>("pref_key_contacts_allow_unlocked_viewing")
        val rootPreference =
                findPreference<PreferenceScreen>("pref_screen_key_emergency_contact_root")
        rootPreference?.isEnabled = !viewModel.hasContacts()
        pagerPreference?.summary = resources.getQuantityString(
            R.plurals.settings_emergency_contacts_pager_max_summary,
            SpecialFunction.maxEmergencyContactsSize,
            SpecialFunction.maxEmergencyContactsSize
        )
        // Without the category there is nowhere to show contacts, so no click listener or observer
        // is registered at all.
        if (categoryPreference == null) {
            return
        }
        // The switch mirrors limitReached both here and in the observer below.
        allowLockedContactsViewingPreference?.isChecked = viewModel.limitReached.value == true
        // First render from the view model's current state; later emissions are diffed against the
        // rows added here.
        viewModel.contactsState?.let { state ->
            val (contacts, isMax, isLimited) = state
            addContactPreferences(contacts, categoryPreference)
            updateTitleColor(addContactsPreference, isMax)
            allowLockedContactsViewingPreference?.isVisible = isLimited
        }
        // Below the maximum the tap asks for READ_CONTACTS, and a grant then opens the picker; at
        // the maximum it only shows a toast.
        addContactsPreference?.setOnPreferenceClickListener {
            if (viewModel.canAddContact()) {
                contactsPermissionLauncher.launch("android.permission.READ_CONTACTS")
            } else {
                showMaxContactsToast()
            }
            true
        }
        // Returning false keeps the switch from toggling itself; it changes only when the view
        // model updates limitReached, whose observer then sets isChecked.
        allowLockedContactsViewingPreference?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
            val isAllowed = newValue as Boolean
            val context = requireContext()
            EmergencyTrackReporter.reportLockedContactsViewing(context, isAllowed)
            viewModel.setContactsEnabled(isAllowed)
            false
        }
        viewModel.limitReached.observe(this, FunctionObserver { isLimited ->
            allowLockedContactsViewingPreference?.isChecked = isLimited
        })
        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        viewModel.getContactsStateLiveData().observe(this, FunctionObserver { triple ->
            val (newContacts, isMax, isLimited) = triple
            updateTitleColor(addContactsPreference, isMax)
            allowLockedContactsViewingPreference?.isVisible = isLimited

            // The old list is read back from the rows on screen rather than kept in a field, so
            // the diff always matches what is displayed.
            val oldContacts = collectContactPreferences(categoryPreference)
            val (operation, changeContactList) = computeContactChanges(oldContacts, newContacts)
            LogUtil.logDebugTagged(
                "EmergencyContactsSettingFragment",
                "operation = $operation, changeContactListSize = ${changeContactList.size}"
            )
            when (operation) {
                ContactChangeType.ADD -> addContactPreferences(changeContactList, categoryPreference)
                ContactChangeType.REMOVE -> {
                    changeContactList.forEach { contact ->
                        val preference = findPreference<EmergencyContactPreference>(contact.number)
                        preference?.let { categoryPreference.removePreference(it) }
                    }
                }
                ContactChangeType.UPDATE -> {
                    LogUtil.logDebugTagged("EmergencyContactsSettingFragment", "update contacts")
                    changeContactList.forEach { contact ->
                        val preference = findPreference<EmergencyContactPreference>(contact.number)
                        // With numbers hidden, the title and summary use the formatted name and
                        // display form; a contact without a name shows only the number as title
                        // and clears the summary, as addContactPreferences does.
                        val isPhoneNumberHidden = SosSettingsUtils.isPhoneNumberHidden(context)
                        val name = (if (isPhoneNumberHidden) SosSettingsUtils.formatContactName(context, contact.name, contact.number) else contact.name) as CharSequence?
                        val number = (if (isPhoneNumberHidden) SosSettingsUtils.getContactDisplayName(context, "", contact.number) else contact.number) as CharSequence?
                        if (contact.name.isEmpty()) {
                            preference?.title = number
                            preference?.summary = null
                        } else {
                            preference?.title = name
                            preference?.summary = number
                        }
                    }
                }
            }
            val contactList = newContacts
            // Reports the new total each time the list changes.
            SosStatistics.trackEvent(
                requireContext(),
                "0001",
                "contact_size",
                contactList.size.toString()
            )
        })
    }

    // Rebuilds the contact list from the preferences currently shown, skipping the "add" entry.
    private fun collectContactPreferences(
        contactsPreference: COUIPreferenceCategory,
    ): ArrayList<EmergencyContactBean> {
        // Assumes the layout of addContactPreferences: key is the number, and a row with no
        // summary had no name, so its bean gets an empty name; otherwise the title is taken as the
        // name. With numbers hidden, that title is the display name.
        val oldContactList = ArrayList<EmergencyContactBean>()
        for (i in 0 until contactsPreference.preferenceCount) {
            val preference = contactsPreference.getPreference(i)
            if (preference.key == "pref_add_emergency_contacts") {
                continue
            }
            val contact = if (preference.summary.isNullOrEmpty()) {
                EmergencyContactBean(
                    preference.key,
                    "",
                )
            } else {
                EmergencyContactBean(
                    preference.key,
                    preference.title.toString(),
                )
            }
            oldContactList.add(contact)
        }
        return oldContactList
    }

    // Decides from the list sizes whether contacts were added, removed or updated, and which ones.
    private fun computeContactChanges(
        oldContacts: ArrayList<EmergencyContactBean>,
        newContacts: ArrayList<EmergencyContactBean>,
    ): Pair<ContactChangeType, List<EmergencyContactBean>> {
        return when {
            // Example: 2 rows shown and 3 contacts emitted is an ADD of the contacts not yet
            // shown.
            oldContacts.size < newContacts.size -> {
                val addedContacts = ArrayList<EmergencyContactBean>()
                // With numbers hidden, titles are display names, so the beans rebuilt from the
                // rows would not equal the new ones; matching is by number only.
                if (SosSettingsUtils.isPhoneNumberHidden(context)) {
                    newContacts.forEach { contact ->
                        if (!oldContacts.map { it.number }.contains(contact.number)) {
                            addedContacts.add(contact)
                        }
                    }
                } else {
                    // Here membership uses the bean's equals, comparing the rebuilt rows with the
                    // new beans.
                    newContacts.forEach { contact ->
                        if (!oldContacts.contains(contact)) {
                            addedContacts.add(contact)
                        }
                    }
                }
                ContactChangeType.ADD to addedContacts
            }

            // Same matching rules as ADD, applied in reverse: old contacts absent from the new
            // list are removed.
            oldContacts.size > newContacts.size -> {
                val removedContacts = ArrayList<EmergencyContactBean>()
                if (SosSettingsUtils.isPhoneNumberHidden(context)) {
                    oldContacts.forEach { contact ->
                        if (!newContacts.map { it.number }.contains(contact.number)) {
                            removedContacts.add(contact)
                        }
                    }
                } else {
                    oldContacts.forEach {
                        if (!newContacts.contains(it)) {
                            removedContacts.add(it)
                        }
                    }
                }
                ContactChangeType.REMOVE to removedContacts
            }

            else -> {
                val changedContacts = ArrayList<EmergencyContactBean>()
                newContacts.forEach {
                    val number: String = it.number
                    if (SosSettingsUtils.isPhoneNumberHidden(context)) {
                        val displayName =
                            SosSettingsUtils.getContactDisplayName(context, it.name, it.number)
                        if (displayName != (oldContacts.find { it2 -> it2.number == number })?.name) {
                            changedContacts.add(it)
                        }
                    } else {
                        val name = it.name
                        if (name != (oldContacts.find { it2 -> it2.number == number })?.name) {
                            changedContacts.add(it)
                        }
                    }
                }
                // With numbers hidden only the changed contacts are returned; otherwise the whole
                // new list is, so every matching row is retitled.
                ContactChangeType.UPDATE to if (SosSettingsUtils.isPhoneNumberHidden(context)) {
                    changedContacts
                } else {
                    newContacts
                }
            }
        }
    }

    private fun addContactPreferences(
        newContacts: List<EmergencyContactBean>,
        contactsPreference: COUIPreferenceCategory?,
    ) {
        // The order follows the position in the given list, and it also advances for rows that
        // already exist. Example: for [A shown, B new], B gets order 1.
        var order = 0
        for (contact in newContacts) {
            // findPreference searches the whole screen by key, so a number that is already shown
            // is never added twice.
            if (findPreference<Preference>(contact.number) != null) {
                LogUtil.logDebugTagged("EmergencyContactsSettingFragment", "Preference is exist.")
                order++
            } else {
                val preference = EmergencyContactPreference(context)
                var title: String = contact.name
                var summary: String = contact.number
                // With numbers hidden, the title becomes the display name built from name and
                // number, and the summary becomes the display form of the number alone.
                if (SosSettingsUtils.isPhoneNumberHidden(context)) {
                    title = SosSettingsUtils.getContactDisplayName(context, title, summary)
                    summary = SosSettingsUtils.getContactDisplayName(context, "", summary)
                }
                if (title.isEmpty()) {
                    preference.title = summary
                } else {
                    preference.title = title
                    preference.summary = summary
                }
                // The number is the key every later lookup and diff relies on.
                preference.key = contact.number
                preference.order = order
                preference.setContactActionListener(
                    object : EmergencyContactPreference.ContactActionListener {
                        override fun onContactAction(contactName: String, contactNumber: String) {
                            // Removal goes through the view model only; the row itself disappears
                            // when the LiveData emission produces a REMOVE.
                            viewModel.removeContact(ContactWrapper.create(contactNumber, contactName))
                            // Reports the size of the list passed to this call, captured when the
                            // row was built.
                            SosStatistics.trackEvent(
                                requireContext(),
                                "1004",
                                "contact_size",
                                newContacts.size.toString()
                            )
                        }
                    }
                )
                contactsPreference?.addPreference(preference)
                order++
            }
        }
    }

    /**
     * At the maximum the add row's title takes the active title color, otherwise the normal one;
     * this runs on the first render and on every emission.
     */
    private fun updateTitleColor(preference: COUIPreference?, isMax: Boolean) {
        preference?.setTitleColor(
            ColorStateList.valueOf(
                if (isMax) {
                    COUIContextUtil.getAttrColor(preference.context, AttrRes.TITLE_ACTIVE)
                } else {
                    COUIContextUtil.getAttrColor(preference.context, AttrRes.TITLE_NORMAL)
                }
            )
        )
    }

    /**
     * Both the count used to pick the plural form and the number shown come from
     * maxEmergencyContactsSize.
     */
    private fun showMaxContactsToast() {
        Toast.makeText(
            context,
            resources.getQuantityString(
                R.plurals.settings_emergency_contacts_max_toast,
                SpecialFunction.maxEmergencyContactsSize,
                SpecialFunction.maxEmergencyContactsSize
            ),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Returns at once when READ_CONTACTS is held; otherwise the request is posted 500 ms later on
     * the main handler, tokened so onDestroy can cancel it.
     */
    private fun requestContactsPermissionIfNeeded() {
        if (PermissionUtils2.hasPermission(
                requireContext(),
                "android.permission.READ_CONTACTS"
            )
        ) {
            LogUtil.logDebugTagged(
                "EmergencyContactsSettingFragment",
                "Contacts Permission already has."
            )
            return
        }
        HandlerCompat.postDelayed(ThreadExceptionHandler.mainHandler, {
            // A launch failure is only logged; the screen keeps working without the permission.
            try {
                requestContactsPermissionLauncher.launch("android.permission.READ_CONTACTS")
            } catch (e: ActivityNotFoundException) {
                LogUtil.logErrorTagged(
                    "EmergencyContactsSettingFragment",
                    "requestPermission failed, $e"
                )
            }
        }, this, 500L)
    }

    // Tries the contacts picker of the system first and falls back to the plain phone picker.
    private fun openAddContacts() {
        try {
            // A missing target activity throws ActivityNotFoundException, which falls back to the
            // standard picker; if that is missing too, the error is only logged.
            addContactLauncher.launch(null)
            activity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
        } catch (e: ActivityNotFoundException) {
            LogUtil.logErrorTagged("EmergencyContactsSettingFragment", "addNewContacts has an error$e")
            try {
                pickContactLauncher.launch(null)
                activity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            } catch (e2: ActivityNotFoundException) {
                LogUtil.logErrorTagged("EmergencyContactsSettingFragment", "addNewContacts has an error1.$e2")
            }
        }
    }

    companion object
}
