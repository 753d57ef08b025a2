/*
 * Posts and cancels two low-battery notifications. The guide notification offers a not-remind
 * action and a settings action. The main notification cannot be cleared by the user, raises a
 * full-screen intent and offers cancel, edit and send actions. Each send method returns early on a
 * null context or when LowBatteryUtils.canEnableLowBattery is false. Otherwise it creates its
 * high-importance vibrating channel, cancels the previous notification under its fixed id and then
 * posts a new one. Sending the main notification also stores the send time and reports whether the
 * keyguard was locked to SosStatistics.
 */
package sos.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.oplus.sos.lowbattery.LowbatteryPanelActivity;
import com.oplus.sos.ui.SOSEmergencyCallSettingActivity;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.ReceiverCompat;
import com.oplus.sos.utils.KeyguardUtil;

import satellite.DrawableRes;
import satellite.StringRes;

import sos.statistics.SosStatistics;

public class LowBatteryNotifier {
    private static final String TAG = "SOSHelperAppLowBatteryNotifition";

    /**
     * Fixed id shared by sendLowBatteryNotification and cancelLowBatteryNotification, so the
     * cancel removes exactly what the send posted.
     */
    private static final int NOTIFICATION_SOS_LOW_BATTERY_ID = 101;

    /**
     * Fixed id shared by the guide send and cancel methods, kept apart from 101 so the two
     * notifications can be shown or removed independently.
     */
    private static final int NOTIFICATION_SOS_LOW_BATTERY_GUIDE_ID = 102;

    private static final String LOW_BATTERY_CHANNEL_ID = "low_battery_notification_channel_id";
     private static final String LOW_BATTERY_GUIDE_CHANNEL_ID = "low_battery_guide_notification_channel_id";

    /**
     * Holds 0 until the first main notification is posted. After that it holds the wall-clock
     * milliseconds of the latest send. It is public and static, so any code in the process can
     * read or overwrite it.
     */
    public static long lastNotificationTime = 0;

    /**
     * Extra key telling LowbatteryPanelActivity which entry point opened it. The values are
     * "notRemindIntent", "contentIntent", "editIntent", "sendIntent" and "cancelIntent".
     */
    private static final String EXTRA_INTENTTYPE = "intentType";

    public static void sendLowBatteryGuideNotification(Context context) {
        LogUtil.logDebugTagged(TAG, "sendLowBatteryGuideNotification");
        if (context == null || !LowBatteryUtils.canEnableLowBattery(context)) {
            return;
        }
        // The literal "%1$s" is swapped with String.replace rather than formatted. For example,
        // "Tap %1$s" with the argument "X" becomes "Tap X", and any other specifiers stay
        // untouched.
        String contentText = context.getString(StringRes.low_battery_guide_content).replace("%1$s", context.getString(StringRes.low_battery_guide_argument));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        Intent notRemindIntent = new Intent(context, LowbatteryPanelActivity.class);
        notRemindIntent.putExtra(EXTRA_INTENTTYPE, "notRemindIntent");
        // With FLAG_UPDATE_CURRENT, a live PendingIntent with the same request code and matching
        // intent has its extras replaced by this one's.
        PendingIntent notRemindPendingIntent = PendingIntent.getActivity(context, 4, notRemindIntent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));
        Intent notRemindExtraIntent = new Intent();
        notRemindExtraIntent.setClass(context, SOSEmergencyCallSettingActivity.class);
        notRemindExtraIntent.putExtra("not_remind", true);
        // Request code 1 keeps this PendingIntent distinct from the one with code 4.
        PendingIntent notRemindPendingExtraIntent = PendingIntent.getActivity(context, 1, notRemindExtraIntent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));

        // Auto-cancel dismisses the guide on tap. Tapping the body and pressing the settings
        // action fire the same PendingIntent.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, LOW_BATTERY_GUIDE_CHANNEL_ID).setAutoCancel(true).setShowWhen(true).setWhen(System.currentTimeMillis()).setContentText(contentText)
                .setSmallIcon(DrawableRes.notification_icon).setContentIntent(notRemindPendingExtraIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC).setChannelId(LOW_BATTERY_GUIDE_CHANNEL_ID)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(bigTextStyle)
                .addAction(DrawableRes.notification_icon, context.getString(StringRes.action_not_remind), notRemindPendingIntent)
                .addAction(DrawableRes.notification_icon, context.getString(StringRes.action_settings), notRemindPendingExtraIntent);

        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every send.
        NotificationChannel channel = new NotificationChannel(LOW_BATTERY_GUIDE_CHANNEL_ID, context.getString(StringRes.low_battery_channel_name), NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        // Cancelling first makes the following notify a fresh post rather than an update of a
        // guide already on screen.
        notificationManager.cancel(NOTIFICATION_SOS_LOW_BATTERY_GUIDE_ID);
        Notification notification  = mBuilder.build();
        notificationManager.notify(NOTIFICATION_SOS_LOW_BATTERY_GUIDE_ID, notification);
    }

    public static void sendLowBatteryNotification(Context context) {
        if (context == null || !LowBatteryUtils.canEnableLowBattery(context)) {
            return;
        }
        String title = context.getString(StringRes.low_battery_title);
        String content = LowBatteryUtils.getNotificationTitle(context);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        // Each of the four PendingIntents gets its own request code (0, 1, 3, 2). Extras do not
        // count when Android matches intents, so sharing a code would let FLAG_UPDATE_CURRENT
        // overwrite one intentType with another.
        Intent clickIntent = new Intent(context, LowbatteryPanelActivity.class);
        clickIntent.putExtra(EXTRA_INTENTTYPE, "contentIntent");
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));
        Intent editIntent = new Intent(context, LowbatteryPanelActivity.class);
        editIntent.putExtra(EXTRA_INTENTTYPE, "editIntent");
        PendingIntent editPendingIntent = PendingIntent.getActivity(context, 1, editIntent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));
        Intent sendIntent = new Intent(context, LowbatteryPanelActivity.class);
        sendIntent.putExtra(EXTRA_INTENTTYPE, "sendIntent");
        PendingIntent sendPendingIntent = PendingIntent.getActivity(context, 3, sendIntent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));
        Intent cancelIntent = new Intent(context, LowbatteryPanelActivity.class);
        cancelIntent.putExtra(EXTRA_INTENTTYPE, "cancelIntent");
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(context, 2, cancelIntent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false));

        // No auto-cancel is set, so the notification stays after a tap. The full-screen intent
        // reuses the content PendingIntent, with high priority set to true.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, LOW_BATTERY_CHANNEL_ID).setShowWhen(true).setWhen(System.currentTimeMillis())
                        .setContentTitle(title).setContentText(content).setSmallIcon(DrawableRes.notification_icon).setContentIntent(clickPendingIntent).setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setChannelId(LOW_BATTERY_CHANNEL_ID).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN).setFullScreenIntent(clickPendingIntent,true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(bigTextStyle)
                        .addAction(DrawableRes.notification_icon, context.getString(StringRes.action_cancel), cancelPendingIntent)
                        .addAction(DrawableRes.notification_icon, context.getString(StringRes.action_edit), editPendingIntent)
                        .addAction(DrawableRes.notification_icon, context.getString(StringRes.action_send), sendPendingIntent);

        NotificationChannel channel = new NotificationChannel(LOW_BATTERY_CHANNEL_ID, context.getString(StringRes.low_battery_channel_name), NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        // The old notification is removed before reposting, so each call shows a new notification
        // with fresh alert defaults.
        notificationManager.cancel(NOTIFICATION_SOS_LOW_BATTERY_ID);
        Notification notification = mBuilder.build();
        // FLAG_NO_CLEAR is added to the built notification, so clear-all leaves it in place. It
        // goes away through cancelLowBatteryNotification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFICATION_SOS_LOW_BATTERY_ID,
                notification);

        // The time is stored only after notify, so an early return above leaves the previous value
        // unchanged.
        lastNotificationTime = System.currentTimeMillis();
        // The message is passed as a supplier that reads lastNotificationTime at the moment
        // LogUtil calls it.
        LogUtil.logDebugLazy(TAG, () -> describeLastSendTime());
        reportLockScreenPosition(context);
    }

    /**
     * Only a null context stops the cancel. The canEnableLowBattery check used by the send methods
     * is not applied here.
     */
    public static void cancelLowBatteryGuideNotification(Context context) {
        if (context == null){
            return;
        }
        LogUtil.logDebugTagged(TAG, "cancel low battery guide notification.");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_SOS_LOW_BATTERY_GUIDE_ID);
    }

    /**
     * Like the guide cancel, this removes id 101 whether or not low battery is currently enabled.
     */
    public static void cancelLowBatteryNotification(Context context) {
        if (context == null){
           return;
        }
        LogUtil.logDebugTagged(TAG, "cancel low battery notification.");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_SOS_LOW_BATTERY_ID);
    }

    /**
     * Reports "Lock_screen" when KeyguardUtil.isKeyguardLocked2 returns true and "Non_lock_screen"
     * otherwise. The value is sent with event "2001" under the key "triggering_position".
     */
    private static void reportLockScreenPosition(Context context) {
        if (context == null) {
            return;
        }
        String triggerType = "Non_lock_screen";
        if (KeyguardUtil.isKeyguardLocked2()){
            triggerType = "Lock_screen";
        }
        SosStatistics.trackLowBatteryPanel(context, "2001",
                "triggering_position", triggerType);
    }

    /**
     * Builds the debug line from the static field at call time, so it reflects the latest value
     * written.
     */
    private static String describeLastSendTime() {
        return "sendLowBatteryNotification, lastNotificationSendtime: " + lastNotificationTime;
    }
}
