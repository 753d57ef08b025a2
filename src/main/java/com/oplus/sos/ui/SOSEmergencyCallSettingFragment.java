/*
 * Shows and edits the SOS emergency-call settings screen: automatic help messages and their send
 * times, alarm assistance, low-battery help messages and immediate location sharing. Every switch
 * is bound to LiveData in an EmergencyCallSettingViewModel shared at activity scope, and user
 * changes flow back through onPreferenceChange, which checks agreements, emergency contacts and
 * runtime permissions before writing the new state to the ViewModel. Permission handling is a
 * chain: requestPermissionsForKey starts a system request, onRequestPermissionsResult or an
 * explanation dialog follows, and handlePermissionResult finally writes the switch state. The
 * ViewModel must exist before preferences load, so onAttach creates it before onCreatePreferences
 * runs. A local broadcast keeps the stop-sharing dialog from showing at the same time here and in
 * a notification activity.
 */
package com.oplus.sos.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.sos.data.SOSClickableSpan;
import com.oplus.sos.utils.ClickFilter;
import com.oplus.sos.utils.LicensePolicy;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.OsVersionUtils;
import com.oplus.sos.utils.PermissionUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil;
import com.oplus.sos.utils.SosPrefs;
import com.oplus.sos.utils.SosSettingsUtils;
import com.oplus.sos.utils.ShareLocationDialogHelper;
import com.oplus.sos.utils.StatementDialogFactory;
import com.oplus.sos.utils.StatementSpans;
import com.oplus.sos.utils.UiUtil;

import satellite.ArrayRes;
import satellite.BuildFlags;
import satellite.ResXml;
import satellite.SatelliteFeatureSupport;
import satellite.StringRes;

import app.preload.Callback;
import preload.NetUtil;

import kotlin.Pair;
import kotlin.Unit;

import res.PrefStringRes;

import statement.StatementNavigator;

import app.sharelocation.ShareLocationController;
import app.sharelocation.LocationShareMessages;

import sos.notification.SosNotificationHelper;

import sos.statistics.SosStatistics;

import app.tracking.EmergencyTrackReporter;

import kotlin.jvm.functions.Function0;

import app.autocall.EmergencyNumberRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import viewmodel.EmergencyCallSettingViewModel;
import viewmodel.PrefItem;

/**
 * 紧急呼叫设置Fragment
 * 该类负责处理SOS紧急呼叫相关的设置界面，包括自动发送信息、紧急联系人、报警求助等功能
 */
public class SOSEmergencyCallSettingFragment extends SettingsHighlightableFragment
        implements Preference.OnPreferenceChangeListener, Callback {
    // 自动发送消息合并开关偏好设置
    private SOSSwitchPreference sosSendMessageMergePref;
    // 自动发送时间设置偏好
    private COUIPreference sendTimePref;
    // 报警求助开关偏好设置
    private SOSSwitchPreference alarmAssistancePref;
    // 低电量发送求助信息开关偏好设置
    private SOSSwitchPreference lowBatterySwitchPref;
    // 低电量设置隐藏Preference
    private COUIPreferenceCategory lowBatteryCategory;
    // 立即分享偏好设置
    private COUIPreference shareImmediatelyPref;

    // View Model
    private EmergencyCallSettingViewModel viewModel;

    // 停止分享位置对话框
    private AlertDialog permissionDialog;

    // 自动发送时间选项
    private String[] autoSendTimeEntries = null;
    /**
     * Stays null below OS 22. Once filled, listenerAutoSendTimeSummery reads its first three
     * entries as summary fragments, so the array needs at least three items.
     */
    private String[] autoSendTimeValues = null;

    // 自动发送设置项key列表
    private String[] autoSendSwitchKeys = null;
    /**
     * Paired by index with autoSendSwitchKeys: index 0 is the emergency-number message and index 1
     * is the long-time-unused warning. onChanged2 writes both arrays using the same index, so
     * their order has to match.
     */
    private String[] autoSendTimeKeys = null;

    // 发送短信管理器
    private ShareLocationController shareMmsManager;
    /**
     * Created lazily by getAutoCallDialogManager, so it can still be null in
     * onMultiWindowModeChanged and onDestroy, which both check for that.
     */
    private AutoCallSettingDialogManager autoCallDialogManager;

    /**
     * Builds the manager on first use and registers it as a lifecycle observer exactly once.
     * requireContext throws if the fragment is not attached at that point.
     */
    private AutoCallSettingDialogManager getAutoCallDialogManager() {
        if (autoCallDialogManager == null) {
            autoCallDialogManager = new AutoCallSettingDialogManager(requireContext(), SOSEmergencyCallSettingFragment::createNullResult, SOSEmergencyCallSettingFragment::createNullResultWithArgs, SOSEmergencyCallSettingFragment::createNullResultNoArgs);
            getLifecycle().addObserver(autoCallDialogManager);
        }
        return autoCallDialogManager;
    }
    /**
     * Callbacks handed to AutoCallSettingDialogManager that do nothing. Each returns null where
     * Kotlin expects Unit.
     */
    private static Unit createNullResult() { return null; }
    private static Unit createNullResultWithArgs(String s, Integer i) { return createNullResult(); }
    private static Unit createNullResultNoArgs() { return createNullResult(); }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The ViewModel comes from the activity's ViewModelProvider, so other fragments of the
        // same activity share it. It is set here because onCreatePreferences and every listener
        // that follows read viewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(EmergencyCallSettingViewModel.class);
        viewModel.loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetUtil.register(this);
        // Builds the sharing controller and closes any location dialog already attached to the
        // parent fragment manager, so a recreated fragment does not inherit a stale panel.
        shareMmsManager = new ShareLocationController(getParentFragmentManager());
        shareMmsManager.dismissLocationDialog();
        // The dismiss receiver is registered here and removed in onDestroy, which pairs the two
        // across the fragment lifecycle.
        registerDismissReceiver();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before loadPreferences, because every findPreference call there
        // depends on it.
        addPreferencesFromResource(ResXml.sosSettings);
        loadPreferences();
        bindLicenseSpan();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The send-time row takes its enabled state from the ViewModel item. It observes with the
        // view lifecycle owner, so the observer goes away together with the view.
        viewModel.getPrefLiveData("pref_key_sos_send_time").observe(getViewLifecycleOwner(), item -> {
            if (sendTimePref != null && item != null) {
                sendTimePref.setEnabled(item.enabled);
            }
        });
    }

    /**
     * 加载所有偏好设置项
     */
    private void loadPreferences() {
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "load prefs begin...");
        // 自动发送消息合并开关
        sosSendMessageMergePref = (SOSSwitchPreference) findPreference("pref_key_sos_send_message_merge");
        bindPreference(sosSendMessageMergePref);
        // 发送时间设置
        sendTimePref = (COUIPreference) findPreference("pref_key_sos_send_time");
        // Taps within the ClickFilter window are only logged. Other taps open the time picker at
        // the exact tap position.
        sendTimePref.setOnPreciseClickListener((view, x, y) -> {
            if (ClickFilter.INSTANCE.isFastClick()) {
                LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "NeedFilter click to fast");
            } else {
                showAutoCallSettingDialog(view, x, y);
            }
        });
        // Below OS 22 the merge switch gets a summary, the time row is hidden and both time arrays
        // stay null. OS 24 and later use the Os24 arrays, and OS 22 to 23 use the default arrays.
        if (!OsVersionUtils.INSTANCE.isOs22OrLater()) {
            sosSendMessageMergePref.setSummary(getContext().getResources().getString(StringRes.sendMessageMergeSummary));
            UiUtil.setPreferenceVisible(sendTimePref, false);
        } else if (OsVersionUtils.INSTANCE.isOs24OrLater()) {
            autoSendTimeEntries = getResources().getStringArray(ArrayRes.entriesOs24);
            autoSendTimeValues = getResources().getStringArray(ArrayRes.valuesOs24);
            UiUtil.setPreferenceVisible(sendTimePref, true);
        } else {
            autoSendTimeEntries = getResources().getStringArray(ArrayRes.entriesDefault);
            autoSendTimeValues = getResources().getStringArray(ArrayRes.valuesDefault);
            UiUtil.setPreferenceVisible(sendTimePref, true);
        }
        // Switch keys and time keys are fixed two-element arrays. The checked-item loop in
        // showAutoCallSettingDialog and the length check in onChanged2 both depend on that count.
        autoSendSwitchKeys = new String[]{"pref_key_sos_send_message", "pref_key_longtime_no_used_auto_warning"};
        autoSendTimeKeys = new String[]{"pref_key_auto_send_time_call_emergency_number_pre", "pref_key_auto_send_time_no_use_for_long_time_pre"};
        // 报警求助设置
        alarmAssistancePref = (SOSSwitchPreference) findPreference("pref_key_alarm_assistance");
        bindPreference(alarmAssistancePref);
        // 发送时间设置
        if (sendTimePref.isVisible()) {
            syncAutoSendTimeFromSettings();
            observeAutoSendTimeSettings();
        }
        // 低电量求助设置
        boolean isLowBatterySettingVisible = LowBatteryUtils.isLowBatteryAvailable(getActivity());
        lowBatterySwitchPref =
                (SOSSwitchPreference) findPreference("switch_key_lowbattery_settings");
        lowBatteryCategory = (COUIPreferenceCategory) findPreference("low_battery_layout");
        if (isLowBatterySettingVisible) {
            // The low-battery switch gets a LiveData binding and a change listener only when the
            // feature is available. checkPreferencePermissionStatus still reads its checked state
            // even when the category is hidden.
            bindPreference(lowBatterySwitchPref);
            UiUtil.setPreferenceVisible(lowBatteryCategory, true);
        } else {
            UiUtil.setPreferenceVisible(lowBatteryCategory, false);
        }
        // 立即分享
        shareImmediatelyPref = (COUIPreference) findPreference("pref_key_sos_share_immediately");
        // The observer is tied to the activity lifecycle. Each update refreshes the row, then
        // picks the suppressed or normal title depending on the ViewModel flag.
        viewModel.getPrefLiveData("pref_key_sos_share_immediately").observe(requireActivity(), item -> {
            UiUtil.updateCOUIPreference(shareImmediatelyPref, item);
            if(viewModel.isEmergencyAssistantSuppressed()){
                shareImmediatelyPref.setTitle(StringRes.shareImmediatelyTitleSuppressed);
            }else {
                shareImmediatelyPref.setTitle(StringRes.shareImmediatelyTitle);
            }
        });
        // A fast tap is ignored. In a non-overseas build without the merge statement, the
        // agreement dialog opens with this key. Otherwise a suppressed assistant opens the
        // stop-sharing dialog, and if it is not suppressed the share panel opens.
        shareImmediatelyPref.setOnPreciseClickListener((v, x, y) -> {
            if (ClickFilter.INSTANCE.isFastClick()) {
                LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "NeedFilter click to fast");
            } else if (!LicensePolicy.INSTANCE.hasSosSendMessageMergeStatement()
                    && !BuildFlags.overseas) {
                showConfirmSwitchDialog("pref_key_sos_share_immediately", false);
            } else {
                if(viewModel.isEmergencyAssistantSuppressed()){
                    showSosPermissionDialog();
                }else {
                    showShareMmsDialog();
                }
            }

        });
        // 报警求助状态监听
        setAlarmAssistanceChecked(viewModel.getStatementLiveData().getValue());
        viewModel.getStatementLiveData().observe(requireActivity(), this::setAlarmAssistanceChecked);
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "load prefs end");
    }

    /**
     * Maps a permission request code back to its switch. Only codes 5 and 14 have one, so
     * handlePermissionResult leaves the UI untouched for codes 17 and 38.
     */
    private COUISwitchPreference getPreferenceForCode(int code) {
        switch (code) {
            case 5:
                return sosSendMessageMergePref;
            case 14:
                return alarmAssistancePref;
            default:
                return null;
        }
    }

    /**
     * These codes select permission groups through PermissionUtils2.getPermissionsForId and also
     * serve as request codes for ActivityCompat.requestPermissions. Any unlisted key yields -1.
     */
    private int getRequestCodeForKey(String key) {
        switch (key) {
            case "switch_key_lowbattery_settings":
                return 17;
            case "pref_key_longtime_no_used_auto_warning":
                return 38;
            case "pref_key_alarm_assistance":
                return 14;
            case "pref_key_sos_send_message_merge":
                return 5;
            default:
                return -1;
        }
    }

    /**
     * 绑定偏好设置项与ViewModel数据
     * 
     * @param preference 需要绑定的偏好设置项
     */
    private void bindPreference(Preference preference) {
        // Ties the preference's displayed state to the ViewModel LiveData for its key, using the
        // activity lifecycle.
        UiUtil.observePreferenceData(preference, requireActivity(),
                viewModel.getPrefLiveData(preference.getKey()));
        // Only switch preferences route their changes through onPreferenceChange.
        if (preference instanceof COUISwitchPreference) {
            preference.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * 同步偏好设置与权限状态
     * 
     * @param pref 开关偏好设置项
     * @param permissionItems 权限列表
     * @return 开关关闭或权限已全部授予时为true
     */
    private boolean syncPreferenceWithPermissions(COUISwitchPreference pref, String[] permissionItems) {
        // An unchecked switch always counts as granted. Example: the switch is checked and one
        // permission in the group is denied, so the result is false and false is also stored in
        // the ViewModel for that key.
        boolean permissionChecked = pref.isChecked();
        boolean permissionGranted = true;
        if (permissionChecked
                && PermissionUtils2.getDeniedPermissions(getActivity(), permissionItems).size() != 0) {
            permissionGranted = false;
        }
        viewModel.setPermissionGranted(pref.getKey(), permissionGranted);
        return permissionGranted;
    }
    
    /**
     * Returns the values array, which is what the summary observer splits into its text fragments.
     */
    private String[] getSummaryStrings(){
        return autoSendTimeValues;
    }

    /**
     * 处理权限对话框确认按钮点击
     * 
     * @param code 权限请求代码
     */
    private void onPermissionDialogOk(int code, DialogInterface dialog, int which) {
        // The dialog's confirm button re-checks the permissions for this code rather than asking
        // for them again.
        handlePermissionResult(code);
    }

    /**
     * 开启报警求助功能
     */
    private boolean enableAlarmAssistance() {
        // Returns true only if every permission for code 14 is already granted. Otherwise a
        // request or an explanation dialog has started, and handlePermissionResult(14) sets the
        // switch later. The toggle statistic is tracked as on either way.
        boolean isChecked = false;
        // 报警求助需要所有权限
        if (requestPermissionsForKey(alarmAssistancePref.getKey())) {
            setSwitchChecked(alarmAssistancePref, true);
            isChecked = true;
        }
        SosStatistics.trackToggle(getActivity(), "1003", "send_location_police_switch", true);
        return isChecked;
    }

    /**
     * 处理开关偏好设置变化事件
     * 
     * @param preference 发生变化的偏好设置项
     * @param newValue 新的值
     * @return 是否处理了该事件
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change, so the switch keeps its previous position.
        if (ClickFilter.INSTANCE.isFastClick()) {
            LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "NeedFilter click to fast");
            return false;
        }
        String key = preference.getKey();
        boolean isSwitchOn = (boolean) newValue;
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "onPreferenceChange key:" + key + ", isSwitchOn = " + isSwitchOn);

        boolean isFunctionOn = true;
        // Turning alarm assistance on with a valid, current license enables it directly. Otherwise
        // the license dialog opens and false keeps the switch off until the user agrees.
        if ("pref_key_alarm_assistance".equals(key)) {
            if (isSwitchOn) {
                LicensePolicy statementPrefs = LicensePolicy.INSTANCE;
                if (statementPrefs.hasAlarmAssistanceLicense() && !statementPrefs.isAlarmAssistanceUpdateNeeded()) {
                    return enableAlarmAssistance();
                } else {
                    showLicenseDialog(key);
                    return false;
                }
            } else {
                // Turning the switch off also cancels the pending update notification.
                // isFunctionOn stays true, so the change is accepted and tracked.
                setSwitchChecked(alarmAssistancePref, false);
                SosNotificationHelper.cancelAlarmAssistanceUpdateNotification();
            }
        } else if ("pref_key_sos_send_message_merge".equals(key)) {
            // In a non-overseas build without the merge statement, the change is put off: the
            // confirm dialog performs it only after the user agrees.
            if (isSwitchOn
                    && !LicensePolicy.INSTANCE.hasSosSendMessageMergeStatement()
                    && !BuildFlags.overseas) {
                showConfirmSwitchDialog(key, isSwitchOn);
                return false;
            }
            isFunctionOn = handleAutoSendChanges(key, isSwitchOn);
            
        }else if ("switch_key_lowbattery_settings".equals(key)) {
            if (isSwitchOn
                    && !LicensePolicy.INSTANCE.hasSosSendMessageMergeStatement()
                    && !BuildFlags.overseas) {
                showConfirmSwitchDialog(key, isSwitchOn);
                return false;
            }
            // Both keys are saved together. Because of the && short circuit, if the first save
            // fails for lack of contacts or permissions, the location key is not written.
            isFunctionOn = saveSwitchValue(key, isSwitchOn)
                    && saveSwitchValue(
                    "pref_switch_key_lowbattery_location", isSwitchOn);
            
        }

        // getStatisticsKey returns an empty string for the merge and low-battery keys, so those
        // toggles are tracked under an empty key.
        if (isFunctionOn) {
            SosStatistics.trackToggle(getActivity(), "1003", getStatisticsKey(key), isSwitchOn);
        }
        return isFunctionOn;
    }

    /**
     * Only the alarm-assistance and send-message keys have statistic names. Every other key maps
     * to an empty string.
     */
    private String getStatisticsKey(String key) {
        switch (key) {
            case "pref_key_alarm_assistance":
                return "send_location_police_switch";
            case "pref_key_sos_send_message":
                return "send_message_switch";
        }
        return "";
    }

    /**
     * 处理自动发送功能的变化
     * 
     * @param isSwitchOn 开关状态
     * @return 是否成功处理
     */
    private boolean handleAutoSendChanges(String key,boolean isSwitchOn) {
        // The dependent sub-switches are synced only when the main value was saved. A failed save
        // leaves them as they were.
        boolean isFunctionOn = saveSwitchValue(key, isSwitchOn);
        if (isFunctionOn) {
            syncAutoSendPrefs(isSwitchOn);
        }
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "handleAutoSendChanges key = " + key + ", isSwitchOn = " + isSwitchOn);
        return isFunctionOn;
    }

    /**
     * Off turns both sub-switches off. On: if either time option is checked, the message switch
     * follows the emergency-number option, and if neither is checked it is forced on. Example:
     * options (false, true) give message false and warning true; options (false, false) give
     * message true and warning false. The LiveData values are assumed to be non-null.
     */
    private void syncAutoSendPrefs(boolean isSwitchOn) {
        if (!isSwitchOn) {
            viewModel.onPrefChecked("pref_key_sos_send_message", isSwitchOn);
            viewModel.onPrefChecked("pref_key_longtime_no_used_auto_warning", isSwitchOn);
        } else {
            if (viewModel.getPrefLiveData("pref_key_auto_send_time_call_emergency_number_pre").getValue().checked
                    || viewModel.getPrefLiveData("pref_key_auto_send_time_no_use_for_long_time_pre").getValue().checked) {
                viewModel.onPrefChecked("pref_key_sos_send_message", viewModel
                        .getPrefLiveData("pref_key_auto_send_time_call_emergency_number_pre")
                        .getValue().checked);
            } else {
                viewModel.onPrefChecked("pref_key_sos_send_message", true);
            }
            viewModel.onPrefChecked("pref_key_longtime_no_used_auto_warning", viewModel
                    .getPrefLiveData("pref_key_auto_send_time_no_use_for_long_time_pre")
                    .getValue().checked);
        }
    }

    /**
     * Routes the rationale dialog's confirm button back into handlePermissionSelection with the
     * set of permissions still ungranted.
     */
    private void onPermissionDialogConfirm(int code, HashSet permissionsRequest, DialogInterface dialog, int which) {
        handlePermissionSelection(code, permissionsRequest);
    }

    private void onEmergencyContactsClick() {
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "go to my emergency contacts.");
        startEmergencyContactsActivity();
    }

    /**
     * 注册点击事件
     */
    private void bindLicenseSpan() {
        // The span only gets a click listener here, which opens the emergency contacts screen. The
        // fragment keeps no reference to it.
        SOSClickableSpan span = new SOSClickableSpan(getActivity());
        span.setStatusBarClickListener(this::onEmergencyContactsClick);
    }

    /**
     * 监听自动发送时间设置，更新发送时间摘要
     */
    private void listenerAutoSendTimeSummery() {
        // One observer per time key, tied to the fragment lifecycle rather than the view.
        // Whichever key fires, the summary is rebuilt from both keys.
        for (String key : autoSendTimeKeys) {
            viewModel.getPrefLiveData(key).observe(SOSEmergencyCallSettingFragment.this,
                    new Observer<PrefItem>() {
                @Override
                public void onChanged(PrefItem prefItem) {
                    LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment",
                            "onChanged: " + prefItem.key + ", " + prefItem.checked);
                    // Example: both options checked gives values[2]; only the first gives
                    // values[0]; only the second gives values[1]; neither gives values[0]. A null
                    // LiveData value counts as checked.
                    String summaryOs12Every = getSummaryStrings()[0];
                    String summaryOs12Continuous = getSummaryStrings()[1];
                    String summaryOs12EveryContinuous = getSummaryStrings()[2];
                    StringBuffer sb = new StringBuffer();
                    LiveData<PrefItem> auto1 = viewModel
                            .getPrefLiveData(autoSendTimeKeys[0]);
                    if (auto1.getValue() != null && !auto1.getValue().checked) {
                        summaryOs12Every = "";
                    }
                    LiveData<PrefItem> auto2 = viewModel
                            .getPrefLiveData(autoSendTimeKeys[1]);
                    if (auto2.getValue() != null && !auto2.getValue().checked) {
                        summaryOs12Continuous = "";
                    }
                    if (!TextUtils.isEmpty(summaryOs12Every)
                            && !TextUtils.isEmpty(summaryOs12Continuous)) {
                        sb.append(summaryOs12EveryContinuous);
                    } else if (TextUtils.isEmpty(summaryOs12Every)
                            && TextUtils.isEmpty(summaryOs12Continuous)) {
                        sb.append(getSummaryStrings()[0]);
                    } else {
                        sb.append(summaryOs12Every).append(summaryOs12Continuous);
                    }
                    // The combined text is shown as the row's assignment text, not as its summary.
                    sendTimePref.setAssignment(sb.toString());
                    boolean mainFunIsChecked = SosPrefs.INSTANCE.getBoolean(
                            "pref_key_sos_send_message_merge", false);
                    boolean isFunctionOn = prefItem.checked && mainFunIsChecked;
                    LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment",
                            "listenerAutoSendTimeSummery isFunctionOn = " + isFunctionOn + ", key = " + key + ", isChecked = " + prefItem.checked);
                }
            });
        }
    }

    /**
     * The title is passed as an intent extra. Without an activity, only an info log is written.
     */
    private void startEmergencyContactsActivity() {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, EmergencyContactsSettingActivity.class);
            intent.putExtra("navigate_title_text",
                    getResources().getString(StringRes.emergencyContactsTitle));
            IntentUtil.startActivitySafely(mActivity, intent);
        } else {
            LogUtil.logInfoTagged("SOSEmergencyCallSettingFragment",
                    "openEmergencyContact failed activity = null");
        }
    }

    /**
     * 查看协议
     *
     * @param key 源自于哪个开关
     */
    private void showLicenseDialog(String key) {
        // The agreement panel needs a live activity. If it is gone, the switch just stays off.
        final FragmentActivity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        // Agree marks the statement checked, then calls enableAlarmAssistance, which can still
        // stop at a permission request. Disagree writes false for the key to the ViewModel. Both
        // buttons report the choice.
        SOSLicenseBottomPanelUtil.showAgreementDialog(mActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.setStatementChecked(true);
                enableAlarmAssistance();
                EmergencyTrackReporter.reportServiceAgreement(requireContext(), true);
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.onPrefChecked(key, false);
                EmergencyTrackReporter.reportServiceAgreement(requireContext(), false);
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示自动发送时间设置对话框
     */
    private void showAutoCallSettingDialog(View view, int x, int y) {
        // checkedItems is sized by the number of entries but filled for only the two time keys, so
        // there must be at least two entries. Their LiveData values must be non-null. The picker's
        // choice comes back through onChanged2 in the same index order.
        if (getContext() == null) {
            return;
        }
        AutoCallSettingDialogManager dialogManager = getAutoCallDialogManager();
        boolean[] checkedItems = new boolean[this.autoSendTimeEntries.length];
        for (int i = 0; i < this.autoSendTimeKeys.length; i++) {
            checkedItems[i] = viewModel.getPrefLiveData(this.autoSendTimeKeys[i]).getValue().checked;
        }
        dialogManager.showTimePicker(view, x, y, this.autoSendTimeEntries,
                checkedItems, this);
    }

    /**
     * 显示停止分享位置对话框
     */
    private void showSosPermissionDialog() {
        // The local broadcast asks the notification activity to close its copy, and any previous
        // dialog here is closed too, so at most one stop-sharing dialog is showing. The reference
        // is kept so the receiver and onDestroy can close it.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // 发送广播通知Activity关闭弹窗
        sendDismissDialogBroadcast();

        // 关闭已存在的弹窗
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        // 使用工具类创建统一的关闭按钮监听器
        DialogInterface.OnClickListener closeClickListener = ShareLocationDialogHelper.createCloseClickListener(activity);

        // 使用工具类显示定位停止对话框
        permissionDialog = ShareLocationDialogHelper.showStopLocationDialog(
                activity,
                ShareLocationDialogHelper.createStopClickListener(
                        activity,
                        SosSettingsUtils.getCachedHideMode()),
                closeClickListener);
    }

    /**
     * 显示确认开关对话框
     */
    private void showConfirmSwitchDialog(final String key, final boolean isSwitchOn) {
        // The message gets a second line holding two clickable phrases. Each phrase opens its
        // statement page through createStatementLinks.
        String dialogTitle = getString(PrefStringRes.dialogTitle);
        String dialogMsg = getString(PrefStringRes.dialogMessage);
        String keyStatement = getString(PrefStringRes.linkFirst);
        String keyDeclaration = getString(PrefStringRes.linkSecond);
        String linkTextSource = getString(PrefStringRes.linkFormat, keyStatement, keyDeclaration);

        SpannableString linkSpannable = StatementSpans.createClickableText(
                getActivity(),
                linkTextSource,
                createStatementLinks(keyStatement, keyDeclaration));

        SpannableStringBuilder spannableMsg = new SpannableStringBuilder(dialogMsg);
        spannableMsg.append("\n").append(linkSpannable);

        DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The agreement is recorded first, then the action that was put off runs for this
                // key. For the immediate-share key, isSwitchOn is ignored and the share panel
                // opens.
                viewModel.setStatementUnchecked(true);

                switch (key) {
                    case "pref_key_sos_send_message_merge":
                        if (handleAutoSendChanges(key, isSwitchOn)) {
                            SosStatistics.trackToggle(getActivity(), "1003", getStatisticsKey(key), isSwitchOn);
                        }
                        break;
                    case "switch_key_lowbattery_settings":
                        if (saveSwitchValue(key, isSwitchOn)
                                && saveSwitchValue(
                                        "pref_switch_key_lowbattery_location",
                                        isSwitchOn)) {
                            SosStatistics.trackToggle(getActivity(), "1003", getStatisticsKey(key), isSwitchOn);
                        }
                        break;
                    case "pref_key_sos_share_immediately":
                        EmergencyTrackReporter.reportEmergencySharing(requireContext(), true);
                        showShareMmsDialog();
                        break;
                }
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener disagreeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sharing refusal is reported for every key. Only the two switch keys need
                // resetting, because the immediate-share row is a plain preference with no stored
                // state to undo.
                EmergencyTrackReporter.reportEmergencySharing(requireContext(), false);
                if ("pref_key_sos_send_message_merge".equals(key)
                        || "switch_key_lowbattery_settings".equals(key)) {
                    viewModel.onPrefChecked(key, false);
                }
                dialog.dismiss();
            }
        };
        // The refusal listener is passed before the agreement listener.
        new StatementDialogFactory().showTitledDialog(getContext(), dialogTitle, spannableMsg,
                disagreeListener, agreeListener);
    }

    /**
     * 创建声明链接点击监听
     *
     * @param keyStatement SOS功能声明关键字
     * @param keyDeclaration 免责声明关键字
     * @return 链接与点击动作映射
     */
    private HashSet<Pair<String, Function0<Unit>>> createStatementLinks(
            String keyStatement, String keyDeclaration) {
        // Each pair links a phrase inside the link text to the action run when it is tapped.
        HashSet<Pair<String, Function0<Unit>>> links = new HashSet<>();
        links.add(new Pair<>(keyStatement, this::showSharedInfo));
        links.add(new Pair<>(keyDeclaration, this::showPersonalPolicy));
        return links;
    }

    /**
     * 显示 SOS 功能声明
     */
    private Unit showSharedInfo() {
        // Returns null as the Unit value that Function0 expects.
        StatementNavigator.openDescriptionStatementClickFour(requireActivity());
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "intent to sharedInfoClick.");
        return null;
    }

    /**
     * 显示免责声明
     */
    private Unit showPersonalPolicy() {
        StatementNavigator.openPersonInfoStatementClickFour(requireActivity());
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "intent to personalPolicyClick.");
        return null;
    }

    private void showShareMmsDialog() {
        // Sharing is checked against the merge key's contacts and permissions. With zero contacts,
        // the contacts dialog shows and the merge switch is also set to off in the ViewModel.
        boolean isAllPermissionGranted = checkSwitchPermission(
                "pref_key_sos_send_message_merge",
                EmergencyNumberRepository.getInstance().getMyContactList().size());
        if (isAllPermissionGranted) {
            LocationShareMessages.setContacts(null);
            // A new controller replaces the field each time, and onResume may later close and
            // clear it.
            shareMmsManager = new ShareLocationController(getParentFragmentManager());
            shareMmsManager.setType("type_SHARE_MMS");
            shareMmsManager.startShare(requireActivity());
            shareMmsManager.showLocationPanel();
        }
    }

    /**
     * With zero contacts, a dialog shows and the switch is turned off. Otherwise the result is the
     * permission check, which returns false while a request is still pending.
     */
    private boolean checkSwitchPermission(String key, int contactSize) {
        if (contactSize == 0) {
            disableSwitchWithDialog(key);
            return false;
        }
        return requestPermissionsForKey(key);
    }

    private void disableSwitchWithDialog(String key) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Shows the manager's own dialog instead of a permission prompt. The key is then written
        // as off unless it is empty.
        getAutoCallDialogManager().show();
        if (!TextUtils.isEmpty(key)) {
            viewModel.onPrefChecked(key, false);
        }
    }

    /**
     * 保存开关状态，开启时先检查紧急联系人与权限
     * 
     * @param key 偏好设置项的键
     * @param value 是否开启该功能
     * @return 是否成功保存设置
     */
    private boolean saveSwitchValue(String key, boolean value) {
        // Contacts and permissions are checked only when turning on. Turning off always saves and
        // returns true.
        int contactSize = EmergencyNumberRepository.getInstance().getMyContactList().size();
        if (value && !checkSwitchPermission(key, contactSize)) {
            return false;
        }
        viewModel.onPrefChecked(key, value);
        return true;
    }

    /**
     * 根据权限请求代码获取相应的对话框提示消息
     * 
     * @param code 权限请求代码
     * @return 描述权限用途的消息列表
     */
    public List<String> getSummaryForCode(int code) {
        // Codes 3, 5, 14, 16 and 38 each add one title. Any other code gives an empty list.
        // getActivity must be non-null here.
        List<String> names = new ArrayList<>();
        switch (code) {
            case 3:
                names.add(getActivity().getString(StringRes.backgroundPermissionTitle));
                break;
            case 5:
                names.add(getActivity().getString(StringRes.sendMessageMergeTitle));
                break;
            case 14:
                names.add(getActivity().getString(StringRes.alarmAssistanceTitle));
                break;
            case 16:
                names.add(getActivity().getString(StringRes.callPermissionTitle));
                break;
            case 38:
                names.add(getActivity().getString(StringRes.longTimeUnusedTitle));
                break;
        }
        return names;
    }

    /**
     * 收集开关开启时尚未授予的权限
     * 
     * @param preference 开关偏好设置项
     * @return 未授予的权限集合
     */
    private Set<String> collectGrantedPermissions(COUISwitchPreference preference) {
        // Collects what getDeniedPermissions reports, and only for a checked switch.
        Set<String> grantedPermissions = new HashSet<>();
        // 只有在开关开启时才收集权限
        if (preference.isChecked()) {
            // The key picks the permission group. The set is filled with what getDeniedPermissions
            // reports.
            int requestCode = getRequestCodeForKey(preference.getKey());
            String[] permissions = PermissionUtils2.getPermissionsForId(requestCode);
            List<String> granted = PermissionUtils2.getDeniedPermissions(getActivity(), permissions);
            grantedPermissions.addAll(granted);
        }
        return grantedPermissions;
    }

    /**
     * 处理权限请求结果
     * 
     * @param code 权限请求代码
     */
    private void handlePermissionResult(int code) {
        // Re-reads the denied permissions after the user acts. Example: code 14 with one
        // permission still denied shows a toast and turns the alarm switch off. Code 5 fully
        // granted also re-syncs the message sub-switches.
        String[] permissionItems = PermissionUtils2.getPermissionsForId(code);
        boolean permissionChecked = true;
        List<String> tempList = PermissionUtils2.getDeniedPermissions(getActivity(), permissionItems);

        permissionChecked = tempList.size() == 0;
        if (!permissionChecked) {
            PermissionUtils2.showPermissionDeniedToast(getActivity());
        }
        COUISwitchPreference pref = getPreferenceForCode(code);
        if (pref != null) {
            setSwitchChecked(pref, permissionChecked);
        }

        if (code == 5) {
            if (permissionChecked) {
                syncAutoSendPrefs(true);
                LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "handlePermissionResult handleAutoSendMessagePrefsChecked");
            }
        }
    }

    /**
     * 根据系统设置同步求助信息自动发送时间设置
     */
    private void syncAutoSendTimeFromSettings() {
        // The ViewModel is written only when at least one system switch is on. Example: message
        // on, long-time supported but off gives emergency-number option true and long-time option
        // false. When both are off, the previous values stay.
        if (SosSettingsUtils.isSendMessageSwitchOn() || (SatelliteFeatureSupport.INSTANCE.isLongTimeUnusedSupported()
                && SosSettingsUtils.isLongTimeUnusedSwitchOn())) {
            viewModel.onPrefChecked("pref_key_auto_send_time_call_emergency_number_pre",
                    SosSettingsUtils.isSendMessageSwitchOn());
            if (SatelliteFeatureSupport.INSTANCE.isLongTimeUnusedSupported()) {
                viewModel.onPrefChecked("pref_key_auto_send_time_no_use_for_long_time_pre",
                        SosSettingsUtils.isLongTimeUnusedSwitchOn());
            }
        }
    }

    /**
     * 监听自动求助信息时间设置变化
     */
    private void observeAutoSendTimeSettings() {
        // The summary observers are attached only from loadPreferences, when the time row is
        // visible.
        listenerAutoSendTimeSummery();
    }

    /**
     * 检查所有偏好设置项的权限状态
     * 
     * @return 所有设置项的权限状态是否一致
     */
    public boolean checkPreferencePermissionStatus() {
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "checkPreferencePermissionStatus");
        // Each check is a separate statement, so all three switches push their permission state to
        // the ViewModel even after one of them fails.
        boolean sendMessageMergePermission =
                syncPreferenceWithPermissions(sosSendMessageMergePref, PermissionUtils2.getPermissionsForId(5));
        boolean alarmPermission =
                syncPreferenceWithPermissions(alarmAssistancePref, PermissionUtils2.getPermissionsForId(14));
        boolean lowBatteryPermission = syncPreferenceWithPermissions(
                lowBatterySwitchPref, PermissionUtils2.getPermissionsForId(17));

        return  sendMessageMergePermission  && alarmPermission
                && lowBatteryPermission;
    }

    /**
     * 获取已启用功能的摘要列表
     * 
     */
    public List<String> getCheckedSummaries() {
        List<String> summaries = new ArrayList<>();
        // 添加已选择的代号信息
        if (sosSendMessageMergePref.isChecked()) {
            summaries.add(getActivity().getString(StringRes.sendMessageMergeTitle));
        }
        if (alarmAssistancePref.isChecked()) {
            summaries.add(getActivity().getString(StringRes.alarmAssistanceTitle));
        }
        return summaries;
    }

    /**
     * 获取未授予权限的ID列表
     * 
     */
    public HashSet<Integer> getGrantedPermissionIds() {
        // Merges the denied permissions of the two checked switches, then converts them to
        // permission ids. If none are denied, an empty set comes back.
        Set<String> grantedPermissions = new HashSet<>();

        // 收集各个偏好设置未授予的权限
        grantedPermissions.addAll(collectGrantedPermissions(sosSendMessageMergePref));
        grantedPermissions.addAll(collectGrantedPermissions(alarmAssistancePref));

        // 将权限转换为权限ID
        if (grantedPermissions.size() != 0) {
            return PermissionUtils2.toPermissionIds(grantedPermissions);
        }

        return new HashSet<Integer>();
    }

    /**
     * 处理权限选择(同意/拒绝)
     * 
     * @param code 权限请求代码
     * @param permissionolicy 权限策略
     */
    public void handlePermissionSelection(int code, Set<String> permissionolicy) {
        // Permissions still missing get the explanation dialog only if coarse location is granted.
        // Otherwise, or once nothing is missing, handlePermissionResult decides the switch state.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        List<String> missPermission = PermissionUtils2.getDeniedPermissions(activity,
                permissionolicy.toArray(new String[permissionolicy.size()]));
        if (!missPermission.isEmpty()) {
            if (PermissionUtils2.isCoarseLocationGranted(activity)) {
                showPermissionDialog(code, permissionolicy);
            } else {
                handlePermissionResult(code);
            }

        } else {
            handlePermissionResult(code);
        }
    }

    @Override
    public void onChanged2(boolean[] checkedItems) {
        // The flags apply only when there are exactly two and at least one is true. Both pairs are
        // then written by index. Two false flags are ignored, so the picker cannot turn both
        // options off.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (checkedItems.length != autoSendSwitchKeys.length) {
            return;
        }
        if (checkedItems[0] || checkedItems[1]) {
            for (int i = 0; i < checkedItems.length; i++) {
                viewModel.onPrefChecked(autoSendSwitchKeys[i], checkedItems[i]);
                viewModel.onPrefChecked(autoSendTimeKeys[i], checkedItems[i]);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean undocked) {
        super.onMultiWindowModeChanged(undocked);
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The configuration change is passed on only when the manager already exists, which avoids
        // creating it here.
        if (autoCallDialogManager != null) {
            autoCallDialogManager.onConfigurationChanged(requireActivity());
        }
    }


    /**
     * Uses the local broadcast manager, so only broadcasts sent within this app reach the
     * receiver.
     */
    private void registerDismissReceiver() {
        Context context = getContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter("com.oplus.sos.action.DISMISS_STOP_SHARE_DIALOG");
            LocalBroadcastManager.getInstance(context).registerReceiver(dismissDialogReceiver, filter);
            LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "registerDialogBroadcastReceiver: registered");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logInfoTagged("SOSEmergencyCallSettingFragment", "onResume");
        // 检查偏好设置的权限状态,更新状态
        if (!checkPreferencePermissionStatus()) {
            if (shareMmsManager != null) {
                shareMmsManager.dismissPanel();
                shareMmsManager = null;
            }
        }
    }

    /**
     * 请求特定权限
     * 
     * @param key 偏好设置项的键
     * @return 权限是否已授予
     */
    private boolean requestPermissionsForKey(String key) {
        // Returns true only if nothing is missing. Background location is never part of the system
        // request. Example: missing fine and background location requests only fine location,
        // while missing only background location opens the explanation dialog. Both of those paths
        // return false.
        int code = getRequestCodeForKey(key);
        List<String> missPermissionsList;
        String[] permissionCandidate = PermissionUtils2.getPermissionsForId(code);
        missPermissionsList = PermissionUtils2.getDeniedPermissions(getActivity(),
                permissionCandidate);

        if (missPermissionsList.size() == 0) {
            return true;
        } else {
            if (missPermissionsList.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                missPermissionsList.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            if (missPermissionsList.size() > 0) {
                ActivityCompat.requestPermissions(getActivity(),
                        PermissionUtils2.toStringArray(missPermissionsList), code);
            } else {
                HashSet<String> missBackgroundPermissiond = new HashSet<>();
                missBackgroundPermissiond.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                showPermissionDialog(code, missBackgroundPermissiond);
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for background location alone goes straight to the final check.
        if (permissions.length == 1 && Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permissions[0])) {
            handlePermissionResult(requestCode);
            return;
        }
        // 检查未授予的权限
        HashSet<String> unGrantedPermissions = new HashSet<>();
        HashSet<String> showRationalePermissions = new HashSet<>();
        // Fills the ungranted set and the rationale set for this request code. A non-empty
        // rationale set takes priority over the ungranted one.
        PermissionUtils.collectMissingPermissionsForGroup(requestCode,
                getActivity(), unGrantedPermissions, null, showRationalePermissions);

        if (!showRationalePermissions.isEmpty()) {
            PermissionUtils2.createDefaultPermissionDialog(getActivity(), PermissionUtils2.toPermissionIds(showRationalePermissions),
                    (dialog, which) -> onPermissionDialogConfirm(requestCode, unGrantedPermissions, dialog, which));
        } else if (!unGrantedPermissions.isEmpty()) {
            showPermissionDialog(requestCode, unGrantedPermissions);
        } else {
            handlePermissionResult(requestCode);
        }
    }

    private void showPermissionDialog(final int code,final Set<String> permissionolicy){
        // The dialog lists the feature title for this code. Its confirm button re-checks through
        // handlePermissionResult.
        List<String> show = getSummaryForCode(code);
        PermissionUtils2.showLocationDialogWithRequest(getActivity(), show, permissionolicy, code,
                    (dialog, which) ->onPermissionDialogOk(
                            code, dialog, which));
    }

    /**
     * This fragment receives its own broadcasts on the same action, so it acts only when the
     * source is NotificationActivity and otherwise would close the dialog it just opened.
     */
    private final BroadcastReceiver dismissDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 只处理关闭对话框的广播，且来源于 NotificationActivity
            if ("com.oplus.sos.action.DISMISS_STOP_SHARE_DIALOG".equals(intent.getAction())) {
                String source = intent.getStringExtra("extra_dialog_source");

                // 只响应来自 NotificationActivity 的关闭请求
                if ("NotificationActivity".equals(source)) {
                    LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "onReceive: closing Fragment dialog due to Activity broadcast");
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * 发送关闭对话框广播
     * <p>
     * 通过本地广播通知 Activity 关闭其对话框。
     */
    private void sendDismissDialogBroadcast() {
        if (getContext() == null) {
            return;
        }
        
        // The source extra lets the receiving side tell which screen sent the request.
        Intent intent = new Intent("com.oplus.sos.action.DISMISS_STOP_SHARE_DIALOG");
        // 标识发送方为 SOSEmergencyCallSettingFragment
        intent.putExtra("extra_dialog_source", "SOSEmergencyCallSettingFragment");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "sendDismissDialogBroadcast: source=" + "SOSEmergencyCallSettingFragment");
    }

    /**
     * 取消注册关闭对话框广播接收器
     * <p>
     * 在 Fragment 销毁时调用，释放 Receiver 资源。
     */
    private void unregisterDismissReceiver() {
        if (getContext() != null) {
            // Exceptions thrown while unregistering are logged as warnings and not rethrown.
            try {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dismissDialogReceiver);
                LogUtil.logDebugTagged("SOSEmergencyCallSettingFragment", "unregisterDialogBroadcastReceiver: unregistered");
            } catch (Exception e) {
                LogUtil.logWarnTagged("SOSEmergencyCallSettingFragment", "unregisterDialogBroadcastReceiver error: " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is removed only if the manager was created. Any open stop-sharing dialog is
        // closed and the reference cleared before the receiver is unregistered.
        if (autoCallDialogManager != null) {
            getLifecycle().removeObserver(autoCallDialogManager);
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        permissionDialog = null;
        unregisterDismissReceiver();
    }

    private void setSwitchChecked(COUISwitchPreference pref, boolean isChecked) {
        // The UI and the ViewModel are updated together so the two stay in step.
        pref.setChecked(isChecked);
        viewModel.onPrefChecked(pref.getKey(), isChecked);
    }

    private void setAlarmAssistanceChecked(Boolean isChecked) {
        // Despite the name, the statement value controls whether the alarm row is visible.
        UiUtil.setPreferenceVisible(alarmAssistancePref, isChecked);
    }

}
