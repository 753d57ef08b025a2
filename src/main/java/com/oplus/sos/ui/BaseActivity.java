/*
 * Base for the app's screens that sets up theme, toolbar and app bar, and runs a one-time
 * permission check. onCreate applies the theme and lets the subclass set its layout. It then wires
 * the toolbar and app bar, and after the app bar's first layout pass it asks the subclass to bind
 * its scroll view. From onStart, when the app platform is available, the subclass's
 * PermissionHandler is built and a check is posted 500 ms later; onStop cancels that post if it is
 * still waiting. Leaving through the up arrow or back reports an exit-page statistic.
 */
package com.oplus.sos.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUIDividerAppBarLayout;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.MbaUtils;
import com.oplus.sos.utils.PermissionUtils;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.utils.ScreenStateUtil;
import com.oplus.sos.utils.ThreadExceptionHandler;

import java.util.HashSet;
import java.util.List;

import common.DeviceInfo;
import common.IdRes;
import attrs.AttrRes;
import config.ConfigurationHelper;
import sos.statistics.SosStatistics;
import panel.PanelIds;

public abstract class BaseActivity extends MBADealActivity {

    /**
     * Looked up by setupToolbar; null when the layout has none, and then no action bar is
     * installed.
     */
    protected COUIToolbar toolbar;

    /**
     * Looked up by setupToolbar; subclasses read it in bindScrollView and must allow for null.
     */
    protected COUIDividerAppBarLayout appBarLayout;

    /**
     * Set from createPermissionHandler when the check is scheduled. While it is null,
     * requestMissingPermissions and showPermissionDialog do nothing.
     */
    private PermissionHandler permissionHandler = null;
    /**
     * Filled by collectMissingPermissionsInGroups and cleared at the start of each check, so it
     * only holds the latest round; passed to isPermissionDialogShown.
     */
    private HashSet<Integer> pendingRequestCodes = new HashSet<>();
    /**
     * Permissions found missing in the latest check; requestPendingPermissions re-tests these
     * after the system dialog returns.
     */
    private HashSet<String> pendingPermissions = new HashSet<>();
    /**
     * Set once and not cleared here, so the delayed check is scheduled at most once per activity
     * even though onStart calls schedulePermissionCheck every time.
     */
    private boolean permissionCheckScheduled = false;

    protected boolean pendingFlag = false;
    public boolean enabledFlag = false;
    /**
     * Main-thread handler, so the delayed check runs on the UI thread.
     */
    private Handler handler = ThreadExceptionHandler.getMainHandler();
    /**
     * Kept so onStop can remove the post before it fires.
     */
    private Runnable pendingCheckRunnable = null;

    /**
     * Listener given to isPermissionDialogShown; any button in that dialog re-runs the
     * denied-permission check.
     */
    private void onPermissionDialogClick(DialogInterface dialog, int which) {
        requestPendingPermissions();
    }


    /**
     * Turns back on the platform status check that onCreate switched off.
     */
    @Override
    protected void onMbaDealPassed() {
        super.onMbaDealPassed();
        setNeedCheckAppPlatformStatus(true);
    }

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Called from onCreate before setupToolbar, so the toolbar and app bar views must come from
     * this layout.
     */
    protected abstract void setContentLayout();

    /**
     * Called once, after the app bar's first global layout, when list views are already attached.
     */
    protected abstract void bindScrollView();

    /**
     * Skipped while getPageName returns its default empty string; subclasses override getPageName
     * to get the event.
     */
    public void reportExitPage() {
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            SosStatistics.trackEvent(this, "1002", "exit_page", pageName);
        }
    }

    public void onIntEvent(int event) {
    }

    private void onDelayedPermissionCheck() {
        requestMissingPermissions();
    }

    private void applyWindowStyle() {
        ScreenStateUtil.updateOrientation(this);
    }

    /**
     * The default null leaves the permission flow inactive for this screen.
     */
    protected PermissionHandler createPermissionHandler() {
        return null;
    }

    /**
     * Asks PermissionUtils2 which pending permissions are still denied. If some are denied and
     * coarse location is granted, the explanation dialog is shown for just those. In every other
     * case the handler's onPermissionDenied is called.
     */
    private void requestPendingPermissions() {
        if (pendingPermissions.isEmpty()) {
            return;
        }

        HashSet<String> pendingPermissionsCopy = pendingPermissions;
        List<String> permissions = PermissionUtils2.getDeniedPermissions(this, pendingPermissionsCopy.toArray(new String[pendingPermissionsCopy.size()]));
        if (!permissions.isEmpty() && PermissionUtils2.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            showPermissionDialog(new HashSet(permissions));
        } else {
            PermissionHandler permissionHandlerCopy = this.permissionHandler;
            if (permissionHandlerCopy != null) {
                permissionHandlerCopy.onPermissionDenied();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (!PermissionUtils2.isPermissionDialogShown(this, pendingRequestCodes, (dialog, which) -> onPermissionDialogClick(dialog,which))) {
                requestPendingPermissions();
            }
        } else if (requestCode == 19) {
            this.permissionHandler.onPermissionRequestFinished();
        }
    }

    /**
     * Runs only with a handler and an accepted SOS license. The helper splits the handler's
     * request codes into this.pendingPermissions, this.pendingRequestCodes and a local set. If the
     * local set is non-empty, those permissions are requested from the system with code 0.
     * Otherwise, if pendingPermissions is non-empty, the explanation dialog is shown directly.
     */
    public void requestMissingPermissions() {
        if (this.permissionHandler != null && SOSCommonUtil.isAgreeSOSLicense(this)) {
            HashSet<String> pendingPermissions = new HashSet();
            this.pendingPermissions.clear();
            this.pendingRequestCodes.clear();
            PermissionUtils.collectMissingPermissionsInGroups(new HashSet(this.permissionHandler.getPendingRequestCodes()), this,  this.pendingPermissions, this.pendingRequestCodes, pendingPermissions);
            if (pendingPermissions.size() != 0) {
                requestPermissions(PermissionUtils2.toStringArray(pendingPermissions), 0);
            } else if (this.pendingPermissions.size() > 0) {
                showPermissionDialog(this.pendingPermissions);
            }
        }
    }

    /**
     * The dialog combines the handler's pending list with the given set, and its clicks go to the
     * handler's listener.
     */
    private void showPermissionDialog(HashSet<String> hashSet) {
        PermissionHandler permissionHandler = this.permissionHandler;
        if (permissionHandler == null) {
        } else {
            PermissionUtils2.showLocationDialogDefault(this, permissionHandler.getPendingPermissions(), hashSet, this.permissionHandler.getPermissionDialogListener());
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here: it reports the exit and finishes instead of doing
        // normal up navigation.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        reportExitPage();
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Reported before super, which may finish the activity.
        reportExitPage();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme overlays and theme are applied before super.onCreate so that inflated views pick
        // them up.
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        setTheme(DeviceInfo.theme);
        super.onCreate(savedInstanceState);
        setContentLayout();
        setupToolbar();
        // Kept off until onMbaDealPassed re-enables it.
        setNeedCheckAppPlatformStatus(false);
        applyWindowStyle();
    }

    protected String getPageName() {
        return "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.logDebugTagged("BaseActivity", "onConfigurationChanged");
        // Forwards the change to the shared helper, then re-applies the orientation.
        ConfigurationHelper.getInstance(this).onConfigurationChanged(newConfig);
        applyWindowStyle();
    }

    protected void hideBottomBar(){
        View bottomBarView = findViewById(PanelIds.bottomBar);
        if(bottomBarView != null)
            bottomBarView.setVisibility(View.GONE);
    }

    protected void setupToolbar() {
        CoordinatorLayout coordinatorLayout = findViewById(IdRes.coordinatorLayout);
        if(coordinatorLayout != null)
            coordinatorLayout.setStatusBarBackgroundColor(COUIContextUtil.getAttrColor(this, AttrRes.statusBarBackgroundColor));
        this.toolbar = findViewById(IdRes.toolbar);
        setupActionBar(this.toolbar);
        this.appBarLayout = findViewById(IdRes.appBarLayout);
        COUIDividerAppBarLayout cOUIDividerAppBarLayout = this.appBarLayout;
        if (cOUIDividerAppBarLayout != null) {
            // The one-shot listener removes itself on its first call, so bindScrollView and
            // hideBottomBar run once, after views are laid out.
            cOUIDividerAppBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bindScrollView();
                    hideBottomBar();
                }
            });
        }
    }

    protected void setupActionBar(Toolbar toolbar) {
        if (toolbar != null) {
          setSupportActionBar(toolbar);
          getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        schedulePermissionCheck();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Runnable runnable = pendingCheckRunnable;
        // Only cleared while the post is still queued; after it has run, the reference is left as
        // is.
        if (runnable != null && handler.hasCallbacks(runnable)) {
            handler.removeCallbacks(pendingCheckRunnable);
            pendingCheckRunnable = null;
        }
    }

    protected void schedulePermissionCheck() {
        // If the platform is unavailable, the flag stays false, so a later onStart can try again.
        if (!this.permissionCheckScheduled && MbaUtils.isAppPlatformAvailable(this)) {
            this.permissionCheckScheduled = true;
            this.permissionHandler = createPermissionHandler();
            LogUtil.logDebugTagged("BaseActivity", "requestPermissions");
            pendingCheckRunnable = () -> {
                onDelayedPermissionCheck();
            };
            handler.postDelayed(pendingCheckRunnable, 500);
        }
    }

    /**
     * Implemented by the subclass through createPermissionHandler. It supplies the request codes
     * and permissions to check and the dialog listener. It also receives the denial and completion
     * callbacks.
     */
    public interface PermissionHandler {
        void onPermissionDenied();

        void onPermissionRequestFinished();

        List<String> getPendingPermissions();

        HashSet<Integer> getPendingRequestCodes();

        DialogInterface.OnClickListener getPermissionDialogListener();
    }
}
