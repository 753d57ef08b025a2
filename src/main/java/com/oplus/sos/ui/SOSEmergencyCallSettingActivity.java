/*
 * Hosts the emergency-call settings fragment and connects it to the shared permission flow. The
 * permission handler asks the fragment which permissions and request codes are involved, and shows
 * a settings-failed toast when the fragment reports its permissions are not in place. On creation
 * the activity reports which guide notification opened the page, cancels that notification and
 * honours a not-remind flag. After the scroll view is bound it shows the license statement dialog
 * and then decides whether the compulsory agreement is needed.
 */
package com.oplus.sos.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.PrefsHelper;
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil;

import sos.notification.LowBatteryNotifier;
import sos.notification.SosNotificationHelper;
import sos.statistics.SosStatistics;

import satellite.IdRes;
import satellite.LayoutRes;
import satellite.StringRes;

import viewmodel.WarningToneViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SOSEmergencyCallSettingActivity extends BaseActivity {
    private SOSEmergencyCallSettingFragment fragment;
    private WarningToneViewModel viewModel;
    /**
     * Returned by getPermissionDialogListener: shows the toast, then rechecks the fragment's
     * permission status when a fragment was found.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils2.showSettingsFailedToast(SOSEmergencyCallSettingActivity.this);
            if (fragment != null) {
                fragment.checkPreferencePermissionStatus();
            }
        }
    };
    /**
     * The denial and finished callbacks use the fragment directly and rely on onCreate having
     * found it. The other two fall back to empty collections.
     */
    private PermissionHandler permissionCallback = new PermissionHandler() {
        @Override
        public void onPermissionDenied() {
            if (!fragment.checkPreferencePermissionStatus()) {
                PermissionUtils2.showSettingsFailedToast(SOSEmergencyCallSettingActivity.this);
            }
        }

        @Override
        public List<String> getPendingPermissions() {
            List<String> list = new ArrayList<>();
            if (fragment != null) {
                list = fragment.getCheckedSummaries();
            }
            return list;
        }

        @Override
        public HashSet<Integer> getPendingRequestCodes() {
            Log.d("SOSEmergencyCallSettingActivity", "checkInvolvedPermissions");
            if (fragment != null) {
                return fragment.getGrantedPermissionIds();
            }
            return new HashSet<>();
        }

        @Override
        public DialogInterface.OnClickListener getPermissionDialogListener() {
            return SOSEmergencyCallSettingActivity.this.confirmListener;
        }

        @Override
        public void onPermissionRequestFinished() {
            if (!fragment.checkPreferencePermissionStatus()) {
                PermissionUtils2.showSettingsFailedToast(SOSEmergencyCallSettingActivity.this);
            }
        }
    };

    private void checkLicenseStatement() {
        // Worked cases: flag set shows the agreement, removes the extra and cancels the update
        // notification. Flag clear with the panel already shown does nothing. Flag clear with the
        // panel not yet shown shows the agreement only.
        boolean z = isStatementRequested();
        if (z || !SOSLicenseBottomPanelUtil.panelShown) {
            SOSLicenseBottomPanelUtil.showCompulsoryAgreement(this);
            // Removing the extra keeps a later call on the same intent from forcing the agreement
            // again.
            getIntent().removeExtra("checkAlarmAssistanceStatement");
        }
        if (z) {
            SosNotificationHelper.cancelAlarmAssistanceUpdateNotification();
        }
    }

    private void initViewModel() {
        this.viewModel = new ViewModelProvider(this).get(WarningToneViewModel.class);
    }

    private boolean isStatementRequested() {
        return getIntent().getBooleanExtra("checkAlarmAssistanceStatement", false);
    }

    @Override
    protected PermissionHandler createPermissionHandler() {
        Log.d("SOSEmergencyCallSettingActivity", "initialPermissionRequestCallback");
        return this.permissionCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must host the fragment under this id, since the next line uses it directly.
        this.fragment = (SOSEmergencyCallSettingFragment) getSupportFragmentManager().findFragmentById(IdRes.emergencyCallSettingFragment);
        this.fragment.getListView().setNestedScrollingEnabled(true);
        initViewModel();
        setupActionBarTitle();
        reportEntryClick();
        handleAlarmGuideIntent();
        handleNotRemindFlag();
    }

    private void reportEntryClick() {
        String str;
        String action = getIntent().getAction();
        // Only the two guide-notification actions produce a label; any other action leaves it
        // empty and no event is tracked.
        if ("oppo.intent.action.alarm_assistance_guide_notification_set_now".equals(action)) {
            str = "Setting";
        } else if ("oppo.intent.action.alarm_assistance_guide_notification_click_self".equals(action)) {
            str = "Itself";
        } else {
            str = "";
        }
        if (!TextUtils.isEmpty(str)) {
            SosStatistics.trackEventWithIds(this, "04", "2107", "click_item", str);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 0, 13 and 19 stop at the base class; any other code reaches the fragment when one
        // exists.
        if (requestCode != 0 && requestCode != 13 && requestCode != 19 && this.fragment != null) {
            this.fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setupActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(StringRes.emergencyCallSettingTitle));
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(LayoutRes.activityEmergencyCallSetting);
    }

    private void handleAlarmGuideIntent() {
        // Opening from the set-now action removes the guide notification that launched the page.
        if ("oppo.intent.action.alarm_assistance_guide_notification_set_now".equals(getIntent().getAction())) {
            SosNotificationHelper.cancelAlarmAssistanceGuideNotification(this);
        }
    }

    @Override
    protected void bindScrollView() {
        // The app bar tracks the fragment's list only when the app bar, the fragment and its list
        // are all present.
        if (!(this.appBarLayout == null || this.fragment == null)) {
            RecyclerView listView = this.fragment.getListView();
            if (listView != null) {
                this.appBarLayout.bindRecyclerView(listView);
            }
        }
        // checkLicenseStatement is passed as the callback of the statement dialog helper.
        SOSLicenseBottomPanelUtil.showStatementDialog(this, new Runnable() {
            public void run() {
                SOSEmergencyCallSettingActivity.this.checkLicenseStatement();
            }
        });
    }

    private void handleNotRemindFlag() {
        // A true not_remind extra is saved to preferences and cancels the low-battery guide
        // notification.
        if (IntentUtil.getBooleanExtraSafely(getIntent(), "not_remind", false)) {
            PrefsHelper.putBoolean("not_remind", true);
            LowBatteryNotifier.cancelLowBatteryGuideNotification(this);
        }
    }
}
