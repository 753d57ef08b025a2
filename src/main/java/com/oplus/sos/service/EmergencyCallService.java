/*
 * Runs location for an emergency call as a started service. Each start posts the emergency call
 * notification, then either stops the service when the intent carries the boolean extra
 * "stop_service", or records the call's subId and number with SosLocationReporter and restarts
 * location through one LocationManagerHelper kept for the service's life. createStopIntent and
 * sendStopIntent both build the stop request, and onDestroy releases the helper.
 */
package com.oplus.sos.service;

import sos.notification.SosNotificationHelper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import sos.ui.EldeTorUtil;

import com.oplus.sos.data.LocationManagerHelper;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;

import app.location.SosLocationReporter;

public class EmergencyCallService extends Service {
    private static final String TAG = "SOSHelperAppEmergencyCallService";
    private LocationManagerHelper locationHelper;
    /**
     * Builds the stop request without sending it, for callers that deliver it themselves;
     * sendStopIntent builds the same intent and starts it through IntentUtil.
     */
    public static Intent createStopIntent(Context context) {
        Intent intent = new Intent(context, EmergencyCallService.class);
        intent.putExtra("stop_service", true);
        return intent;
    }

    public static void sendStopIntent(Context context) {
        Intent intent = new Intent(context, EmergencyCallService.class);
        intent.putExtra("stop_service", true);
        IntentUtil.startLocationForegroundService(context, intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebugTagged(TAG, "onDestroy");
        if (locationHelper != null) {
            locationHelper.release();
        }

        super.onDestroy();
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logDebugTagged(TAG, "onStartCommand : intent = " + intent);
        // Posted before the stop check, so stop requests post it too.
        SosNotificationHelper.showEmergencyCallNotification(this, false);
        if (intent != null) {
            boolean isStopService = intent.getBooleanExtra("stop_service", false);
            if (isStopService) {
                LogUtil.logDebugTagged(TAG, "stopSelf");
                stopSelf();
                EldeTorUtil.stopFloatWindow();
                // Returning here means a stop request never touches the call state or the location
                // helper.
                return super.onStartCommand(intent, flags, startId);
            }

            int type = IntentUtil.getIntExtraSafely(intent,"location_type", 1);
            int subId = IntentUtil.getIntExtraSafely(intent,"subId", -1);
            String number = IntentUtil.getStringExtraSafely(intent, "number");
            SosLocationReporter.getInstance().updateCallState(subId, number);
            // The helper is built once, so the location type of the first start wins. For example,
            // a first start with type 1 and a later start with type 3 both keep using type 1.
            if (locationHelper == null) {
                locationHelper = new LocationManagerHelper(this, type);
            }
            LogUtil.logDebugTagged(TAG, "release location and start Location");
            // Each start releases the same helper and then starts it again, so location restarts
            // on every call-state update.
            locationHelper.release();
            locationHelper.startLocation();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
