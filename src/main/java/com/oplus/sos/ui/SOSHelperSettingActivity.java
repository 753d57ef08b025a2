/*
 * Main SOS helper settings screen. It preloads the homepage and attaches the settings fragment
 * once. On every resume it refreshes the fragment, shows the license statement, records an entry
 * event and starts a background update check if agreement was given. Once the license is accepted
 * it also asks for the call-phone permission after a delay if that permission is still missing. A
 * denied request leads either to a non-cancelable permission dialog or to a settings-failed toast,
 * depending on whether Android still allows a rationale. The toolbar back icon is hidden while the
 * activity is embedded and is re-evaluated on configuration changes.
 */
package com.oplus.sos.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.os.HandlerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.window.embedding.ActivityEmbeddingController;

import app.preload.HomepagePreloader;

import com.oplus.sos.utils.BackgroundTaskUtils;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.OsVersionUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil;
import com.oplus.sos.utils.ThreadExceptionHandler;

import icons.NavIcons;

import satellite.BuildFlags;
import satellite.IdRes;
import satellite.LayoutRes;
import satellite.StringRes;

import sos.statistics.SosStatistics;

import theme.DialogThemes;
import theme.ThemeColors;

import update.UpdateChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SOSHelperSettingActivity extends BaseActivity {
    private static final String TAG = "SOSHelperSettingActivity";
    private SOSHelperSettingFragment fragment;
    /**
     * Registered in a field initializer because the result API requires registration before the
     * activity starts; each result goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
    /**
     * Despite its name, this listener is what getPermissionDialogListener hands out.
     */
    private DialogInterface.OnClickListener negativeListener = (dialog, which) -> onPermissionDialogConfirm(dialog, which);
    /**
     * The denial and finished callbacks check the required permissions again and show the toast
     * only if at least one is still denied. No request codes are pending for this screen.
     */
    private PermissionHandler permissionCallback = new PermissionHandler() {
        @Override
        public List<String> getPendingPermissions() {
            List<String> permissions = new ArrayList<>();
            permissions.add(SOSHelperSettingActivity.this.getString(StringRes.requiredPermissionName));
            return permissions;
        }

        @Override
        public void onPermissionRequestFinished() {
            List<String> remaining = PermissionUtils2.getDeniedPermissions(SOSHelperSettingActivity.this, getRequiredPermissions());
            if (!remaining.isEmpty()) {
                PermissionUtils2.showSettingsFailedToast(SOSHelperSettingActivity.this);
            }
        }

        @Override
        public void onPermissionDenied() {
            List<String> remaining = PermissionUtils2.getDeniedPermissions(SOSHelperSettingActivity.this, getRequiredPermissions());
            if (!remaining.isEmpty()) {
                PermissionUtils2.showSettingsFailedToast(SOSHelperSettingActivity.this);
            }
        }

        @Override
        public DialogInterface.OnClickListener getPermissionDialogListener() {
            return negativeListener;
        }

        @Override
        public HashSet<Integer> getPendingRequestCodes() {
            return new HashSet<>();
        }
    };

    private static String[] getRequiredPermissions() {
        // Which array is checked follows the build's SMS feature flag.
        return BuildFlags.hasSmsFeature ? PermissionUtils2.callPhonePermissions : PermissionUtils2.smsLocationCallPermissions;
    }

    private void addMainFragment() {
        // After a recreation the fragment manager restores the tagged fragment, so it is reused
        // instead of a second copy being added. A tagged fragment of another type leaves fragment
        // null, and the later null checks tolerate that.
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("sos-main-fragment");
        if (fragmentByTag == null) {
            this.fragment = new SOSHelperSettingFragment();
            getSupportFragmentManager().beginTransaction().replace(IdRes.mainFragmentContainer, this.fragment, "sos-main-fragment").commit();
        } else if (fragmentByTag instanceof SOSHelperSettingFragment) {
            this.fragment = (SOSHelperSettingFragment) fragmentByTag;
        }
    }

    private void onSettingsDialogCancel(DialogInterface dialog, int which) {
        PermissionUtils2.showSettingsFailedToast(this);
    }

    private void onPermissionResult(Boolean isGranted) {
        // A grant is only logged. A denial without a rationale, which Android typically reports
        // once the user chose not to be asked again, shows a permission dialog that cannot be
        // cancelled. A denial with a rationale only shows the toast.
        if (isGranted) {
            LogUtil.logDebugTagged(TAG, "CALL_PHONE permission granted.");
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CALL_PHONE")) {
            HashSet<Integer> permissionIds = new HashSet<>();
            permissionIds.add(3);
            PermissionUtils2.createDefaultPermissionDialog(this, permissionIds, (dialog, which) -> onSettingsDialogCancel(dialog, which)).setCancelable(false);
        } else {
            PermissionUtils2.showSettingsFailedToast(this);
        }
    }

    private void onPermissionDialogConfirm(DialogInterface dialogInterface, int i) {
        PermissionUtils2.showSettingsFailedToast(this);
    }

    private void requestCallPhonePermission() {
        try {
            // launch can throw ActivityNotFoundException when nothing handles the request; the
            // error is logged and the screen carries on.
            this.permissionLauncher.launch("android.permission.CALL_PHONE");
        } catch (ActivityNotFoundException e) {
            LogUtil.logErrorTagged(TAG, "requestPermission failed, " + e);
        }
    }

    private void checkForUpdates() {
        try {
            LogUtil.logDebugTagged(TAG, "sauUpdateCheck begin!");
            // Runs off the main thread through checkUpdateAsync; any exception from building or
            // checking is logged, so the task ends quietly.
            UpdateChecker updateChecker = new UpdateChecker.Builder(this, DialogThemes.updateDialog).setPrimaryColor(getResources().getColor(ThemeColors.primary, null)).build();
            if (updateChecker.hasUpdate()) {
                updateChecker.startUpdate();
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "sauUpdateCheck happen exception" + e);
        }
    }

    @Override
    protected PermissionHandler createPermissionHandler() {
        return this.permissionCallback;
    }

    @Override
    protected String getPageName() {
        return "setting_back";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preloading starts before super.onCreate, ahead of the base activity's own setup.
        HomepagePreloader.INSTANCE.preload(this);
        super.onCreate(savedInstanceState);
        addMainFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SOSLicenseBottomPanelUtil.showLicenseStatement(this);
        // fragment stays null when the tagged fragment had another type.
        if (this.fragment != null) {
            this.fragment.refreshSettings();
        }
        checkUpdateAsync();
        SosStatistics.trackEvent(this, "1001", "enter_page", "setting_entry");
        // Runs on every resume, so each return to the screen without the permission schedules
        // another request.
        requestPermissionIfNeeded();
    }

    @Override
    protected void onDestroy() {
        // Removes any delayed permission request posted with this activity as its token, so it
        // cannot launch after destruction.
        ThreadExceptionHandler.getMainHandler().removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void setContentLayout() {
        setContentView(LayoutRes.activitySosHelperSetting);
    }

    @Override
    protected void bindScrollView() {
        if (!(this.appBarLayout == null || this.fragment == null)) {
            RecyclerView listView = this.fragment.getListView();
            if (listView != null) {
                this.appBarLayout.bindRecyclerView(listView);
            }
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        updateNavigationIcon();
    }

    private void requestPermissionIfNeeded() {
        if (SOSCommonUtil.isAgreeSOSLicense(this)) {
            // Nothing is requested until the license is accepted, and an already granted
            // permission ends the check here.
            if (PermissionUtils2.hasPermission(this, "android.permission.CALL_PHONE")) {
                LogUtil.logDebugTagged(TAG, "Permission already has.");
                return;
            }
            // Posted 500 ms later on the main handler with the activity as token, which onDestroy
            // uses to cancel it.
            HandlerCompat.postDelayed(ThreadExceptionHandler.getMainHandler(), new Runnable() {
                public void run() {
                    SOSHelperSettingActivity.this.requestCallPhonePermission();
                }
            }, this, 500);
        }
    }

    private void checkUpdateAsync() {
        // The update check starts only after agreement and is handed to the background task
        // runner.
        if (SOSCommonUtil.isAgreed()) {
            BackgroundTaskUtils.getInstance().runInBackground(new Runnable() {
                public void run() {
                    SOSHelperSettingActivity.this.checkForUpdates();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Embedding can change when the window is resized, so the icon is recomputed here as well
        // as in setupToolbar.
        updateNavigationIcon();
    }

    private void updateNavigationIcon() {
        // Without the flag or a toolbar the icon is left as it is. Otherwise an embedded activity
        // shows no navigation icon and a standalone one shows the back icon.
        if (OsVersionUtils.isFlagEnabledM() && this.toolbar != null) {
            if (ActivityEmbeddingController.getInstance(this).isActivityEmbedded(this)) {
                this.toolbar.setNavigationIcon(null);
            } else {
                this.toolbar.setNavigationIcon(NavIcons.BACK);
            }
        }
    }
}
