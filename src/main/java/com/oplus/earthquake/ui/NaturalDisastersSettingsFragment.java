/*
 * Runs the earthquake-warning settings screen: a master warning switch whose state shows or hides
 * the flash, weak and intensity rows, plus the push-registration flow that turning the switch on
 * starts. A tap on the master switch passes a fast-click filter, then leads to a disable
 * confirmation, the statement dialog or the permission check, and the permission check ends in
 * startRegister. Registration shows a non-cancelable progress dialog, retries once through
 * onRegisterCallback and scheduleRetry, and closes after a minimum display time through a runnable
 * posted on the main handler. Switch states come from SettingsWarningViewModel LiveData observers,
 * because onPreferenceChange returns false on every path. Permission results for request codes 8
 * and 6 return through onRequestPermissionsResult and lead to registration, another dialog or a
 * denial toast.
 */
package com.oplus.earthquake.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;

import com.coloros.sceneservice.setting.api.SettingAbilityApi;
import com.garberex.appcompat.clickablespan.COUIClickableSpan;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.brivitor.sdk.utils.FlashUtils;
import com.brivitor.sdk.utils.Utils;
import com.oplus.earthquake.EarthquakeInit;
import com.oplus.earthquake.data.PushAppAdapter;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.ui.SOSSwitchPreference;
import com.oplus.sos.ui.SettingsHighlightableFragment;
import com.oplus.sos.utils.CustomAlertDialogBuilder;
import com.oplus.sos.utils.DialogAnimationUtils;
import com.oplus.sos.utils.FlexibleWindowUtils;
import com.oplus.sos.utils.LicensePolicy;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.MainHandler;
import com.oplus.sos.utils.PermissionUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.utils.StatementDialogFactory;
import com.oplus.sos.utils.StatementSpans;
import com.oplus.sos.utils.ClickFilter;

import app.earthquake.viewmodel.SettingsWarningViewModel;
import kotlin.jvm.functions.Function0;
import device.ActivityLifecycleListener;
import earthquake.warning2.DataAbilityApiHelper;
import earthquake.warning2.LocationGetter;
import earthquake.warning2.RegisterReport;
import appres.AppArrays;
import appres.AppLayouts;
import appres.AppStrings;
import kotlin.Pair;
import kotlin.Unit;
import report.LocationSwitchReporter;
import statementres.PrefStringRes;
import statement.StatementStateHelper;
import themes.DialogThemes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NaturalDisastersSettingsFragment extends SettingsHighlightableFragment
        implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "EQWaring_NaturalDisastersSettingsFragment";
    /**
     * Lower bound, in milliseconds after registerStartTime, before a non-timeout retry runs. For
     * example, a failure reported at 3 s is retried about 7 s later.
     */
    private static final long REGISTER_RETRY_MIN_DURATION = 10000;
    /**
     * Request code handed to the statement authorization screen in showStatementActivity.
     */
    private static final int START_STATEMENT_ACTIVITY = 100001;
    /**
     * Number of extra registration attempts. retryCount starts at 0, so the first failure
     * schedules one retry and the second callback is reported as final.
     */
    private static final int REGISTER_RETRY_TIMES = 1;

    private NaturalDisastersSwitchPreference warningSwitch;
    private SOSSwitchPreference flashSwitch;
    private EarthquakeHeadPreference demoPreference;
    private SOSSwitchPreference weakSwitch;
    private COUIMenuPreference intensityPreference;
    private AlertDialog progressDialog;
    private SettingsWarningViewModel viewModel;
    /**
     * Holds the runnable that is pending on the main handler: a retry posted by scheduleRetry, or
     * the delayed finish posted by onRegisterResult. cancelDelayedRegister removes whichever one
     * it holds.
     */
    private Runnable retryRunnable;
    /**
     * Set by startRegister and not reset by retries, so every elapsed time includes the retry
     * wait.
     */
    private long registerStartTime;
    /**
     * Refreshed on each resume from the stored statement state. checkPermissionsThenRegister reads
     * it.
     */
    private boolean statementAgreed = false;
    /**
     * Counts retries of the current registration. Reset to 0 in startRegister.
     */
    private int retryCount = 0;

    // ---- Lifecycle ----

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be inflated before bindPreferences looks them up by key.
        addPreferencesFromResource(AppLayouts.settings_natural_disasters);
        bindPreferences();
    }

    @Override
    public void onDestroy() {
        // A progress dialog that is still showing means a registration is in flight. It is torn
        // down as a failed exit: push is unregistered, the time is reported as "fail_exit" and a
        // failure toast is shown.
        super.onDestroy();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                EQWarningUtils.unRegisterPushMessage(PushAppAdapter.getInstance());
                progressDialog.dismiss();
                // The elapsed milliseconds are divided as longs before the cast, so the whole
                // seconds are truncated; 12500 ms is reported as 12.
                String registerTime = Utils.INSTANCE
                        .formateMeihuan((float) ((System.currentTimeMillis() - registerStartTime) / 1000), 0);
                RegisterReport.reportRegisterTime(registerTime, "fail_exit");
                Toast.makeText(EarthquakeInit.getApplicationContext(), getString(AppStrings.eq_register_fail),
                        Toast.LENGTH_SHORT).show();
            }
            progressDialog = null;
        }
        // Stops any pending retry or delayed finish from touching this fragment after destruction.
        // The listener keyed by TAG is also dropped.
        cancelDelayedRegister();
        PushAppAdapter.getInstance().removeRegister(TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is created here, before onCreatePreferences, because bindPreferences
        // reads it when it first sets the switches.
        viewModel = new ViewModelProvider(this).get(SettingsWarningViewModel.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.logDebugTagged(TAG, "onRequestPermissionsResult: requestCode = " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array can arrive when the request was interrupted. Nothing is granted or
        // denied in that case, so it is ignored.
        if (grantResults.length <= 0) {
            LogUtil.logWarnTagged(TAG, "grantResults size is zero or lower");
            return;
        }
        HashSet<Integer> showRationalDialogPermissionSet = new HashSet<>();
        // Code 8 is the camera request made by requestFlashPermission. Only the first result is
        // checked. A grant turns the flash switch on directly; a denial shows a rationale dialog
        // that ends in a denied toast.
        if (requestCode == 8) {
            if (FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).isFlashAvailable()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    flashSwitch.setChecked(true);
                    LocationSwitchReporter.reportSwitch("pref_key_warning_flash", true);
                } else {
                    showRationalDialogPermissionSet.add(8);
                    PermissionUtils2.isPermissionDialogShown(getActivity(),
                            showRationalDialogPermissionSet, (dialog, which) ->
                                    onFlashPermissionDenied(dialog, which));
                }
            }
        } else if (requestCode == 6) {
            // When only background location was asked for, the result is evaluated at once without
            // another rationale round.
            if (permissions.length == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(permissions[0])) {
                routePermissionResult(requestCode);
                return;
            }
            // The helper fills two sets for the permissions of code 6: those still to request
            // through the explanatory dialog, and those that need a rationale dialog first. The
            // rationale dialog takes priority; otherwise the remaining permissions are requested
            // again, and with nothing left the result is routed.
            HashSet<String> handledPermissions = new HashSet<>();
            PermissionUtils.collectMissingPermissions(
                    PermissionUtils2.getPermissionIdSet(requestCode),
                    getActivity(), handledPermissions, showRationalDialogPermissionSet);
            if (!showRationalDialogPermissionSet.isEmpty()) {
                PermissionUtils2.isPermissionDialogShown(getActivity(),
                        showRationalDialogPermissionSet, (dialog, which) ->
                                onBackgroundPermissionDenied(requestCode,
                                        handledPermissions, dialog, which));
            } else {
                if (!handledPermissions.isEmpty()) {
                    requestPermissionsFor(requestCode, handledPermissions);
                } else {
                    routePermissionResult(requestCode);
                }
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // Every preference wired to this listener is a switch, so newValue is cast to a Boolean.
        // The intensity menu uses its own listener.
        boolean isSwitchOn = (boolean) newValue;
        LogUtil.logDebugTagged(TAG, "onPreferenceChange,key:" + key + ",isSwitchOn=" + isSwitchOn);

        // Master switch: the same three-way choice as onWarningSwitchClick. The switch is never
        // toggled here; its checked state follows the view model once registration or disabling
        // finishes.
        if ("pref_key_earthquake_warning".equals(key)) {
            if (ClickFilter.INSTANCE.isFastClick()) {
                LogUtil.logDebugTagged(TAG, "NeedFilter click to fast");
                return false;
            }
            if (viewModel.isAutoHandle()) {
                showDisableConfirm(getActivity());
            } else if (!LicensePolicy.INSTANCE.hasEarthquakeWarningStatement()) {
                showStatementDialog();
            } else {
                checkPermissionsThenRegister();
            }
            return false;
        } else if ("pref_key_warning_flash".equals(key)) {
            // Turning flash on can require a camera permission request first. Turning it off
            // updates the view model and the summary right away.
            if (isSwitchOn) {
                requestFlashPermission();
            } else {
                viewModel.setSoundEnabled(false);
                flashSwitch.setSummary(AppStrings.eq_warning_flash_summary);
                LocationSwitchReporter.reportSwitch("pref_key_warning_flash", false);
            }
        } else if ("pref_key_earthquake_weak".equals(key)) {
            viewModel.setFlashEnabled(isSwitchOn);
            LocationSwitchReporter.reportSwitch("pref_key_earthquake_weak", isSwitchOn);
        }
        // Returning false stops the preference from saving or showing the new value itself. The
        // checked states are set only by the observers in onViewCreated or by explicit setChecked
        // calls.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The statement state is read asynchronously. If it comes back not agreed while warnings
        // are on, onStatementStateLoaded opens the statement screen.
        DataAbilityApiHelper.getStatementState(getContext(),
                agree -> onStatementStateLoaded(agree));
        // Summaries are refreshed on resume because permissions may have changed in system
        // settings while the screen was in the background.
        updateFlashSummary();
        updateWarningSummary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each LiveData value is mirrored into its preference. Observers are bound to the view
        // lifecycle so they stop when the view is destroyed.
        viewModel.getSoundEnabled().observe(getViewLifecycleOwner(),
                enabled -> onWarningStateChanged(enabled));
        viewModel.getVibrationEnabled().observe(getViewLifecycleOwner(),
                enabled -> onFlashStateChanged(enabled));
        viewModel.getFlashEnabled().observe(getViewLifecycleOwner(),
                enabled -> onWeakStateChanged(enabled));
        // The intensity preference may be absent from the layout, so its observers are only
        // attached when it was found.
        if (intensityPreference != null) {
            viewModel.getThresholdText().observe(getViewLifecycleOwner(),
                    text -> onIntensityStateChanged(text));
            viewModel.getWarningVisible().observe(getViewLifecycleOwner(),
                    visible -> onIntensityEnabledChanged(visible));
        }
    }

    // ---- Initialization ----

    private void bindPreferences() {
        warningSwitch = findPreference("pref_key_earthquake_warning");
        // The initial checked state comes from the view model; later changes arrive through the
        // LiveData observers.
        warningSwitch.setChecked(viewModel.isAutoHandle());
        warningSwitch.setOnPreferenceChangeListener(this);
        // The click listener handles taps on the switch row itself; the change listener handles
        // the switch widget.
        warningSwitch.setClickListener(this::onWarningSwitchClick);
        warningSwitch.setSummary(buildStatementSpanText());

        flashSwitch = findPreference("pref_key_warning_flash");
        // Without usable flash hardware the flash row is removed from the screen instead of being
        // hidden. flashSwitch keeps its reference, so the later show and hide calls still work on
        // it.
        if (FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).isFlashAvailable()) {
            flashSwitch.setOnPreferenceChangeListener(this);
        } else {
            getPreferenceScreen().removePreference(flashSwitch);
        }

        demoPreference = findPreference("pref_key_earthquake_head_demo");
        demoPreference.setClickListener(this::onDemoClick);

        weakSwitch = findPreference("pref_key_earthquake_weak");
        weakSwitch.setOnPreferenceChangeListener(this);
        weakSwitch.setChecked(viewModel.isWarningEnabled());

        intensityPreference = findPreference("pref_key_intensity_threshold");
        initIntensityMenu(intensityPreference);

        // The dependent rows only make sense while the master warning switch is on.
        if (!warningSwitch.isChecked()) {
            hideSwitches();
        }
    }

    private void initIntensityMenu(COUIMenuPreference pref) {
        if (pref == null) {
            return;
        }
        // The values are what gets stored and compared with the view model's formatted threshold;
        // the entries are the labels the user sees. Both arrays are expected to line up by index.
        String[] values = getResources().getStringArray(AppArrays.intensity_values);
        String[] entries = getResources().getStringArray(AppArrays.intensity_entries);
        pref.setEntries(entries);
        pref.setEntryValues(values);
        pref.setValue(viewModel.getFormattedThreshold());
        // Unlike the switches, this listener returns true, so the menu keeps the chosen value
        // itself.
        pref.setOnPreferenceChangeListener(this::onIntensityChanged);
    }

    // ---- Reactive observers dispatched by LiveData listeners ----

    private void onWarningStateChanged(Boolean enabled) {
        // Besides setting the checked state, this shows or hides the dependent rows, keeping them
        // in step with the master switch.
        warningSwitch.setChecked(enabled);
        if (enabled) {
            showSwitches();
        } else {
            hideSwitches();
        }
    }

    private void onFlashStateChanged(Boolean enabled) {
        flashSwitch.setChecked(enabled);
        // The summary depends on the checked state, so it is refreshed after the state changes.
        updateFlashSummary();
    }

    private void onWeakStateChanged(Boolean enabled) {
        weakSwitch.setChecked(enabled);
    }

    private void onIntensityStateChanged(String text) {
        intensityPreference.setValue(text);
    }

    private void onIntensityEnabledChanged(Boolean enabled) {
        intensityPreference.setEnabled(enabled);
    }

    // ---- Summary updates ----

    private void updateFlashSummary() {
        // A checked switch shows its description only while every camera permission is granted;
        // otherwise it shows the permission tip.
        if (flashSwitch.isChecked()) {
            String summary = getString(AppStrings.eq_warning_flash_description);
            updateSwitchSummary(PermissionUtils2.cameraOnlyPermissions, flashSwitch, summary);
        } else {
            flashSwitch.setSummary(AppStrings.eq_warning_flash_description);
        }
    }

    private void updateWarningSummary() {
        // Same rule for the master switch using the location and background-location set. When
        // unchecked, the statement text is shown without a permission check.
        if (warningSwitch.isChecked()) {
            updateSwitchSummary(PermissionUtils2.locationWithBackgroundPermissions, warningSwitch,
                    buildStatementSpanText());
        } else {
            warningSwitch.setSummary(buildStatementSpanText());
        }
    }

    /**
     * successSummary is shown only when no permission in the array is denied; otherwise the
     * preference shows its permission tip.
     */
    private void updateSwitchSummary(String[] permissions, SOSSwitchPreference preference,
            CharSequence successSummary) {
        if (hasAllPermissions(permissions)) {
            preference.setSummary(successSummary);
        } else {
            preference.showPermissionTip();
        }
    }

    // ---- UI visibility ----

    private void hideSwitches() {
        // flashSwitch is still touched when it was removed from the screen; it only has no visible
        // effect then.
        flashSwitch.setVisible(false);
        weakSwitch.setVisible(false);
        if (intensityPreference != null) {
            intensityPreference.setVisible(false);
        }
    }

    private void showSwitches() {
        flashSwitch.setVisible(true);
        weakSwitch.setVisible(true);
        if (intensityPreference != null) {
            intensityPreference.setVisible(true);
        }
    }

    // ---- Permission ----

    private void requestFlashPermission() {
        // Only permissions still denied are requested, with request code 8. If none are denied,
        // flash is enabled at once and the change is reported.
        List<String> deniedPermissions = PermissionUtils2.getDeniedPermissions(getContext(),
                PermissionUtils2.cameraPermissions);
        if (deniedPermissions.size() > 0) {
            List<String> permissions = deniedPermissions;
            String[] array = PermissionUtils2.toStringArray(permissions);
            ActivityCompat.requestPermissions(getActivity(), array, 8);
        } else {
            viewModel.setSoundEnabled(true);
            LocationSwitchReporter.reportSwitch("pref_key_warning_flash", true);
        }
    }

    /**
     * An unchecked switch never needs permissions, so it counts as granted.
     */
    public boolean isWarningPermissionGranted() {
        return !warningSwitch.isChecked()
                || hasAllPermissions(PermissionUtils2.locationWithBackgroundPermissions);
    }

    public boolean isFlashPermissionGranted() {
        return !flashSwitch.isChecked()
                || hasAllPermissions(PermissionUtils2.cameraOnlyPermissions);
    }

    /**
     * Collects codes for the permission groups that are still denied: 10 for location, 15 for
     * background location and 8 for camera. Flash is only checked when warnings are on, so with
     * warnings off the set is always empty.
     */
    public HashSet<Integer> getRequiredPermissionCodes() {
        HashSet<Integer> requiredCodes = new HashSet<>();
        if (warningSwitch.isChecked()) {
            List<String> deniedLocation = PermissionUtils2.getDeniedPermissions(getActivity(),
                    PermissionUtils2.locationPermissions);
            if (deniedLocation != null && deniedLocation.size() != 0) {
                requiredCodes.add(10);
            }
            List<String> deniedBackground = PermissionUtils2.getDeniedPermissions(getActivity(), PermissionUtils2.backgroundLocationPermissions);
            if (deniedBackground != null && deniedBackground.size() != 0) {
                requiredCodes.add(15);
            }
            if (flashSwitch.isChecked()) {
                List<String> deniedCamera = PermissionUtils2.getDeniedPermissions(getActivity(), PermissionUtils2.cameraPermissions);
                if (deniedCamera != null && deniedCamera.size() != 0) {
                    requiredCodes.add(8);
                }
            }
        }
        return requiredCodes;
    }

    public List<String> getPermissionsForCode(int requestId) {
        ArrayList<String> permissionNames = new ArrayList<>();
        // Only code 6 has a description (the location label). Any other code gives an empty list.
        if (requestId == 6) {
            permissionNames.add(getString(AppStrings.permission_location));
        }
        return permissionNames;
    }

    /**
     * True when none of the given permissions is denied for the host activity.
     */
    private boolean hasAllPermissions(String[] permissions) {
        return PermissionUtils2.getDeniedPermissions(getActivity(), permissions).size() == 0;
    }

    // ---- Error / retry handling ----

    private void showDisableConfirm(Context context) {
        // The neutral button turns warnings off; Cancel has no listener and only closes the
        // dialog.
        new CustomAlertDialogBuilder(context, DialogThemes.confirm_dialog)
                .setTitle(AppStrings.eq_warning_disable_message)
                .setMessage(AppStrings.eq_warning_disable_description)
                .setNeutralButton(AppStrings.sos_disclaimer_disable, (dialog, which) ->
                        onDisableClicked(dialog, which))
                .setNegativeButton(AppStrings.cancel, null)
                .show();
    }

    /**
     * Keeps the post-registration UI and retry state in sync.
     */
    private void onRegisterFinished(AlertDialog dialog, boolean success) {
        // This also clears progressDialog, so the next startRegister builds a new dialog.
        dismissDialog(dialog);
        if (success) {
            showSwitches();
            // Success shows the dependent rows and caches a location. Failure only sets the view
            // model state and shows a toast.
            viewModel.setVibrationEnabled(true);
            LocationSwitchReporter.reportSwitch("pref_key_earthquake_warning", true);
            LocationGetter.requestLocationToCache();
        } else {
            viewModel.setVibrationEnabled(false);
            Context context = EarthquakeInit.getApplicationContext();
            Toast.makeText(context, context.getString(AppStrings.eq_register_fail), Toast.LENGTH_SHORT).show();
        }
        // Both outcomes drop the push listener and forget the runnable, ending this registration
        // round.
        PushAppAdapter.getInstance().removeRegister(TAG);
        retryRunnable = null;
    }

    private boolean onIntensityChanged(Preference preference, Object newValue) {
        // The selected entry value is passed to the view model as a string.
        viewModel.setThreshold(newValue.toString());
        return true;
    }

    private void onFlashPermissionDenied(DialogInterface dialog, int which) {
        PermissionUtils2.showPermissionDeniedToast(getActivity());
    }

    private void onBackgroundPermissionDenied(int requestId, HashSet<String> missingPermissions,
            DialogInterface dialog, int which) {
        // Runs when the background-location rationale dialog is answered, and checks the
        // still-missing permissions again.
        handleMissingPermissions(requestId, missingPermissions);
    }

    private void onDisableClicked(DialogInterface dialog, int which) {
        disableEarthquakeWarning();
    }

    private void onWarningSwitchClick(View v) {
        TextView tv = (TextView) v;
        // A selection means a clickable span inside the text handled the tap
        if (tv.getSelectionStart() != -1 || tv.getSelectionEnd() != -1) {
            return;
        }
        if (ClickFilter.INSTANCE.isFastClick()) {
            LogUtil.logDebugTagged(TAG, "NeedFilter click to fast");
            return;
        }
        if (viewModel.isAutoHandle()) {
            showDisableConfirm(getActivity());
        } else if (!LicensePolicy.INSTANCE.hasEarthquakeWarningStatement()) {
            showStatementDialog();
        } else {
            checkPermissionsThenRegister();
        }
    }

    private void onDemoClick(View v) {
        // Opens the warning demo screen.
        IntentUtil.startActivity(getActivity(), EarthquakeWarningDemoActivity.class);
    }

    private void onRegisterDelayed(boolean success) {
        // Always closes the current progressDialog field, whichever dialog started the round.
        onRegisterFinished(progressDialog, success);
    }

    private void startRegister() {
        String dialogTitle = getString(AppStrings.eq_register_update);
        // The start time anchors both the retry delay and the minimum dialog display time.
        registerStartTime = System.currentTimeMillis();
        // The dialog is built once and then reused. It cannot be cancelled by back or outside
        // taps, so it only closes when registration finishes or the fragment is destroyed.
        if (progressDialog == null) {
            progressDialog = new CustomAlertDialogBuilder(getActivity(), DialogThemes.loading_dialog).setCancelable(false)
                    .show();
            progressDialog.setCanceledOnTouchOutside(false);
            DialogAnimationUtils.attachTitleAnimation(progressDialog, dialogTitle);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
            DialogAnimationUtils.attachTitleAnimation(progressDialog, dialogTitle);
        }
        // The listener is registered under TAG before the open call, so an immediate callback is
        // not missed.
        PushAppAdapter.getInstance().setRegisterListener(TAG,
                (success, code, msg) -> onRegisterCallback(success, code, msg));
        retryCount = 0;
        EQWarningUtils.openEarthquakeWarning(PushAppAdapter.getInstance());
    }

    private void onRegisterCallback(boolean success, int code, String msg) {
        // Code -9999 is treated as a timeout. It changes both the report label and the retry
        // delay.
        boolean isTimeOut = code == -9999;
        LogUtil.logDebugTagged(TAG,
                "register callback:" + success + ", code:" + code + ", retryTimes:" + retryCount + ", isTimeOut:"
                        + isTimeOut);
        // A success, or a failure after the one allowed retry, is final. Any other failure
        // schedules a retry.
        if (success || retryCount >= REGISTER_RETRY_TIMES) {
            onRegisterResult(success, isTimeOut, msg);
        } else {
            scheduleRetry(isTimeOut);
        }
    }

    private void onRegisterResult(boolean success, boolean isTimeOut, String msg) {
        long elapsed = System.currentTimeMillis() - registerStartTime;
        String formattedTime = Utils.INSTANCE.formateMeihuan((float) (elapsed / 1000), 0);
        LogUtil.logDebugTagged(TAG,
                "onRegisterResult:" + success + ", isTimeOut:" + isTimeOut + ", registerTime:" + formattedTime);
        // The result is held until the dialog has shown for at least 1 s on success or 20 s on
        // failure. For example, success after 300 ms waits 700 ms more, and failure at 5000 ms
        // waits 15000 ms more.
        long delayMs = Math.max((success ? 1000 : 20000) - elapsed, 0);
        // Removes any earlier pending runnable before the field is replaced, so only one delayed
        // finish can be pending.
        cancelDelayedRegister();
        retryRunnable = () -> onRegisterDelayed(success);
        MainHandler.getMainHandler().postDelayed(retryRunnable, delayMs);
        reportRegisterResult(success, isTimeOut, formattedTime);
    }

    private void retryRegister() {
        retryCount++;
        LogUtil.logDebugTagged(TAG, "retry register:" + retryCount);
        // A retry registers the push message again instead of going through the full open call.
        EQWarningUtils.registerPushMessage(PushAppAdapter.getInstance());
    }

    private void reportRegisterResult(boolean success, boolean isTimeOut, String registerTime) {
        // A timeout is reported as "fail_timeout" whatever the success flag; other results are
        // reported as "success" or "fail".
        if (isTimeOut) {
            RegisterReport.reportRegisterTime(registerTime, "fail_timeout");
        } else {
            RegisterReport.reportRegisterTime(registerTime, success ? "success" : "fail");
        }
    }

    private void scheduleRetry(boolean isTimeOut) {
        retryRunnable = () -> retryRegister();
        // A timeout retries at once. Other failures wait until 10 s after the start: a failure at
        // 4000 ms waits 6000 ms, and one after 12000 ms gets max(-2000, 0) = 0.
        long delay = isTimeOut ? 0
                : Math.max(REGISTER_RETRY_MIN_DURATION - (System.currentTimeMillis() - registerStartTime), 0);
        MainHandler.getMainHandler().postDelayed(retryRunnable, delay);
    }

    // ---- Statement ----

    private void onStatementStateLoaded(boolean agree) {
        // The log prints the previous stored value next to the newly loaded one, before the field
        // is overwritten.
        LogUtil.logDebugTagged(TAG, "onResume,getStatementState.mStatementStateAgree:"
                + statementAgreed + ",getState:" + agree);
        statementAgreed = agree;
        // Warnings left on without an agreed statement send the user back to the statement screen.
        if (!agree && viewModel.isAutoHandle()) {
            showStatementActivity();
        }
    }

    private void showStatementActivity() {
        FragmentActivity activity = getActivity();
        // Asynchronous callbacks can arrive after the fragment is detached, so a missing activity
        // skips the launch.
        if (activity == null) {
            return;
        }
        DataAbilityApiHelper.authorizeStatementStateForCompatible(activity,
                START_STATEMENT_ACTIVITY);
    }

    private void checkPermissionsThenRegister() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A missing agreement opens the statement screen, but the permission check below still
        // runs in the same call.
        if (!statementAgreed) {
            showStatementActivity();
        }
        Set<String> locationPermissions = new HashSet<>();
        Set<String> missingPermissions = new HashSet<>();
        // Sorts the code-6 group into two sets. Permissions in missingPermissions go straight to
        // the system request, whose answer comes back in onRequestPermissionsResult. Permissions
        // in locationPermissions are first explained in a dialog. With both sets empty,
        // registration starts at once.
        PermissionUtils.collectMissingPermissionsForGroup(
                6, activity,
                locationPermissions, null, missingPermissions);
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    PermissionUtils2.toStringArray(missingPermissions),
                    6);
        } else if (!locationPermissions.isEmpty()) {
            requestPermissionsFor(6,
                    locationPermissions);
        } else {
            startRegister();
        }
    }

    private void requestPermissionsFor(int requestId, Set<String> permissions) {
        // The dialog shows the descriptions for the request code, requests the given permissions,
        // and routes the result when clicked.
        List<String> permissionDescriptions = getPermissionsForCode(requestId);
        PermissionUtils2.showLocationDialogWithRequest(getActivity(),
                permissionDescriptions, permissions, requestId, (dialog, which) ->
                        onPermissionDialogClicked(requestId, dialog, which));
    }

    private void disableEarthquakeWarning() {
        // The switch is unchecked before the summary update, so the summary takes the unchecked
        // branch and shows no permission tip.
        warningSwitch.setChecked(false);
        viewModel.setVibrationEnabled(false);
        updateWarningSummary();
        hideSwitches();
        EQWarningUtils.closeEarthquakeWarning();
        LocationSwitchReporter.reportSwitch("pref_key_earthquake_warning", false);
    }

    private void showStatementDialog() {
        // Agreeing saves the state, records the default agreement and continues straight into the
        // permission check and registration.
        DialogInterface.OnClickListener agreeClickListener = (dialog, which) -> {
            StatementStateHelper.setStatementState(getContext(), true);
            LicensePolicy.INSTANCE.agreeEarthquakeWarningDefault();
            checkPermissionsThenRegister();
            dialog.dismiss();
        };
        // Disagreeing saves the refusal and reports the switch as off. Nothing else changes.
        DialogInterface.OnClickListener disagreeClickListener = (dialog, which) -> {
            StatementStateHelper.setStatementState(getContext(), false);
            LocationSwitchReporter.reportSwitch("pref_key_earthquake_warning", false);
            dialog.dismiss();
        };
        String statementTitle = getString(PrefStringRes.alerter_function_statement_title);
        String policy1 = getString(PrefStringRes.eq_statement_content_p1_policy1_sos);
        String policy2 = getString(PrefStringRes.eq_statement_disclaimer_policy2);
        String policy3 = getString(PrefStringRes.eq_policy_3_info_sharing);
        String syncTitle = getString(AppStrings.eq_synchronous_production);
        // The app name and, below, the main title are read from the scene service package, with
        // local strings as fallback.
        String appName = getSceneServiceString("app_name", getString(AppStrings.eq_category_name));
        String titleMessage;
        SpannableString messageSpan;
        // With the data service enabled, the text includes the scene service main title as a
        // fourth link. Otherwise a three-policy text without that title is used.
        if (EQWarningUtils.isDataServiceEnable(getContext())) {
            titleMessage = getString(AppStrings.eq_statement_title_message, new Object[]{appName, syncTitle});
            String mainTitle = getSceneServiceString("statement_main_title", getString(PrefStringRes.eq_base_statement_title));
            String policyContent = getString(AppStrings.eq_statement_content_p1_policy, new Object[]{policy1, policy2, mainTitle, policy3});
            messageSpan = StatementSpans.createClickableText(getActivity(), policyContent, buildStatementLinks(policy1, policy2, mainTitle, policy3));
        } else {
            titleMessage = getString(AppStrings.eq_statement_title_message_no_policy2, new Object[]{syncTitle});
            String policyContent = getString(AppStrings.eq_statement_content_p1_policy_without_policy2, new Object[]{policy1, policy2, policy3});
            messageSpan = StatementSpans.createClickableText(getActivity(), policyContent, buildStatementLinksNoPolicy(policy1, policy2, policy3));
        }
        // The title line comes first, followed by a newline and the clickable policy text.
        SpannableStringBuilder message = new SpannableStringBuilder(titleMessage);
        message.append("\n").append(messageSpan);
        StatementDialogFactory statementDialogFactory = new StatementDialogFactory();
        statementDialogFactory.showTitledDialog(getContext(), statementTitle, message, disagreeClickListener, agreeClickListener);
    }

    private HashSet<Pair<String, Function0<Unit>>> buildStatementLinks(String policy1, String policy2, String mainTitle, String policy3) {
        HashSet<Pair<String, Function0<Unit>>> links = new HashSet<>();
        links.add(new Pair<>(policy1, () -> openDisclaimer()));
        links.add(new Pair<>((policy2), () -> openPersonalPolicy()));
        // An empty or null title gets no link. This is how the variant without the data service
        // ends up with three links.
        if (!TextUtils.isEmpty(mainTitle)) {
            links.add(new Pair<>(mainTitle, () -> openDataPolicy()));
        }
        links.add(new Pair<>(policy3, () -> openThirdPartyInfo()));
        return links;
    }

    private HashSet<Pair<String, Function0<Unit>>> buildStatementLinksNoPolicy(String policy1, String policy2, String policy3) {
        // Passes a null title, so the data-policy link is left out.
        return buildStatementLinks(policy1, policy2, null, policy3);
    }

    private CharSequence buildStatementSpanText() {
        String applicationLink = getString(AppStrings.earthquake_application_area);
        // The link text is placed into the summary template, then looked up again to find where
        // the span goes.
        String summary = getString(AppStrings.eq_warning_summary_desc, applicationLink);
        SpannableStringBuilder result = new SpannableStringBuilder(summary);
        COUIClickableSpan span = new COUIClickableSpan(getContext());
        span.setStatusBarClickListener(() -> openApplicationArea());
        int start = summary.indexOf(applicationLink);
        // If the translated summary does not contain the link text, no span is added and the
        // summary stays plain text.
        if (start >= 0) {
            result.setSpan(span, start, start + applicationLink.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    private Unit openDisclaimer() {
        // putDisclaimerExtra sets the key_page extra that selects the disclaimer page.
        IntentUtil.startActivityAndFinish(requireActivity(),
                SOSHelperShowInfoActivity.class, NaturalDisastersSettingsFragment::putDisclaimerExtra);
        LogUtil.logDebugTagged(TAG, "intent to eqDisclaimer.");
        // Null satisfies the Unit return type that the Function0 link callback expects.
        return null;
    }

    private Unit openPersonalPolicy() {
        IntentUtil.startActivityAndFinish(requireActivity(),
                NatureDisasterStatementActivity.class, NaturalDisastersSettingsFragment::putPolicyExtra);
        LogUtil.logDebugTagged(TAG, "intent to eqPersonalPolicyClick.");
        return null;
    }

    private Unit openDataPolicy() {
        // requireActivity would throw without an activity, so the jump is skipped when the
        // fragment is detached.
        if (getActivity() != null) {
            LogUtil.logDebugTagged(TAG, "jump to sceneservice statement activity.");
            SettingAbilityApi.INSTANCE.startStatementActivity(requireActivity());
            FlexibleWindowUtils.overrideOpenAnimation(requireActivity());
        }
        LogUtil.logDebugTagged(TAG, "intent to dataPolicyClick.");
        return null;
    }

    private Unit openThirdPartyInfo() {
        // Passes the current activity to the lifecycle listener's onActivityCreated.
        ActivityLifecycleListener.Companion.getInstance().onActivityCreated(requireActivity());
        LogUtil.logDebugTagged(TAG, "intent to thirdInfoClick.");
        return null;
    }

    private void openApplicationArea() {
        openInfoPage("page_application_area");
    }

    /**
     * Used as a method reference to fill the launch intent; the page key must match what the info
     * activity reads.
     */
    private static Unit putDisclaimerExtra(Intent intent) {
        intent.putExtra("key_page", "page_earthquake_disclaimer");
        return null;
    }

    private static Unit putPolicyExtra(Intent intent) {
        intent.putExtra("key_page", "page_sos_policy");
        return null;
    }

    private void openInfoPage(String page) {
        Context context = getContext();
        // A null context means the fragment is detached, so nothing is launched.
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, SOSHelperShowInfoActivity.class);
            intent.putExtra("key_page", page);
            SOSCommonUtil.startActivitySafely(context, intent);
        }
    }

    // Reads a string from the scene service package, falling back to the local text when unavailable
    private String getSceneServiceString(String name, String fallback) {
        // Any failure lands in the catch: a missing package, a name that resolves to no identifier
        // so getString throws, or a null context. All of these leave value empty, which selects
        // the fallback.
        String value = "";
        try {
            PackageManager packageManager = getContext().getApplicationContext()
                    .getPackageManager();
            Resources resources = packageManager
                    .getResourcesForApplication("com.coloros.sceneservice");
            value = resources.getString(
                    resources.getIdentifier(name, "string", "com.coloros.sceneservice"));
            LogUtil.logDebugTagged(TAG, "resourcesString = " + value);
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "loadSceneServiceString exception: " + e);
        }
        return !TextUtils.isEmpty(value) ? value : fallback;
    }

    private void routePermissionResult(int requestId) {
        // Only request code 6 has an outcome: registration when nothing is denied, otherwise a
        // denied toast. Any other code does nothing.
        String[] permissions = PermissionUtils2.getPermissionsForId(requestId);
        int deniedCount = PermissionUtils2.getDeniedPermissions(getActivity(),
                permissions).size();
        if (requestId == 6) {
            if (deniedCount == 0) {
                startRegister();
            } else {
                PermissionUtils2.showPermissionDeniedToast(getActivity());
            }
        }
    }

    private void onPermissionDialogClicked(int requestId, DialogInterface dialog, int which) {
        routePermissionResult(requestId);
    }

    /**
     * progressDialog is cleared whenever a non-null dialog is passed, even one that is no longer
     * showing.
     */
    private void dismissDialog(AlertDialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private void cancelDelayedRegister() {
        // The reference is kept after removal. onRegisterFinished and onRegisterResult are what
        // replace or clear it.
        if (retryRunnable != null) {
            MainHandler.getMainHandler().removeCallbacks(retryRunnable);
        }
    }

    public void handleMissingPermissions(int requestId, Set<String> missingPermissions) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String[] missingArray = missingPermissions.toArray(new String[0]);
        List<String> deniedPermissions = PermissionUtils2.getDeniedPermissions(activity, missingArray);
        // The explanatory request dialog is shown again only while some permission is still denied
        // and coarse location is already granted. Otherwise the result is routed, which either
        // registers or shows the denied toast.
        if (!deniedPermissions.isEmpty() && PermissionUtils2.isCoarseLocationGranted(activity)) {
            requestPermissionsFor(requestId, missingPermissions);
        } else {
            routePermissionResult(requestId);
        }
    }
}
