package com.heytap.cloudkit.libguide;

import aldator.log.AldaTorLog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.heytap.cloudkit.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchState;
import com.heytap.cloudkit.libsync.ext.CloudSyncManager;

import config.GuideConfig;

import executor.BackgroundExecutor;

import dialog.SyncGuideDialog;

import tracker.GuideDialogTracker;

/**
 * <p>A builder that shows the cloud sync guide dialog for a host {@link FragmentActivity}.
 * </p>
 * <p>When the positive button is clicked, {@link #uploadSyncStateAsync()} is called to upload
 * the current sync switch state in a background thread.
 * </p>
 */
public class CloudSyncGuideDialogBuilder implements LifecycleEventObserver {
    /**
     * guideType and switchState have no setter in this class. showSyncGuideDialog and
     * uploadSyncState read them as they stand.
     */
    private int guideType;
    private SwitchState switchState;
    /**
     * Host context, cleared when the host is destroyed
     */
    private Context context;
    private String message;
    private SyncGuideDialog guideDialog;
    private GuideDialogTracker.GuideRecord guideRecord;

    /**
     * Handles guide events on the main thread
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 34 carries a AldaTorError in obj and is sent by both the upload path and
            // the decline path. Any other obj type would fail the cast.
            if (msg.what == 17) {
                // show the cloud switch guide dialog
                showSyncGuideDialog();
            } else if (msg.what == 34) {
                // result of setting the sync switch
                AldaTorLog.debug("CloudSyncGuideDialog", "handleMessage error " + ((AldaTorError) msg.obj).toString());
            } else if (msg.what == 51) {
                GuideConfig.setGuideShown(true);
                ((LifecycleOwner) context).getLifecycle().addObserver(CloudSyncGuideDialogBuilder.this);
            } else {
                AldaTorLog.debug("CloudSyncGuideDialog", "handleMessage what " + msg.what);
            }
        }
    };

    public CloudSyncGuideDialogBuilder(Context context) {
        // Rejecting other contexts up front keeps the later LifecycleOwner cast valid.
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException("context must be FragmentActivity!!!");
        }
        this.context = context;
    }

    /**
     * A {@link DialogInterface.OnClickListener} for the guide dialog. Client can read value
     * from <code>which</code> parameter to get which button get clicked. The real sync switch
     * upload task will be scheduled in a background thread, in case of some work will take long
     * time that result in ANR.
     *
     * @param dialog which dialog get clicked
     * @param which  which button is clicked
     */
    private void onDialogClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any button other than positive, such as negative or neutral, counts as declined.
        boolean isDeclined = which != DialogInterface.BUTTON_POSITIVE;
        GuideDialogTracker.track(isDeclined, guideRecord);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            uploadSyncStateAsync();
        } else {
            // A decline reports SET_SWITCH_FAIL through the same handler path as a real upload
            // result.
            onDialogDismissed();
        }
    }

    /**
     * Reports that the sync switch was not turned on.
     */
    private void onDialogDismissed() {
        sendMessage(34, AldaTorError.SET_SWITCH_FAIL);
    }

    /**
     * Sets the cloud sync switch; runs in a background thread. After it finishes, the result
     * is sent to the Handler.
     */
    private void uploadSyncState() {
        // Runs on a BackgroundExecutor thread. The result reaches the UI only through message 34.
        AldaTorError error = CloudSyncManager.getInstance().setSyncSwitch(switchState);
        AldaTorLog.info("CloudSyncGuideDialog", "uploadSyncState error = " + error);
        sendMessage(34, error);
    }

    private void sendMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * In this method, a new {@link SyncGuideDialog} will be created and shown on screen,
     * dismissing any guide dialog that is still showing.
     */
    private void showSyncGuideDialog() {
        // context is cleared on ON_DESTROY, so a show request arriving after destruction does
        // nothing.
        if (context == null) {
            return;
        }
        // Keeps at most one guide dialog on screen; the older one is dismissed before the new one
        // is created.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }

        guideDialog = new SyncGuideDialog(context, guideType, message, this::onDialogClicked);
        GuideDialogTracker.show(guideRecord);
        guideDialog.show();
        AldaTorLog.info("CloudSyncGuideDialog", "showSyncGuideDialog");
    }

    /**
     * Post the syncSwitch upload action to a background thread, so that the dialog
     * dismiss action stays non-blocking.
     */
    private void uploadSyncStateAsync() {
        BackgroundExecutor.execute(this::uploadSyncState);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Dropping context and the dialog on ON_DESTROY stops this builder from holding the
            // destroyed activity or its window.
            context = null;
            if (guideDialog != null && guideDialog.isShowing()) {
                guideDialog.dismiss();
            }
            guideDialog = null;
            source.getLifecycle().removeObserver(this);
        }
    }
}
