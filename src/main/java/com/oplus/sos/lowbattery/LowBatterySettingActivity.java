/*
 * Hosts the low-battery alert settings screen and wires the base activity's permission flow to the
 * settings fragment declared in its layout. onCreate looks that fragment up by id and stores it.
 * The permission handler, the dialog buttons and the list binding in bindScrollView all reach the
 * fragment through that stored reference. Leaving the screen by the back key or the toolbar home
 * button is intercepted. When no contact is saved and the master switch is on, a dialog offers to
 * add a contact or turn the alert off instead. A "not_remind" extra on the launch intent is saved
 * to preferences, and the guide notification is cancelled.
 */
package com.oplus.sos.lowbattery;

import com.oplus.sos.ui.BaseActivity;
import com.oplus.sos.utils.CustomAlertDialogBuilder;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.PrefsHelper;
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil;

import satellite.DimenRes;
import satellite.IdRes;
import satellite.LayoutRes;
import satellite.StringRes;

import sos.notification.LowBatteryNotifier;

import dialogtheme.DialogThemes;

public class LowBatterySettingActivity extends BaseActivity {
    /**
     * Set once in onCreate from the fragment manager and null before that. onPermissionDenied,
     * onPermissionRequestFinished and the dialog listeners call through it without a null check,
     * so they rely on the lookup having succeeded.
     */
    private LowBatterySettingFragment settingsFragment;

    /**
     * Returned to the base activity by createPermissionHandler. Each callback asks the fragment
     * which permissions are still missing for the switches that are checked.
     */
    private final PermissionHandler permissionCallback = new PermissionHandler() {
        @Override
        public void onPermissionDenied() {
            // isAllPermissionGranted is true only when no checked switch has a denied permission.
            // So the toast appears only if something the user turned on still lacks a permission.
            if (!getFragment().isAllPermissionGranted()) {
                // 权限未全部授权时给出提示
                PermissionUtils2.showSettingsFailedToast(LowBatterySettingActivity.this);
            }
        }

        @Override
        public java.util.List<String> getPendingPermissions() {
            // When the fragment is missing, an empty list is returned instead of throwing.
            return getFragment() != null ? getFragment().getPermissionList() : new java.util.ArrayList<>();
        }

        @Override
        public java.util.HashSet<Integer> getPendingRequestCodes() {
            LogUtil.logDebugTagged("LowBatterySettingActivity", "checkInvolvedPermissions");
            // These are numeric ids of the denied permissions for checked switches. An empty set
            // means nothing is pending.
            return getFragment() != null ? getFragment().getCheckedPermissionIds() : new java.util.HashSet<>();
        }

        @Override
        public android.content.DialogInterface.OnClickListener getPermissionDialogListener() {
            // The permission dialog's negative button ends in the same failure toast as a denied
            // request.
            return mDialogNegativeListener;
        }

        @Override
        public void onPermissionRequestFinished() {
            LogUtil.logDebugTagged("LowBatterySettingActivity", "onRequestPermissionsFinished");
            if (!getFragment().isAllPermissionGranted()) {
                // 权限未全部授权时给出提示
                PermissionUtils2.showSettingsFailedToast(LowBatterySettingActivity.this);
            }
        }
    };

    @Override
    protected PermissionHandler createPermissionHandler() {
        LogUtil.logDebugTagged("LowBatterySettingActivity", "initialPermissionRequestCallback");
        return permissionCallback;
    }

    /**
     * Declared after permissionCallback but only read when getPermissionDialogListener runs, so it
     * is already assigned by then.
     */
    private final android.content.DialogInterface.OnClickListener mDialogNegativeListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            LogUtil.logDebugTagged("LowBatterySettingActivity", "mDialogNegativeListener");
            PermissionUtils2.showSettingsFailedToast(LowBatterySettingActivity.this);
            getFragment().isAllPermissionGranted();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        android.util.Log.d("LowBatterySettingActivity", "onRequestPermissionsResult: ");
    }

    /**
     * Runs on every onCreate, so relaunching with not_remind=true writes the preference again and
     * cancels the notification again. A missing or false extra changes nothing.
     */
    private void handleNotRemindIntent() {
        // 检查 intent 参数
        if (IntentUtil.getBooleanExtraSafely(getIntent(), "not_remind", false)) {
            // 设置不再提醒
            PrefsHelper.putBoolean("not_remind", true);
            LowBatteryNotifier.cancelLowBatteryGuideNotification(this);
        }
    }

    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(StringRes.sos_low_battery));
        }
    }

    /**
     * "Add contact" goes through the fragment's contact-list click path, which requests
     * permissions before opening the add-contact flow.
     */
    private void onPositiveClick(android.content.DialogInterface dialog, int which) {
        settingsFragment.onContactsClick();
    }

    /**
     * "Ignore" turns the master switch off through the view model rather than closing the screen.
     */
    private void onNegativeClick(android.content.DialogInterface dialog, int which) {
        settingsFragment.disableSettingsKey();
    }

    private void showExitDialog() {
        // Inflated with a null root because the view becomes the dialog's custom title and has no
        // parent yet.
        android.view.View view = android.view.LayoutInflater.from(this).inflate(LayoutRes.lowbattery_setting_exit_dialog, null);
        LowBatterySettingActivity activity = this;
        new CustomAlertDialogBuilder(this, DialogThemes.custom_alert_dialog)
                .setCustomTitle(view)
                .setPositiveButton(StringRes.low_battery_setting_exit_dialog_add_contact, (dialog, which) -> activity.onPositiveClick(dialog, which))
                .setNegativeButton(StringRes.low_battery_setting_exit_dialog_ignore_low_battery, (dialog, which) -> activity.onNegativeClick(dialog, which))
                .show();
    }

    private LowBatterySettingFragment getFragment() {
        return settingsFragment;
    }

    @Override
    public void onBackPressed() {
        // With 0 contacts and the switch on, the dialog is shown and the activity stays open. With
        // at least one contact, or with the switch off, normal back handling finishes the screen.
        if (LowBatteryUtils.getContacts(this).size() == 0 && LowBatteryUtils.isLowBatterySettingsSwitchOn(this)) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This works only if the layout already holds a fragment with this id. Otherwise the cast
        // yields null and the later fragment calls fail.
        settingsFragment = (LowBatterySettingFragment)
                getSupportFragmentManager().findFragmentById(IdRes.preference_setting_key);
        setupActionBar();
        handleNotRemindIntent();
    }

    @Override
    protected void setContentLayout() {
        setContentView(LayoutRes.activity_low_battery_setting);
    }

    /**
     * Ties the collapsing app bar to the fragment's list, then shows the license statement and
     * pushes the list content down.
     */
    @Override
    protected void bindScrollView() {
        // 设置滑动视图
        if (appBarLayout != null && settingsFragment != null) {
            androidx.recyclerview.widget.RecyclerView listView = settingsFragment.getListView();
            if (listView != null) {
                appBarLayout.bindRecyclerView(listView);
            }
        }
        SOSLicenseBottomPanelUtil.showLicenseStatement(this);
        if (settingsFragment != null) {
            android.view.View listView = settingsFragment.getListView();
            if (listView != null) {
                // setPadding replaces all four sides, so left, right and bottom padding become 0
                // and only the top gets the dimension.
                listView.setPadding(0, getResources().getDimensionPixelOffset(DimenRes.lowbattery_setting_padding_top), 0, 0);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button is routed through onBackPressed so the no-contact exit check
        // applies there too.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
