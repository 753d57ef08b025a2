/*
 * Builds and posts the earthquake warning notification under id 101 from the cached earthquake
 * data. showEarthquakeNotification does the work, and notifyEarthquake only forwards to it. It
 * opens an OperationStatistics record, picks one data entry, reads the stored position, builds
 * title and body with buildNotificationText, wraps them with buildNotification and
 * buildWarningIntent, sets up the channels and then re-posts id 101. After the record is opened,
 * each failure path except the update-only check closes it with its own end call. A posted
 * notification closes it with finishSuccessOperation307.
 */
package earthquake.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.earthquake2.EarthquakeTestManager
import com.brivitor.sdk.common.QuakeManager
import com.brivitor.sdk.utils.LocationUtil
import com.brivitor.sdk.utils.PreferencesHelper
import com.brivitor.sdk.utils.Utils
import com.oplus.earthquake.EarthquakeInit
import com.oplus.earthquake.data.EQConstants
import com.oplus.earthquake.data.EQWarningInfoCache
import com.oplus.earthquake.data.EarthquakeInfoData
import com.oplus.earthquake.data.OperationFlow
import com.oplus.earthquake.receiver.EarthquakeNotificationDeleteReceiver
import com.oplus.earthquake.ui.EarthquakeWarningActivity
import com.oplus.earthquake.utils.EQWarningUtils
import com.oplus.sos.utils.DrawableUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.NotificationUtil
import com.oplus.sos.utils.ReceiverCompat
import earthquake.WarningInfoStore
import earthquake.warning2.OperationStatistics
import res.AppStrings
import res.IconRes

object EarthquakeNotifier {

    // 创建通知通道
    private fun createNotificationChannels(context: Context, notificationManager: NotificationManager) {
        // Removes the "_id_new" channel if it exists. No channel with that id is created again,
        // and buildNotification never names it.
        val oldChannel = notificationManager.getNotificationChannel("earthquake_notification_channel_id_new")
        if (oldChannel != null) {
            notificationManager.deleteNotificationChannel("earthquake_notification_channel_id_new")
        }

        val lowChannel = notificationManager.getNotificationChannel("earthquake_notification_channel_low_id")
        val newLowChannel = notificationManager.getNotificationChannel("earthquake_notification_channel_low_id_new")
        // Skips the rebuild once the old low channel is gone and the new low one exists. The first
        // full run deletes the old ids below, so later calls return here and leave the existing
        // channels as they are.
        if (lowChannel == null && newLowChannel != null) {
            return
        }

        // This channel is picked when isLowImportance is false. It has default importance, and
        // sound and vibration are off.
        val channel = NotificationChannel(
            "earthquake_notification_channel_default_id_new", context.getString(
                AppStrings.channelName
            ), NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.setSound(null, null)
        channel.enableVibration(false)

        // This channel is created with IMPORTANCE_HIGH and vibration on. buildNotification picks
        // it when isLowImportance is true, which happens when the warning screen is not in front
        // and the call is not an update.
        val lowImportanceChannel = NotificationChannel(
            "earthquake_notification_channel_low_id_new", context.getString(
                AppStrings.channelName
            ), NotificationManager.IMPORTANCE_HIGH
        )
        lowImportanceChannel.enableVibration(true)

        notificationManager.createNotificationChannel(channel)
        notificationManager.createNotificationChannel(lowImportanceChannel)
        notificationManager.deleteNotificationChannel("earthquake_notification_channel_default_id")
        notificationManager.deleteNotificationChannel("earthquake_notification_channel_low_id")
        notificationManager.deleteNotificationChannel("earthquake_notification_channel_id")
    }

    // 构建PendingIntent
    private fun buildWarningIntent(context: Context): PendingIntent {
        // Opens EarthquakeWarningActivity with source_type 2. The current warning info and alert
        // state are copied in as extras at build time.
        val intent = Intent(context, EarthquakeWarningActivity::class.java)
        intent.putExtra("source_type", 2)
        intent.putExtra("warning_info", WarningInfoStore.getInstance().warningInfo)
        intent.putExtra("is_alerted", QuakeManager.isAlerted())

        // The request code is 0 and FLAG_UPDATE_CURRENT is passed through
        // ReceiverCompat.withExportFlag. A matching PendingIntent that already exists therefore
        // has its extras replaced by the latest values.
        return PendingIntent.getActivity(context, 0, intent, ReceiverCompat.withExportFlag(PendingIntent.FLAG_UPDATE_CURRENT, false))
    }

    // 构建通知
    private fun buildNotification(context: Context, title: String, content: String, isLowImportance: Boolean): android.app.Notification {
        val pendingIntent = buildWarningIntent(context)
        val bigTextStyle = Notification.BigTextStyle()
            .setBigContentTitle(title)
            .bigText(content)

        // Both ids are created in createNotificationChannels. showEarthquakeNotification calls
        // that before posting, so the named channel exists when notify runs.
        val channelId = if (isLowImportance) "earthquake_notification_channel_low_id_new" else "earthquake_notification_channel_default_id_new"
        // Dismissing the notification sends a broadcast to EarthquakeNotificationDeleteReceiver.
        // That intent is built from the application context, not from the passed context.
        val builder = Notification.Builder(context, channelId)
            .setDeleteIntent(
                PendingIntent.getBroadcast(
                    EarthquakeInit.getApplicationContext(), 0,
                    Intent(
                        "oppo.intent.action.DELETE_EARTHQUAKE_NOTIFICATION",
                        null,
                        EarthquakeInit.getApplicationContext(),
                        EarthquakeNotificationDeleteReceiver::class.java
                    ),
                    ReceiverCompat.withExportFlag(0, false)
                )
            )

        // Auto-cancel is off, so tapping opens the warning screen but the notification stays
        // posted. The shown time is the build time. If the drawable can't be loaded, no large icon
        // is set.
        return builder
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pendingIntent)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setAutoCancel(false)
            .setShowWhen(true)
            .setWhen(System.currentTimeMillis())
            .setStyle(bigTextStyle)
            .setSmallIcon(IconRes.smallIcon)
            .setLargeIcon(context.getDrawable(IconRes.largeIcon)?.let { DrawableUtil.toBitmap(it) })
            .build()
    }

    // 构建通知文本 - 返回Pair<title, content>
    private fun buildNotificationText(context: Context, dataBean: EarthquakeInfoData.DataBean, currentLatitude: Float, currentLongitude: Float): Pair<String, String> {
        // Title and body both depend on LocationUtil.isLocationNotValid for the given coordinates.
        // Without a valid position, the body shows time, epicenter and magnitude, and the title is
        // fixed. With a valid position, the title carries time, epicenter and magnitude, and the
        // body reports the local intensity.
        val epicenter = dataBean.getEpicenter()
        val warningTime = dataBean.getStartAt()
        val formattedWarningTime = EQWarningUtils.formatTime(warningTime, "HH:mm")
        val magnitude = dataBean.getMagnitude()
        val formattedMagnitude = Utils.formateMeihuan(magnitude, 1)
        // Intensity at the user's position is computed from the magnitude and both coordinate
        // pairs. It is formatted with the same call and argument 1 as the magnitude, then parsed
        // back with toFloat, so that string must be numeric.
        val intensity = EQWarningUtils.getIntensity(magnitude, currentLatitude, currentLongitude, dataBean.getLatitude(), dataBean.getLongitude())
        val formattedIntensity = Utils.formateMeihuan(intensity, 1)
        val shockLevel = EQWarningUtils.getShockLevel(formattedIntensity.toFloat())
        // If this is empty, each level picks its template without a location.
        val currentLocation = EQWarningUtils.getCurrentLocation()

        val content = if (LocationUtil.isLocationNotValid(currentLatitude, currentLongitude)) {
            context.getString(AppStrings.contentNoLocation, formattedWarningTime, dataBean.getEpicenter(), formattedMagnitude)
        } else {
            // Each shock level 1 to 4 has a pair of templates, and both templates receive
            // intensity and currentLocation. A template with fewer placeholders ignores the extra
            // argument. Any other level gives an empty body, while the title is still set.
            when (shockLevel) {
                2 -> context.getString(
                    if (TextUtils.isEmpty(currentLocation)) {
                        AppStrings.shockLevel2Content
                    } else {
                        AppStrings.shockLevel2ContentWithLocation
                    }, formattedIntensity, currentLocation
                )
                3 -> context.getString(
                    if (TextUtils.isEmpty(currentLocation)) {
                        AppStrings.shockLevel3Content
                    } else {
                        AppStrings.shockLevel3ContentWithLocation
                    }, formattedIntensity, currentLocation
                )
                4 -> context.getString(
                    if (TextUtils.isEmpty(currentLocation)) {
                        AppStrings.shockLevel4Content
                    } else {
                        AppStrings.shockLevel4ContentWithLocation
                    }, formattedIntensity, currentLocation
                )
                1 -> context.getString(
                    if (TextUtils.isEmpty(currentLocation)) {
                        AppStrings.shockLevel1Content
                    } else {
                        AppStrings.shockLevel1ContentWithLocation
                    }, formattedIntensity, currentLocation
                )
                else -> ""
            }
        }

        // Uses the same validity test as the body, so title and body always come from the same
        // case.
        val title = if (LocationUtil.isLocationNotValid(currentLatitude, currentLongitude)) {
            context.getString(AppStrings.titleNoLocation)
        } else {
            context.getString(AppStrings.titleWithEpicenter, formattedWarningTime, epicenter, formattedMagnitude)
        }

        return Pair(title, content)
    }

    // 发送地震通知 - 直接使用operation
    @JvmStatic
    fun notifyEarthquake(context: Context, operation: OperationFlow?, isDebugMode: Boolean) {
        // Forwards with forceDisplay and isUpdateQuake both false.
        showEarthquakeNotification(context, operation, isDebugMode)
    }

    // 发送地震通知 - 直接使用operation
    @JvmStatic
    fun showEarthquakeNotification(context: Context, operation: OperationFlow?, isDebugMode: Boolean, forceDisplay: Boolean = false, isUpdateQuake: Boolean = false) {
        // A null operation returns before any statistics record is opened.
        if (operation == null) return

        // The returned value goes, together with operation, to every end call below and to no
        // other call.
        val operation305or306 = OperationStatistics.startOperation305_Or_306(operation, isDebugMode)
        // The cached data is filtered through EarthquakeTestManager with the debug flag before
        // use.
        val earthquakeInfoData = EarthquakeTestManager.filterEarthquakeInfoChoice(EQWarningInfoCache.getInstance().getEarthquakeInfoData(), isDebugMode)

        if (earthquakeInfoData == null) {
            OperationStatistics.endOperation3063_Or_3053(operation, operation305or306, isDebugMode)
            LogUtil.logInfoTagged("EQWaring_EarthquakeNotification", "sendEarthquakeWarningNotification, EarthquakeInfoData is null .")
            return
        }

        val dataBean = EarthquakeTestManager.selectDataBean(earthquakeInfoData.getData(), isDebugMode)
        if (dataBean == null) {
            OperationStatistics.endOperation3062_Or_3052(operation, operation305or306, isDebugMode)
            LogUtil.logInfoTagged("EQWaring_EarthquakeNotification", "sendEarthquakeWarningNotification, EarthquakeInfoData.DataBean is null .")
            return
        }

        // An update call only refreshes a notification 101 that is already active. Otherwise it
        // returns without posting and without closing the opened record.
        if (isUpdateQuake && !NotificationUtil.hasActiveNotification(101)) {
            LogUtil.logInfoTagged("EQWaring_EarthquakeNotification", "sendEarthquakeWarningNotification return update not showing")
            return
        }

        // The stored position reads as 0f for a missing key. Only the latitude goes through
        // resolveFloatValue; the longitude is used as read.
        val currentLatitude = PreferencesHelper.getFloat("latitude", 0f)
        val currentLongitude = PreferencesHelper.getFloat("longitude", 0f)

        val mockLatitude = EarthquakeTestManager.resolveFloatValue(currentLatitude, isDebugMode)

        // Outside debug mode, an invalid position records end call 3061 but still posts, and
        // buildNotificationText then uses its no-location title and body. In debug mode the method
        // stops here.
        if (LocationUtil.isLocationNotValid(mockLatitude, currentLongitude)) {
            LogUtil.logInfoTagged("EQWaring_EarthquakeNotification", "sendEarthquakeWarningNotification,invalid current latitude and longitude.")
            OperationStatistics.endOperation3061_Or_3051(operation, operation305or306, isDebugMode)
            if (isDebugMode) return
        }

        // forceDisplay counts as foreground without checking which activity is in front.
        val isForeground = forceDisplay || EQWarningUtils.isActivityForeground(context, EQConstants.EARTHQUAKE_WARING_ACTIVITY_NAME)
        LogUtil.logDebugTagged("EQWaring_EarthquakeNotification", "sendEarthquakeWarningNotification, isForeground = $isForeground, onlyUpdate = $isUpdateQuake")

        // For example, isForeground=false and isUpdateQuake=false give true, which selects the
        // IMPORTANCE_HIGH channel with vibration. Either flag being true gives the silent
        // default-importance channel.
        val isLowImportance = !isForeground && !isUpdateQuake

        // 构建通知文本
        val notificationText = buildNotificationText(
            context,
            dataBean,
            mockLatitude,
            currentLongitude
        )

        val notification = buildNotification(
            context,
            notificationText.first,
            notificationText.second,
            isLowImportance
        )

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // EarthquakeTestManager chooses the manager to post with, based on the debug flag. A null
        // result ends the record with 3066 and posts nothing.
        val selectedManager = EarthquakeTestManager.selectNotificationManager(notificationManager, isDebugMode)

        if (selectedManager == null) {
            OperationStatistics.endOperation3066_Or_3056(operation, operation305or306, isDebugMode)
            LogUtil.logInfoTagged("EQWaring_EarthquakeNotification", "sendEarthquakeWarningNotification, notificationManager is null.")
            return
        }

        // Channels are set up on every post, because the channel id inside the built notification
        // must exist when notify runs.
        createNotificationChannels(context, selectedManager)
        // Cancelling and then notifying on the same id 101 removes the previous entry and posts
        // the new one. This path therefore leaves one notification 101.
        selectedManager.cancel(101)
        selectedManager.notify(101, notification)

        val status = EarthquakeInit.sCurrentStatus
        // Statuses 3 and 4 of EarthquakeInit.sCurrentStatus turn the auto-open flag off. Any other
        // value, for example 0, passes true.
        val shouldAutoOpen = !(status == 3 || status == 4)

        OperationStatistics.finishSuccessOperation307(operation, shouldAutoOpen)
    }
}
