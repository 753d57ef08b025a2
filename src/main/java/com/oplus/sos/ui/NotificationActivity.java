/*
 * Shows the stop-location-sharing dialog over a transparent, dimmed window and finishes once the
 * user answers. Only the stop button sets isExiting, and onDestroy reads that flag to stop sharing
 * after the activity closes. A local broadcast keeps a single copy of the dialog on screen:
 * showing it here tells other components to close theirs, and a broadcast tagged by the settings
 * fragment closes this one and finishes the activity.
 */
package com.oplus.sos.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import config.ConfigurationHelper;

import sos.location.ShareLocationManager;

import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.ScreenStateUtil;
import com.oplus.sos.utils.ShareLocationDialogHelper;

public class NotificationActivity extends AppCompatActivity {
    private static final String TAG = ("SOSHelperApp" + NotificationActivity.class.getSimpleName());
    /**
     * Most recent dialog returned by the helper; null until showStopShareDialog first runs.
     */
    private AlertDialog dialog = null;

    private boolean isExiting = false;
    /**
     * Reads subId from the current intent at click time, so after onNewIntent it uses the newest
     * extra, or Integer.MAX_VALUE when the extra is absent. Setting isExiting before finish makes
     * onDestroy stop sharing.
     */
    private final DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
        ShareLocationDialogHelper.createStopClickListener(this, getIntent().getIntExtra("subId", Integer.MAX_VALUE))
                .onClick(dialog, which);
        isExiting = true;
        finish();
    };
    /**
     * Closes the dialog but keeps sharing: isExiting is cleared so onDestroy leaves location
     * sharing running.
     */
    private final DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
        ShareLocationDialogHelper.createCloseClickListener(this).onClick(dialog, which);
        isExiting = false;
        finish();

    };

    /**
     * Receiver that listens for dismiss broadcasts sent by the fragment
     * and closes the dialog if it's currently showing.
     */
    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.oplus.sos.action.DISMISS_STOP_SHARE_DIALOG".equals(intent.getAction())) {
                String source = intent.getStringExtra("extra_dialog_source");
                // The activity's own broadcast carries the source NotificationActivity, so this
                // receiver hears it but ignores it. Only the fragment's tag closes the dialog, and
                // the activity finishes only if the dialog was still showing.
                if ("SOSEmergencyCallSettingFragment".equals(source)) {
                    LogUtil.logDebugTagged(TAG, "onReceive: closing Activity dialog due to Fragment broadcast");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Passed to the logger as a supplier, so the string is built only when the logger calls it.
     */
    private String buildDestroyLog() {
        return "onDestroy mIsExit=" + isExiting;
    }

    /**
     * Unregister the broadcast receiver.
     */
    private void unregisterDialogReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
            LogUtil.logDebugTagged(TAG, "unregisterDialogBroadcastReceiver: unregistered");
        } catch (Exception e) {
            // Failures are logged rather than thrown, so onDestroy still goes on to the sharing
            // check.
            LogUtil.logWarnTagged(TAG, "unregisterDialogBroadcastReceiver error: " + e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exits with no enter animation and the animation resource chosen by the screen layout
        // type. This applies to every finish, including both buttons and the receiver.
        overridePendingTransition(0, ScreenStateUtil.INSTANCE.getLayoutType(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigurationHelper.getInstance(this).onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logDebugTagged(TAG, "onCreate--------------");
        // Registration comes first so the receiver is live by the time the dialog appears.
        registerDialogReceiver();
        showStopShareDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logDebugLazy(TAG, this::buildDestroyLog);
        // Dismissing here keeps the dialog from outliving the activity when it is destroyed
        // without a button press.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        unregisterDialogReceiver();
        // Stopping sharing waits until destruction and happens only after the stop button.
        if (isExiting) {
            ShareLocationManager.stopShareLocation(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logDebugTagged(TAG, "onNewIntent--------------");
        // Replaces the stored intent so the stop button reads the new subId even when the showing
        // dialog is kept.
        setIntent(intent);
        // Check if the dialog is already showing, no need to recreate it
        if (dialog != null && dialog.isShowing()) {
            LogUtil.logDebugTagged(TAG, "onNewIntent: dialog already showing, no need to recreate");
            return;
        }
        showStopShareDialog();

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logDebugTagged(TAG, "onPause--------------");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.logDebugTagged(TAG, "onRestart--------------");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logDebugTagged(TAG, "onStart--------------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logDebugTagged(TAG, "onStop--------------");
    }

    /**
     * Register a broadcast receiver to listen for dismiss dialog broadcast.
     */
    private void registerDialogReceiver() {
        IntentFilter filter = new IntentFilter("com.oplus.sos.action.DISMISS_STOP_SHARE_DIALOG");
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, filter);
        LogUtil.logDebugTagged(TAG, "registerDialogBroadcastReceiver: registered");
    }

    /**
     * Send broadcast to dismiss the dialog in other component.
     * @param source The source component identifier
     */
    private void sendDismissBroadcast(String source) {
        Intent intent = new Intent("com.oplus.sos.action.DISMISS_STOP_SHARE_DIALOG");
        intent.putExtra("extra_dialog_source", source);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        LogUtil.logDebugTagged(TAG, "sendDismissDialogBroadcast: source=" + source);
    }

    private void showStopShareDialog() {
        // Dismiss existing dialog if showing
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Send broadcast to dismiss any existing dialog in other components
        sendDismissBroadcast("NotificationActivity");

        // create transparent background
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Both listeners delegate to the helper's click listeners and then finish the activity.
        dialog = ShareLocationDialogHelper.showStopLocationDialog(this, negativeListener, positiveListener);

        // dim the content behind the window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
