/*
 * Builds, posts and cancels the app's SOS-related Android notifications. Each public show or send
 * method assembles a notification, registers its channel and then posts it, either through
 * NotificationManager.notify for the alarm assistance guide and update notices or through
 * Service.startForeground for the SOS, emergency call and long-unused notices. The guide, update
 * and SOS notices keep fixed ids that their matching cancel methods reuse: 1001 for the guide,
 * 1011 for the update and 100 for the SOS notice. The guide notice is rate-limited through
 * SosPrefs, where a show counter and a not-remind flag decide whether it may appear again.
 */
package sos.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.oplus.sos.receiver.AlarmAssistanceNotificationReceiver;
import com.oplus.sos.service.EmergencyCallService;
import com.oplus.sos.ui.NotificationActivity;
import com.oplus.sos.ui.SOSEmergencyCallSettingActivity;
import com.oplus.sos.utils.BasePrefs;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.NotificationUtil;
import com.oplus.sos.utils.PermissionUtils2;
import com.oplus.sos.utils.ReceiverCompat;
import com.oplus.sos.utils.SosPrefs;

import satellite.AppContextHolder;
import satellite.DrawableRes;
import satellite.StringRes;

import res.PrefStringRes;

public class SosNotificationHelper {

	private static final String TAG = "SOSHelperApp" + SosNotificationHelper.class.getSimpleName();
	
	public static void cancelAlarmAssistanceGuideNotification(Context context) {
		// A null context is ignored, so callers may pass one without checking it first.
		if (context == null) {
			return;
		}
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1001 is the id sendAlarmAssistanceGuideNotification posts under, so this removes the
		// guide notice.
		notificationManager.cancel(1001);
	}
	
	public static void cancelAlarmAssistanceUpdateNotification() {
		LogUtil.logDebugTagged(TAG, "cancelAlarmAssistanceUpdateNotification");
		// Uses the application context from AppContextHolder, so this works without a
		// caller-supplied context and needs no null check.
		Context context = AppContextHolder.getAppContext();
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1011 matches the id showAlarmAssistanceUpdateNotification posts under.
		notificationManager.cancel(1011);
	}
	
	public static void cancelSosNotification(Context context) {
		if (context == null) {
			return;
		}
		LogUtil.logDebugTagged(TAG, "cancel SOS notification.");
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 100 is the id showSosForegroundNotification passes to startForeground.
		notificationManager.cancel(100);
	}
	
	/**
	 * Shared base for the guide and update notices: both post to the channel that
	 * createAlarmAssistanceGuideChannel registers under the same id, and auto-cancel removes the
	 * notice once it is tapped.
	 */
	private static NotificationCompat.Builder buildAlarmAssistanceGuideBuilder(Context context) {
		NotificationCompat.BigTextStyle mediaStyle = new NotificationCompat.BigTextStyle();
		NotificationCompat.Builder builder = 
			new NotificationCompat.Builder(context, "alarm_assistance_guide_notification_channel_id")
			.setAutoCancel(true)
			.setShowWhen(true) 
			.setWhen(System.currentTimeMillis()) 
			.setSmallIcon(DrawableRes.notification_small_icon) 
			.setVisibility(1)
			.setGroupAlertBehavior(2) 
			.setDefaults(-1)
			.setStyle(mediaStyle);
		return builder;
	}
	
	/**
	 * Registers the high-importance, vibrating channel that the guide builder names. It always
	 * uses the application context, whatever context the caller holds. Both notify paths call it
	 * first, because on Android 8 and later a notification on an unregistered channel is not
	 * shown.
	 */
	private static void createAlarmAssistanceGuideChannel() {
		Context context = AppContextHolder.getAppContext();
		NotificationManager notificationManager = (NotificationManager)
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel notificationChannel = 
			new NotificationChannel("alarm_assistance_guide_notification_channel_id", 
			context.getString(StringRes.notification_title), NotificationManager.IMPORTANCE_HIGH);
		notificationChannel.enableVibration(true);
		notificationManager.createNotificationChannel(notificationChannel);
	}
	
	/**
	 * Answers only by handing n to NotificationUtil.hasActiveNotification; no SOS setting is read
	 * here.
	 */
	public static boolean isSosEnabled(int n) {
		return NotificationUtil.hasActiveNotification(n);
	}
	
	/**
	 * Supplies the debug text that showSosForegroundNotification hands to LogUtil.logDebugLazy
	 * through a lambda.
	 */
	private static String sosNotificationLogMessage() {
		return "sendSOSNotification channelId = sos_notification_channel_id";
	}
	
	/**
	 * Tapping the body or the single button fires the same PendingIntent, which opens
	 * SOSEmergencyCallSettingActivity with checkAlarmAssistanceStatement set to true. Unlike the
	 * cancel methods, the context is not null-checked here.
	 */
	public static void showAlarmAssistanceUpdateNotification(Context context) {
		Intent intent = new Intent(context, SOSEmergencyCallSettingActivity.class);
		intent.addFlags(0x10008000);
		intent.putExtra("checkAlarmAssistanceStatement",true);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, ReceiverCompat.withExportFlag(0x10000000,false));
		String title = context.getString(PrefStringRes.alarm_assistance_update_title);
		String content = context.getString(PrefStringRes.alarm_assistance_update_content);
		String button = context.getString(PrefStringRes.alarm_assistance_update_button);
		NotificationCompat.Builder updateBuilder = buildAlarmAssistanceGuideBuilder(context)
			.setContentTitle(title)
			.setContentText(content)
			.setContentIntent(pendingIntent)
			.addAction(DrawableRes.notification_small_icon, button , pendingIntent);
		createAlarmAssistanceGuideChannel();
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling 1011 first removes any earlier copy, so the notice is posted anew rather than
		// updated in place.
		mManager.cancel(1011);
		mManager.notify(1011, updateBuilder.build());
	}
	
	public static void sendAlarmAssistanceGuideNotification(Context context) {
		LogUtil.logDebugTagged(TAG, "sendAlarmAssistanceGuideNotification");
		// Both guards run before the counter changes, so a refused call leaves the count
		// untouched.
		if (context == null || !shouldShowAlarmAssistanceGuide()) {
			return;
		}
		BasePrefs prefs = SosPrefs.INSTANCE;
		// The show counter is raised before posting, which caps the notice at three appearances.
		// Counts 0, 1 and 2 pass shouldShowAlarmAssistanceGuide and each rises by one; at 3 the
		// check fails.
		prefs.putInt("key_show_alarm_assistance_guide_notification_times", prefs.getInt("key_show_alarm_assistance_guide_notification_times", 0) + 1);
		// Each PendingIntent below gets its own request code, 0 to 3, so the two broadcasts and
		// the two activity launches stay separate pending intents. The not-remind and delete
		// broadcasts go to AlarmAssistanceNotificationReceiver. The set-now and tap intents open
		// SOSEmergencyCallSettingActivity with the alarm assistance fragment key.
		PendingIntent notRemindIntent = PendingIntent.getBroadcast(context, 0, 
			new Intent("oppo.intent.action.alarm_assistance_guide_notification_not_remind", null, context, AlarmAssistanceNotificationReceiver.class), ReceiverCompat.withExportFlag(0x10000000,false));
		Intent now = new Intent(context, SOSEmergencyCallSettingActivity.class);
		now.setAction("oppo.intent.action.alarm_assistance_guide_notification_set_now");
		now.putExtra(":settings:fragment_args_key", "pref_key_alarm_assistance");
		now.addFlags(0x8000);
		PendingIntent setNowIntent = PendingIntent.getActivity(context, 1, now, ReceiverCompat.withExportFlag(0x10000000,false));
		PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 2,
			new Intent("oppo.intent.action.alarm_assistance_guide_notification_delete" , null , context , AlarmAssistanceNotificationReceiver.class) , ReceiverCompat.withExportFlag(0x10000000,false));
		Intent click = new Intent(context , SOSEmergencyCallSettingActivity.class);
		click.setAction("oppo.intent.action.alarm_assistance_guide_notification_click_self");
		click.putExtra(":settings:fragment_args_key", "pref_key_alarm_assistance");
		click.addFlags(0x8000);
		PendingIntent clickPending = PendingIntent.getActivity(context , 3 , click , ReceiverCompat.withExportFlag(0x10000000,false));
		
		String title = context.getString(StringRes.alarm_assistance_guide_title);
		String content = context.getString(StringRes.alarm_assistance_guide_content);
		String stopButton = context.getString(StringRes.not_remind_button);
		String setNowButton = context.getString(StringRes.set_now_button);
		NotificationCompat.Builder builder = buildAlarmAssistanceGuideBuilder(context)
			.setContentTitle(title)
			.setContentText(content)
			.setContentIntent(clickPending)
			.setDeleteIntent(deleteIntent)
			.addAction(DrawableRes.notification_small_icon, stopButton , notRemindIntent)
			.addAction(DrawableRes.notification_small_icon, setNowButton , setNowIntent);
		createAlarmAssistanceGuideChannel();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same cancel-then-notify order as the update notice, here under id 1001.
		notificationManager.cancel(1001);
		notificationManager.notify(1001, builder.build());
	}
	
	/**
	 * Puts the calling service in the foreground under id 1000, with an emergency call notice on
	 * the silent, low-importance foreground channel.
	 */
	public static void showEmergencyCallNotification(Service service, boolean checkShowGuide) {
		LogUtil.logDebugTagged(TAG, "sendEmergencyCallNotification channelId = sos_foreground_notification_channel_id");
		String channelName = service.getString(StringRes.notification_title);
		String okButtonText = service.getString(StringRes.emergency_call_text);
		// text starts as the same string as okButtonText and changes to the guide string only when
		// checkShowGuide is true.
		String text = okButtonText;
		if (checkShowGuide) {
			text = service.getString(StringRes.emergency_call_guide_text);
		}
		Notification.BigTextStyle mediaStyle = new Notification.BigTextStyle();
		Notification.Builder builder = 
			new Notification.Builder(service, "sos_foreground_notification_channel_id");
		// One PendingIntent built from EmergencyCallService.createStopIntent serves as both the
		// stop action and the delete intent, so dismissing the notice and pressing stop send the
		// same request.
		PendingIntent stopIntent = PendingIntent.getService(service, 0, EmergencyCallService.createStopIntent(service), ReceiverCompat.withExportFlag(0x10000000,false));
		String stopButtonText = service.getString(StringRes.stop_button);
		Notification.Action action =
			new Notification.Action.Builder(null, stopButtonText , stopIntent).build();
		builder.setAutoCancel(false)
			.setOngoing(false)
			.setShowWhen(true)
			.setDeleteIntent(stopIntent)
			.setWhen(System.currentTimeMillis())
			.setContentText(text)
			.setSmallIcon(DrawableRes.notification_small_icon)
			.setVisibility(1)
			.setChannelId("sos_foreground_notification_channel_id")
			.addAction(action)
			.setStyle(mediaStyle);
		builder.setContentTitle(channelName);
		builder.setForegroundServiceBehavior(1);
		Notification notification = builder.build();
		// The flag is set on the built Notification because no builder call here sets it; it keeps
		// a clear-all from removing the notice.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationChannel notificationChannel =
			new NotificationChannel("sos_foreground_notification_channel_id", 
			service.getString(StringRes.sos_channel_name), NotificationManager.IMPORTANCE_LOW);
		notificationChannel.setSound(null, null);
		NotificationManager manager = 
			(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created before startForeground so the foreground notification has a
		// registered channel to post to.
		manager.createNotificationChannel(notificationChannel);
		service.startForeground(1000, notification);
	}
	
	/**
	 * Follows the same foreground pattern as the emergency call notice, under id 1003. The
	 * long-unused text is its only content, and it has no tap target and no actions.
	 */
	public static void showLongtimeUnusedNotification(Service service) {
		LogUtil.logDebugTagged(TAG, "sendLongtimeUnusedNotification channelId = longtimeunused_notification_channel_id");
		String channelName = service.getString(PrefStringRes.longtime_unused_text);
		Notification.BigTextStyle mediaStyle = new Notification.BigTextStyle();
		Notification.Builder builder = 
			new Notification.Builder(service, "longtimeunused_notification_channel_id");
		builder.setAutoCancel(false)
			.setOngoing(false)
			.setShowWhen(true)
			.setWhen(System.currentTimeMillis())
			.setContentText(channelName)
			.setSmallIcon(DrawableRes.notification_small_icon)
			.setVisibility(1)
			.setChannelId("longtimeunused_notification_channel_id")
			.setStyle(mediaStyle);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationChannel notificationChannel =
			new NotificationChannel("longtimeunused_notification_channel_id", 
			service.getString(StringRes.longtime_unused_channel_name), NotificationManager.IMPORTANCE_LOW);
		notificationChannel.setSound(null, null);
		NotificationManager manager =
			(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(notificationChannel);
		service.startForeground(1003, notification);
	}
	
	/**
	 * Starts the SOS foreground notice under id 100, the id cancelSosNotification removes.
	 * showLowPriority acts by its value: true posts on the high-importance
	 * sos_notification_channel_id channel, and false posts on the low-importance foreground
	 * channel that showEmergencyCallNotification also uses.
	 */
	public static void showSosForegroundNotification(Context context, boolean showLowPriority, int subId, int foregroundType) {
		LogUtil.logDebugLazy(TAG, () -> sosNotificationLogMessage());
		Notification.BigTextStyle mediaStyle = new Notification.BigTextStyle();
		Notification.Builder builder;
		String text;
		NotificationChannel notificationChannel;
		if (showLowPriority) {
			builder = new Notification.Builder(context, "sos_notification_channel_id").setChannelId("sos_notification_channel_id");
			// When no full location permission is denied, the body shows the SOS text and a tap
			// opens NotificationActivity carrying subId. If any permission is denied, the
			// permission text is shown and the notice has no tap target.
			if (PermissionUtils2.getDeniedPermissions(context, PermissionUtils2.fullLocationPermissions).size() == 0) {
				text = context.getString(StringRes.sos_notification_text);
				Intent intent = new Intent(context, NotificationActivity.class);
				intent.putExtra("subId", subId);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, ReceiverCompat.withExportFlag(0x08000000,false));
				builder.setContentIntent(pendingIntent);
			} else {
				text = context.getString(StringRes.sos_notification_permission_text);
			}
			notificationChannel = new NotificationChannel("sos_notification_channel_id", context.getString(StringRes.sos_channel_name), NotificationManager.IMPORTANCE_HIGH);
		} else {
			builder = new Notification.Builder(context, "sos_foreground_notification_channel_id").setChannelId("sos_foreground_notification_channel_id");
			text = context.getString(StringRes.sos_foreground_text);
			notificationChannel = new NotificationChannel("sos_foreground_notification_channel_id", context.getString(StringRes.sos_channel_name), NotificationManager.IMPORTANCE_LOW);
		}
		builder.setAutoCancel(false).setOngoing(false).setShowWhen(true).setWhen(System.currentTimeMillis()).setContentText(text).setSmallIcon(DrawableRes.notification_small_icon).setVisibility(1).setStyle(mediaStyle);
		builder.setForegroundServiceBehavior(1);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// Sound is removed on both channels, including the high-importance one.
		notificationChannel.setSound(null, null);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(notificationChannel);
		// Only a Service can go to the foreground. For any other context the channel is still
		// created, but nothing is posted.
		if (context instanceof Service) {
			((Service) context).startForeground(100, notification, foregroundType);
		}
	}
	
	/**
	 * Allowed only while the not-remind flag is false and fewer than three notices have been
	 * counted. For example, flag false with times 2 gives true, and times 3 gives false. When
	 * unset, the prefs read as false and 0.
	 */
	public static boolean shouldShowAlarmAssistanceGuide() {
		BasePrefs prefs = SosPrefs.INSTANCE;
		boolean setAlarmAssistanceGuideNotificationNotRemind = prefs.getBoolean("key_set_alarm_assistance_guide_notification_not_remind", false);
		int times = prefs.getInt("key_show_alarm_assistance_guide_notification_times", 0);
		LogUtil.logDebugTagged(TAG, "should show guide:" + setAlarmAssistanceGuideNotificationNotRemind + "," + times);
		return !setAlarmAssistanceGuideNotificationNotRemind && times < 3;
	}
	
}
