/*
 * Builds the low-battery alert settings from an XML preference resource. Each bound preference
 * follows LiveData from a view model scoped to the host activity, and changes and clicks go back
 * to that model. Turning a switch on or tapping the contacts or send-now entries first asks for
 * the needed permissions. The action runs only when the permissions are granted. Two maps
 * translate between numeric request codes and preference keys. A permission result can then be
 * traced to its preference and the pending action resumed in showPermissionSettingsIfNeeded.
 * onAttach must build the maps and obtain the view model before onCreate runs initPreferences,
 * because every binding there reads both.
 */
package com.oplus.sos.lowbattery;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.autocall.ContactEntry;
import app.lowbattery.LowBatterySettingViewModel;
import app.location.SosContact;
import preload.NetUtil;
import app.sos.emergency.ContactWrapper;

import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.sos.lowbattery.widget.NewContactListPreference;
import com.oplus.sos.ui.SOSSwitchPreference;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.UiUtil;

import satellite.ResXml;
import satellite.StringRes;

import sos.lowbattery.LowBatteryMessageDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import settingslog.SettingsLogger;

/**
 * SOS 低电量告警设置页：权限初始化、偏好项初始化、页面功能逻辑。
 */
public class LowBatterySettingFragment extends LowBatteryFragment
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    /**
     * The master switch. Its checked state decides whether its permissions count in
     * getCheckedPermissionIds.
     */
    private COUISwitchPreference settingsSwitch;
    /**
     * When checked, send-now goes through the location service and uses request code 23 instead of
     * 24.
     */
    public COUISwitchPreference locationSwitch;
    /**
     * Shown or hidden according to the view model's remind-time LiveData.
     */
    private SetNotRemindTimePreference notRemindTimePreference;

    private LowBatterySettingViewModel viewModel;
    private NewContactListPreference contactListPreference;
    private EditMessagePreference editMessagePreference;
    /**
     * Maps a request code to a preference key, for example 20 to the master switch. Filled in
     * buildKeyMaps.
     */
    private HashMap<Integer, String> idToKeyMap;
    /**
     * The inverse of idToKeyMap, used by getRequestCodeForKey.
     */
    private HashMap<String, Integer> keyToIdMap;

    /**
     * Holds four codes (20, 18, 22, 24). The inverse map is derived by a loop so both directions
     * always agree. Code 23 is kept out of both maps and handled separately in getPreferenceKey
     * and getRequestCodeForKey.
     */
    private void buildKeyMaps() {
        idToKeyMap = new HashMap<>(4);
        idToKeyMap.put(20, "switch_key_lowbattery_settings");
        idToKeyMap.put(18, "pref_switch_key_lowbattery_location");
        idToKeyMap.put(22, "pref_lowbattery_contacts");
        idToKeyMap.put(24, "pref_lowbattery_contacts_send_now");

        keyToIdMap = new HashMap<>(4);
        for (HashMap.Entry<Integer, String> entry : idToKeyMap.entrySet()) {
            keyToIdMap.put(entry.getValue(), entry.getKey());
        }
    }

    private void handleContactsResult(Intent data) {
        // The picker returns a parcelable list under "SELECTED_CONTACTS". It is wrapped into
        // ContactEntry objects and added in one view model call.
        java.util.ArrayList<com.coloros.contacts.common.ContactParcelable> rawContacts =
            IntentUtil.getParcelableArrayListExtraSafely(data, "SELECTED_CONTACTS");
        java.util.List<ContactEntry> contacts = ContactWrapper.wrapContactParcelables(rawContacts);
        viewModel.addContacts(contacts);
    }

    private void handleDataUriResult(Intent data) {
        android.net.Uri uri = data.getData();
        // Used when only a single contact URI comes back. A null URI is ignored.
        if (uri != null) {
            viewModel.addContactByUri(uri.toString());
        }
    }

    /**
     * Observed with the fragment as lifecycle owner, so contact list updates stop when the
     * fragment is destroyed.
     */
    private void observeContacts() {
        // 观察联系人列表变化
        viewModel.getContacts().observe(this,
            contacts -> this.updateContacts(contacts));
    }

    /**
     * Every bound preference shows the state of its key's LiveData and reports changes to
     * onPreferenceChange. The widget itself never decides its own value.
     */
    private void bindPreference(androidx.preference.Preference preference) {
        LiveData<viewmodel.PrefItem> checkedLiveData = viewModel.getPrefLiveData(preference.getKey());
        UiUtil.observePreferenceData(preference, requireActivity(), checkedLiveData);
        // 设置偏好项变更监听
        preference.setOnPreferenceChangeListener(this);
    }

    /**
     * Despite the name, this observes the message text and pushes each new value into the
     * edit-message row.
     */
    private void observeNotRemindTime() {
        // 观察短信内容变化
        viewModel.getMessageContent().observe(this,
            this::updateEditMessage);
    }

    /**
     * Send-now proceeds only when LowBatteryUtils.checkRequirementsMet returns true. It also has
     * to pass requestPreferencePermissions.
     */
    private boolean checkSendPermission() {
        // 判断有无权限
        return LowBatteryUtils.checkRequirementsMet(requireActivity(), getContext(), true, false);
    }

    /**
     * Reached from onPreferenceClick after the checks pass. It is also reached from
     * showPermissionSettingsIfNeeded when a granted permission resumes a click. Keys other than
     * send-now and contacts do nothing.
     */
    private void handlePerfClick(String prefKey) {
        LogUtil.logDebugTagged("LowBatterySettingFragment", "handlePerfClick: prefKey = " + prefKey);
        switch (prefKey) {
            case "pref_lowbattery_contacts_send_now":
                onClickSendNowBtn();
                break;
            case "pref_lowbattery_contacts":
                onClickAddContactBtn();
                break;
            default:
                break;
        }
    }

    private boolean hasLocationPermission() {
        return LowBatteryUtils.checkLocationServiceAndShowDialog(requireActivity(), getContext(),
                false, false);
    }

    /**
     * The raw list from LiveData is converted to the contact type the list preference expects.
     */
    private void updateContacts(List contacts) {
        contactListPreference.setItems(ContactWrapper.toContactList(contacts));
    }

    private void updateEditMessage(String messageContent) {
        editMessagePreference.setContent(messageContent);
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        buildKeyMaps();
        // Scoped to the activity, so the activity and this fragment share one view model instance.
        viewModel = new ViewModelProvider(requireActivity()).get(LowBatterySettingViewModel.class);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the maps and view model from onAttach, and the preferences loaded by
        // onCreatePreferences, because it looks every row up by key.
        initPreferences();
        NetUtil.INSTANCE.register(this);
    }

    @Override
    public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(ResXml.lowbattery_new_setting);
    }

    private void onEditMessageClick(android.view.View v) {
        showContactPicker();
    }

    /**
     * Skip action for the message dialog. It does nothing and returns null for the Kotlin Unit
     * result.
     */
    private static Unit emptyResult() {
        return null;
    }

    /**
     * Tapping a contact in the list removes it by phone number. A null contact or a null number is
     * ignored.
     */
    private Unit onContactSelected(SosContact contact) {
        if (contact != null && contact.getNumber() != null) {
            viewModel.removeContact(contact.getNumber());
        }
        return null;
    }

    /**
     * Saves the text confirmed in the message dialog as the new alert message.
     */
    private Unit onRecipientSelected(String s) {
        viewModel.updateLowBatteryMessageContent(s);
        return null;
    }

    private void initPreferences() {
        settingsSwitch = (COUISwitchPreference)
                findPreference("switch_key_lowbattery_settings");
        bindPreference(settingsSwitch);
        editMessagePreference = (EditMessagePreference)
                findPreference("pref_lowbattery_edit_message");
        editMessagePreference.setEditClickListener(this::onEditMessageClick);
        bindPreference(editMessagePreference);
        observeNotRemindTime();
        locationSwitch = (COUISwitchPreference)
            findPreference("pref_switch_key_lowbattery_location");
        bindPreference(locationSwitch);
        // The not-remind-time switch is bound but not kept in a field. Its changes reach the view
        // model only through onPreferenceChange.
        bindPreference((COUISwitchPreference) findPreference("pref_switch_key_lowbattery_not_remind_time"));
        notRemindTimePreference = (SetNotRemindTimePreference)
                findPreference("pref_key_lowbattery_not_remind_time_from");
        notRemindTimePreference.setOnPreferenceClickListener(this);
        // The current value is applied right away so the row's visibility is right before the
        // first LiveData callback.
        updateNotRemindTime(viewModel.getRemindTimeLiveData().getValue());
        viewModel.getRemindTimeLiveData().observe(this, this::updateNotRemindTime);
        bindPreference(notRemindTimePreference);
        COUIPreference sendNowBtn =
                (COUIPreference) findPreference("pref_lowbattery_contacts_send_now");
        sendNowBtn.setOnPreferenceClickListener(this);
        bindPreference(sendNowBtn);
        contactListPreference = (NewContactListPreference)
                findPreference("pref_lowbattery_contacts");
        contactListPreference.setOnPreferenceClickListener(this);
        contactListPreference.setOnItemClickListener(this::onContactSelected);
        bindPreference(contactListPreference);
        observeContacts();
    }

    private void onClickAddContactBtn() {
        LogUtil.logDebugTagged("LowBatterySettingFragment", "onClickAddContactBtn: ");
        // The current contact count is passed to startAddContactFlow.
        startAddContactFlow(viewModel.getContactCount());
    }

    private void onClickSendNowBtn() {
        LogUtil.logDebugTagged("LowBatterySettingFragment", "onClickSendNowBtn: ");
        // Location on sends through the location service (code 4), and only if the location check
        // succeeds. Location off sends the SMS directly (code 3).
        if (locationSwitch.isChecked()) {
            if (hasLocationPermission()) {
                LowBatteryUtils.startLocationService(getContext(), 4);
            }
        } else {
            LowBatteryUtils.prepareAndSendSms(getContext(), 3, false);
        }
    }

    /**
     * Called by the activity's exit dialog. It goes through the same permission check as tapping
     * the contact list.
     */
    void onContactsClick() {
        onPreferenceClick(contactListPreference);
    }

    public boolean isAllPermissionGranted() {
        LogUtil.logDebugTagged("LowBatterySettingFragment", "checkPreferencePermissionStatus");
        // Only checked switches are considered. With both switches off this returns true even if
        // permissions are missing.
        return getCheckedPermissionIds().size() == 0;
    }

    /**
     * Unchecks the master switch through the view model, and the observed LiveData then updates
     * the switch row.
     */
    void disableSettingsKey() {
        viewModel.onPrefChecked(settingsSwitch.getKey(), false);
    }

    private void updateNotRemindTime(boolean isNotRemind) {
        UiUtil.setPreferenceVisible(notRemindTimePreference, isNotRemind);
    }

    /**
     * Opens the message editing dialog, prefilled with the current text when there is any.
     * Confirming saves the text and skipping leaves it unchanged.
     */
    private void showContactPicker() {
        LowBatteryMessageDialog messageDialog = new LowBatteryMessageDialog((AppCompatActivity) requireActivity());
        String content = viewModel.getMessageContent().getValue();
        if (content != null) {
            messageDialog.setContentText(content);
        }
        messageDialog.setOnSkipAction(LowBatterySettingFragment::emptyResult);
        messageDialog.setOnContentConfirmed(this::onRecipientSelected);
        messageDialog.show();
    }

    public java.util.List<String> getPermissionList() {
        // Holds one entry, the localized low-battery label.
        java.util.List<String> permissions = new java.util.ArrayList<>();
        String lowBatteryStr = requireActivity().getString(StringRes.sos_low_battery);
        permissions.add(lowBatteryStr);
        return permissions;
    }

    protected String getPreferenceKey(int viewId) {
        // Code 23 maps to send-now even though it is not in idToKeyMap. For example, 22 returns
        // "pref_lowbattery_contacts" and an unknown code returns null.
        return viewId == 23 ? "pref_lowbattery_contacts_send_now" : idToKeyMap.getOrDefault(viewId, null);
    }

    public java.util.HashSet<Integer> getCheckedPermissionIds() {
        // Only the master and location switches take part. A permission denied for both is
        // collected once because the set removes duplicates.
        TwoStatePreference[] prefArray = new TwoStatePreference[]{settingsSwitch, locationSwitch};
        HashSet<String> permissionStrings = new java.util.HashSet<>(prefArray.length);
        for (TwoStatePreference pref : prefArray) {
            if (pref.isChecked()) {
                java.util.Set<String> prefPermissions = getDeniedPermissionsFor(pref);
                permissionStrings.addAll(prefPermissions);
            }
        }
        return PermissionUtils2.toPermissionIds(permissionStrings);
    }

    /**
     * The cast assumes a Boolean value, which holds for the two-state preferences bound here. Only
     * turning a switch on triggers a permission request, so turning one off always goes through.
     */
    @Override
    public boolean onPreferenceChange(androidx.preference.Preference preference, Object newValue) {
        String prefKey = preference.getKey();
        boolean isChecked = (Boolean) newValue;
        boolean isPermissionGranted = true;
        if (isChecked && preference instanceof COUISwitchPreference) {
            isPermissionGranted = requestPreferencePermissions(preference);
        }
        LogUtil.logDebugTagged("LowBatterySettingFragment", "onPreferenceChange key:"
                + prefKey + ", isChecked=" + isChecked + ", allPermissionGranted = " + isPermissionGranted);
        if (isPermissionGranted) {
            viewModel.onPrefChecked(prefKey, isChecked);
            SettingsLogger.logSwitchChange(prefKey, isChecked);
        }
        // Returning false stops the widget from applying the change itself, so the switch moves
        // only when the view model's LiveData changes. For example, turning location on with
        // permissions missing leaves it off until the grant is resumed.
        return false;
    }

    @Override
    public boolean onPreferenceClick(androidx.preference.Preference preference) {
        String prefKey = preference.getKey();
        LogUtil.logDebugTagged("LowBatterySettingFragment", "onPreferenceClick: key = " + prefKey);
        switch (prefKey) {
            case "pref_lowbattery_contacts_send_now":
                // Send-now needs both the requirement check and the permission request to succeed.
                // The requirement check runs first, so a failure there asks for no permissions.
                if (checkSendPermission() && requestPreferencePermissions(preference)) {
                    handlePerfClick(prefKey);
                }
                break;
            case "pref_lowbattery_contacts":
                if (requestPreferencePermissions(preference)) {
                    handlePerfClick(prefKey);
                }
                break;
            default:
                break;
        }
        // Returns true for every key, so clicks on other rows are also reported as handled.
        return true;
    }

    /**
     * Runs on each resume so the view model reflects whether each switch's permissions are now
     * granted.
     */
    protected void refreshSwitchStates() {
        setSwitchState(settingsSwitch, isPreferencePermissionGranted(settingsSwitch));
        setSwitchState(locationSwitch, isPreferencePermissionGranted(locationSwitch));
    }

    protected void setSwitchState(COUISwitchPreference switchPreference, boolean initSwitchStatus) {
        viewModel.setPermissionGranted(switchPreference.getKey(), initSwitchStatus);
    }

    @Override
    protected java.util.List<String> getBackstageRequiredPermissions(int requestCode) {
        // The base list is extended with the low-battery label.
        java.util.List<String> permissions = super.getBackstageRequiredPermissions(requestCode);
        String lowBatteryStr = requireActivity().getString(StringRes.sos_low_battery);
        permissions.add(lowBatteryStr);
        return permissions;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebugTagged("LowBatterySettingFragment", "onActivityResult: requestCode = " + requestCode
                + " resultCode = " + resultCode);
        // A null Intent returns early, so even the reload for result code 2 needs a non-null data
        // Intent.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                handleContactsResult(data);
                break;
            case 1:
                handleDataUriResult(data);
                break;
            case 2:
                // For request code 2 the result code picks the handling. For example, 1 reads a
                // single URI, 0 reads a contact list, and 2 reloads contacts from storage.
                if (resultCode == 2) {
                    viewModel.loadContacts();
                } else if (resultCode == 0) {
                    handleContactsResult(data);
                } else if (resultCode == 1) {
                    handleDataUriResult(data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebugTagged("LowBatterySettingFragment", "onDestroy---------------");
        // 判断第一次进入设置页直接退出
        if (LowBatteryUtils.getContacts(requireContext()).size() == 0
                && LowBatteryUtils.isLowBatterySettingsSwitchOn(requireContext())) {
            // 关闭低电量告警开关
            LowBatteryUtils.setLowBatterySettingsSwitch(requireContext(), false);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        LogUtil.logDebugTagged("LowBatterySettingFragment", "onResume---------------");
        super.onResume();
        refreshSwitchStates();
    }

    @Override
    public void onStart() {
        LogUtil.logDebugTagged("LowBatterySettingFragment", "onStart---------------");
        super.onStart();
        // Settings are reloaded on every start, so values changed elsewhere show when the screen
        // comes back.
        viewModel.refreshSettings();
    }

    @Override
    protected int getRequestCodeForKey(String key) {
        // Send-now with location on gets 23, which getPreferenceKey maps back to the send-now key.
        boolean isSendNowClick = locationSwitch.isChecked() && "pref_lowbattery_contacts_send_now".equals(key);
        if (isSendNowClick) {
            return 23;
        }
        // For example, "pref_lowbattery_contacts" returns 22 and send-now with location off
        // returns 24. Keys not in the map return -1.
        Integer integer = keyToIdMap.getOrDefault(key, -1);
        return integer != null ? integer : super.getRequestCodeForKey(key);
    }

    @Override
    protected void showPermissionSettingsIfNeeded(int requestCode, boolean resumePendingAction) {
        super.showPermissionSettingsIfNeeded(requestCode, resumePendingAction);
        String prefKey = getPreferenceKey(requestCode);
        // Runs only when the code maps to a key and the pending action should resume. A switch is
        // turned on and marked granted, and any other row re-runs its click action. For example,
        // 18 turns location on and 23 sends through the location path.
        if (prefKey != null && resumePendingAction) {
            if (findPreference(prefKey) instanceof SOSSwitchPreference) {
                viewModel.onPrefChecked(prefKey, true);
                viewModel.setPermissionGranted(prefKey, true);
                SettingsLogger.logSwitchChange(prefKey, true);
            } else {
                handlePerfClick(prefKey);
            }
        }
    }
}
