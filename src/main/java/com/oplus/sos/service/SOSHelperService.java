/*
 * Runs the SOS session as a foreground service started by intents that carry "isHangupPhone" and
 * "subId". Each start posts the SOS notification. Once any start reports a hang-up, the service
 * turns on emergency mode and starts SosMessageSender. It then either waits for an unlock in FBE
 * mode, or starts location, a stop job and a receiver that re-posts a missing notification.
 * Without location permission it instead queues a found ContactMatch when SMS is allowed, shows a
 * settings toast, and may leave emergency mode at once.
 */
package com.oplus.sos.service;

import sos.notification.SosNotificationHelper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.oplus.sos.data.LocationManagerHelper;
import com.oplus.sos.helper.countdown.StopSOSHelperServiceJob;
import com.oplus.sos.receiver.UnlockDeviceReceiver;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.ReceiverCompat;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.utils.SosSettingsUtils;

import app.location.ContactMatch;
import app.location.SosMessageQueue;
import app.location.SosMessageSender;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sharelocation.LocationShareMessages;

public class SOSHelperService extends Service {
    private static final String TAG = "SOSHelperApp" + SOSHelperService.class.getSimpleName();
    /**
     * True only when none of the SMS and location permissions is denied at creation.
     */
    private boolean hasLocationPermission = false;
    /**
     * True when the SMS permissions are granted, even if location is not.
     */
    private boolean needFirstLocation = false;
    private LocationManagerHelper locationHelper;
    private boolean isHangup;
    private UnlockDeviceReceiver unlockReceiver;
    /**
     * Integer.MAX_VALUE marks a start with no "subId" extra; each start overwrites this value.
     */
    private int subId = Integer.MAX_VALUE;
    private boolean pendingSosExit = false;
    /**
     * Passed to the notification helper. It switches to 2048 on a start without location
     * permission and is never set back.
     */
    private int notifyFlags = 8;
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("action_ensure_notification".equals(action)) {
                    SOSHelperService.this.ensureNotificationShowing();
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate------------");
        super.onCreate();
        // Permissions are read once here, so permissions granted later take effect only after the
        // service is recreated.
        if(PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.smsAndLocationPermissions).size() == 0) {
            hasLocationPermission = true;
        }

        locationHelper = new LocationManagerHelper(this, 0);
        if(PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.smsPermissions).size() == 0) {
            needFirstLocation = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy------------");
        SosSettingsUtils.setEmergencyMode(this, false);
        unregisterUnlockReceiver();
        unregisterNotificationReceiver();
        if(locationHelper != null) {
            locationHelper.release();
        }
        StopSOSHelperServiceJob.cancelJob();
        LocationShareMessages.setContacts(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand------------");
        // Once a start reports a hang-up, later starts can't clear it, so a start without the
        // extra keeps the earlier true.
        if(!isHangup) {
            isHangup = IntentUtil.getBooleanExtraSafely(intent, "isHangupPhone", false);
        }
        subId = IntentUtil.getIntExtraSafely(intent,"subId", Integer.MAX_VALUE);
        LogUtil.logDebugLazy(TAG, () -> describeHangupState());
        if (!hasLocationPermission) {
            LogUtil.logDebugTagged(TAG, "hasLocationPermission false");
            notifyFlags = 2048;
        }
        SosNotificationHelper.showSosForegroundNotification(this, isHangup, subId, notifyFlags);

        if (isHangup) {
            // 仅在挂断电话后，才进行下述行为
            SosSettingsUtils.setCachedHideMode(subId);
            SosSettingsUtils.setEmergencyMode(this, true);
            SosMessageSender sosMessageSender = SosMessageSender.getInstance();
            sosMessageSender.startSending();
            // In FBE mode, location is not started here; only the unlock receiver is registered.
            if (SOSUtils.isCurFbeMode(this)) {
                registerUnlockReceiver();
            } else {
                markSosActive();

                if (locationHelper != null) {
                    if (hasLocationPermission) {
                        locationHelper.setRequestPriority(subId);
                        locationHelper.startLocation();
                        StopSOSHelperServiceJob.startJob();
                        registerNotificationReceiver();
                    } else {
                        // With no location to share, a null first location is saved, and a
                        // ContactMatch marked found with zero matches is queued at the call's
                        // subId priority.
                        if (needFirstLocation){
                            SOSUtils.saveFirstLocationToFile(this, null);
                            ContactMatch contactMatch = new ContactMatch();
                            contactMatch.setMatchCount(0);
                            contactMatch.setFound(true);
                            contactMatch.setPriority(subId);
                            SosMessageQueue.getInstance().enqueue(contactMatch);
                        }
                        pendingSosExit = true;
                    }
                }
                // This flag is set only by the no-permission branch just above and is cleared
                // right after, so it never carries over to a later start.
                if (pendingSosExit) {
                    PermissionUtils2.showSettingsFailedToast(this);
                    exitEmergencyModeIfNeeded(this);
                    pendingSosExit = false;
                }
            }
        }

        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    private void exitEmergencyModeIfNeeded(Context context) {
        // Exits only when markSosActive set forceSend and the send count is zero. For example,
        // with SMS granted and a count of 0, markSosActive raises the count to 1, so the exit is
        // skipped.
        if (SosMessageSender.forceSend && SosMessageSender.sendCount.get() == 0) {
            SOSUtils.exitSOSEmergencyMode(context);
        }
    }

    @Override
    public void onTimeout(int startId) {
        super.onTimeout(startId);
        LogUtil.logWarnTagged(TAG, "onTimeout");
        // Called by the system when the foreground service passes its allowed time; stopping here
        // ends the session through onDestroy.
        stopSelf();
    }

    private void ensureNotificationShowing() {
        // Re-posts with the current hang-up state, subId and flags only when the helper reports
        // 100 as not enabled.
        if (!SosNotificationHelper.isSosEnabled(100)) {
            LogUtil.logDebugTagged(TAG, "isNotificationShowing false");
            SosNotificationHelper.showSosForegroundNotification(this, isHangup, subId, notifyFlags);
        } else {
            LogUtil.logDebugTagged(TAG, "isNotificationShowing true");
        }
    }

    private void markSosActive() {
        // With location permission the sender is left as it is; the changes below apply only to
        // the no-permission path.
        if (hasLocationPermission) {
            return;
        }
        SosMessageSender.forceSend = true;
        if (needFirstLocation) {
            SosMessageSender.sendCount.incrementAndGet();
        }
    }

    private String describeHangupState() {
        return "onStartCommand mIsHangup=" + isHangup;
    }

    private void registerUnlockReceiver() {
        // Keeps repeated FBE starts from registering a second receiver.
        if (unlockReceiver != null) {
            return;
        }
        unlockReceiver = new UnlockDeviceReceiver();
        ReceiverCompat.registerReceiver(this, unlockReceiver, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
    }

    private void registerNotificationReceiver() {
        // Registration and unregistration both go through LocalBroadcastManager.getInstance(this), so each must use the same
        // notificationReceiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
            new IntentFilter("action_ensure_notification"));
    }

    /**
     * Exceptions from unregistering are logged and swallowed, so onDestroy goes on with the rest
     * of its cleanup.
     */
    private void unregisterUnlockReceiver() {
        try {
            if (unlockReceiver != null) {
                unregisterReceiver(unlockReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "unregisterReceiver has an error.");
        }
    }

    private void unregisterNotificationReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }
}
