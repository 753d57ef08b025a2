/*
 * Starts location for low-battery handling and, for location type 2, promotes the service to the
 * foreground with a low-battery notification. Each start builds a new LocationManagerHelper from
 * the "location_type" extra, which defaults to 3, and moves the previous helper to earlierHelpers
 * so none is dropped unreleased. onDestroy releases the current helper and every earlier one. The
 * notification opens LowbatteryPanelActivity with one of four "intentType" values, for a tap and
 * for the cancel, edit and send actions.
 */
package com.oplus.sos.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.oplus.sos.data.LocationManagerHelper;
import com.oplus.sos.lowbattery.LowbatteryPanelActivity;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.ReceiverCompat;

import satellite.DrawableRes;
import satellite.StringRes;

import java.util.ArrayList;
import java.util.List;

public class LowBatteryService extends Service {
    /**
     * Helper of the latest start; it stays null until the first start with a non-null intent.
     */
    private LocationManagerHelper locationHelper;
    // Helpers of earlier starts keep running until their own fix or timeout, and are released
    // with the latest one when the service is destroyed.
    private final List<LocationManagerHelper> earlierHelpers = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.logDebugTagged("LowBatteryService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if(locationHelper != null) {
            locationHelper.release();
        }
        for (LocationManagerHelper helper : earlierHelpers) {
            helper.release();
        }
        // Cleared after release so the list never holds released helpers.
        earlierHelpers.clear();

        super.onDestroy();
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no location and posts no notification.
        if (intent != null) {
            int type = IntentUtil.getIntExtraSafely(intent,"location_type", 3);
            if (locationHelper != null) {
                earlierHelpers.add(locationHelper);
            }
            locationHelper = new LocationManagerHelper(this, type);
            locationHelper.startLocation();
            // Only type 2 goes to the foreground; other types run location from a started service
            // with no notification from here.
            if (2 == type) {
                startLowBatteryForeground(this);
            }
        }

        LogUtil.logDebugTagged("LowBatteryService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 低点量时启动通知
     */
    public void startLowBatteryForeground(Context context) {
        LogUtil.logDebugTagged("LowBatteryService", "startLowbatteryForeground");
        // Returns before any notification work when the low-battery feature can't be enabled, so
        // the service stays in the background for that start.
        if (context == null || !LowBatteryUtils.canEnableLowBattery(context)) {
            return;
        }
        String contentTextTop = context.getString(StringRes.lowBatteryNotificationTitle);
        String contentTextBottom = LowBatteryUtils.getNotificationTitle(context);
        NotificationCompat.BigTextStyle mStyle = new NotificationCompat.BigTextStyle();
        Intent pendingintent = new Intent(context, LowbatteryPanelActivity.class);
        pendingintent.putExtra("intentType", "contentIntent");
        // Request codes 0, 1, 3 and 2 differ because the four intents differ only in their
        // "intentType" extra. With a shared code, FLAG_UPDATE_CURRENT would overwrite one
        // PendingIntent's extra with the next.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pendingintent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));
        pendingintent = new Intent(context, LowbatteryPanelActivity.class);
        pendingintent.putExtra("intentType", "editIntent");
        PendingIntent setLowBatteryIntent = PendingIntent.getActivity(context, 1, pendingintent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));
        pendingintent = new Intent(context, LowbatteryPanelActivity.class);
        pendingintent.putExtra("intentType", "sendIntent");
        PendingIntent sendIntent = PendingIntent.getActivity(context, 3, pendingintent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));
        pendingintent = new Intent(context, LowbatteryPanelActivity.class);
        pendingintent.putExtra("intentType", "cancelIntent");
        PendingIntent cancelIntent = PendingIntent.getActivity(context, 2, pendingintent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));
        // Visibility 1 shows the content on the lock screen and defaults -1 asks for all default
        // alerts. The content intent also serves as the full-screen intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "low_battery_notification_channel_id")
            .setShowWhen(true)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(contentTextTop)
            .setContentText(contentTextBottom)
            .setSmallIcon(DrawableRes.notificationIcon)
            .setContentIntent(contentIntent)
            .setVisibility(1)
            .setChannelId("low_battery_notification_channel_id")
            .setGroupAlertBehavior(2)
            .setFullScreenIntent(contentIntent, true)
            .setDefaults(-1)
            .setStyle(mStyle)
            .addAction(DrawableRes.notificationIcon, context.getString(StringRes.cancel), cancelIntent)
            .addAction(DrawableRes.notificationIcon, context.getString(StringRes.edit), setLowBatteryIntent)
            .addAction(DrawableRes.notificationIcon, context.getString(StringRes.send), sendIntent);

        // The channel is created on every call before posting, so it exists the first time the
        // notification goes out.
        NotificationChannel channel = new NotificationChannel("low_battery_notification_channel_id",
            contentTextTop, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        // Clears any notification still posted under id 101 before the new one takes that id.
        manager.cancel(101);
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Type 8 is the location foreground service type, which matches the location work started
        // in onStartCommand.
        startForeground(101, notification, 8);
    }
}
