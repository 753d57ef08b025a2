/*
 * Sends the long-time-unused alert, with the last known location when it is usable, to the
 * emergency contacts. sendLongTimeUnusedSms picks one of two paths. When the message app can send
 * SOS SMS, one broadcast bundle names all recipients, and the stored message count is bumped and
 * reported. Otherwise each contact is sent a multipart SMS directly through SmsManager, with a
 * PendingIntent aimed at SendStatusReceiver that carries the contact index, the last-contact flag
 * and the retry count. Both paths build the body through buildLocationText, which falls back to
 * no-location text when coordinates are invalid or the location time fails validation.
 * sendSmsToContact is a plain pass-through that lets callers send to one contact with their own
 * retry count.
 */
package app.sms

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.SmsManager
import app.location.SosContact
import app.location.SosMessageSender
import app.sharelocation.LocationShareMessages
import com.oplus.sos.mms.SendStatusReceiver
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LongTimeUnusedReporter
import com.oplus.sos.utils.LongtimeUnusedPrefs
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.ReceiverCompat
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.SimInfoManager
import com.oplus.sos.workmode.WorkModeManager
import resources.PrefStringRes
import satellite.AppContextHolder
import sos.message.SosMessage

/**
 * Unified SMS sender for long-time-unused logic.
 *
 * Public entry:
 * - [sendLongTimeUnusedSms]: batch send to all contacts
 * - [sendSmsToSingleContact]: single-contact send with centralized PendingIntent and extras
 * - [sendSmsToContact]: wrapper for single-contact send
 * - [buildLocationText]: helper for composing message body used by external callers
 *
 * Design:
 * - Reuse SosMessage.buildSmsText to build SMS text
 */
object LongTimeUnusedSmsSender {
    private const val TAG = "LongTimeUnused_SendSmsManager"

    /**
     * 构建短信文本。
     * 位置可用时拼接前缀 + 长时间未使用提示 + 地址链接，否则使用前缀 + 默认文本。
     */
    @JvmStatic
    fun buildLocationText(context: Context = AppContextHolder.getAppContext()): String {
        // The first stored location supplies both the coordinates and the locationTime that decide
        // which text is built.
        val lastLocation = SOSUtils.getFirstLocationFromFile(context)
        val latitude = lastLocation.latitude
        val longitude = lastLocation.longitude
        // -1000.0 表示无效坐标
        return if (latitude == -1000.0 ||
            longitude == -1000.0 ||
            !LowBatteryUtils.isLocationTimeValid(lastLocation.locationTime)
        ) {
            // Fallback text carries no link, only the prefix plus the no-location string resource.
            buildDefaultText(context)
        } else {
            // The long-time-no-use text serves as a format template whose placeholder receives the
            // map link; with no config text the template is just the prefix.
            String.format(buildLongTimeNoUseText(context), LocationShareMessages.buildAmapLink(latitude, longitude))
        }
    }

    private fun getSmsPrefix(context: Context): String {
        val config = WorkModeManager.getWorkConfig()
        // The work-config prefix wins; the string resource is used when there is no config or it
        // returns null.
        return config?.getPrefixOfSmsRes() ?: context.getString(PrefStringRes.sms_prefix)
    }

    private fun buildLongTimeNoUseText(context: Context): String {
        // A missing config or null text leaves only the prefix.
        return getSmsPrefix(context) + (WorkModeManager.getWorkConfig()?.getLongTimeNoUseSmsText() ?: "")
    }

    private fun buildDefaultText(context: Context): String {
        return getSmsPrefix(context) + context.getString(PrefStringRes.sms_text_without_location)
    }

    /**
     * Hands the whole contact list to the message app in a single broadcast instead of sending one
     * SMS per contact.
     */
    private fun sendLongTimeUnusedNotice(myEmergency: ArrayList<SosContact>) {
        val bundle = Bundle().apply {
            // 默认类型为emergency message
            putInt("sos_message_type", 0)
            // Numbers are joined with commas, e.g. contacts A and B give "A,B"; an empty list
            // gives an empty string.
            putString("sos_recipients", myEmergency.joinToString(",") { it.number })
            // Without a work config, Int.MAX_VALUE is sent as the sub id.
            putInt("key_sub_id", WorkModeManager.getWorkConfig()?.getDefaultSubId() ?: 2147483647)
            putString("sos_location_text", buildLocationText())
        }
        SosMessageSender.broadcastSosMessage(AppContextHolder.getAppContext(), bundle)
        val prefs = LongtimeUnusedPrefs()
        // The count is read, incremented and written back, then read again so the report carries
        // the new value.
        prefs.setMessageCount(prefs.getMessageCount() + 1)
        LongTimeUnusedReporter.reportUnusedMessages(recipientSize = myEmergency.size, messageCount = prefs.getMessageCount())
    }

    private fun sendSmsToAllContacts(sendMessageType:Int,myEmergency: List<SosContact>) {
        // 0..<size excludes size, so an empty list sends nothing.
        for (index in 0..<myEmergency.size) {
            // Only the final index is flagged as last, e.g. three contacts give false, false,
            // true.
            val contactNumber = myEmergency[index].number
            // 在内部直接发送单条短信
            sendSmsToSingleContact(sendMessageType, contactNumber, index, index == myEmergency.size-1)
        }
    }

    /**
     * Send long-time-unused SMS to emergency contacts.
     * 联系人信息在方法内部获取，不由外部传入。
     *
     * @param sendMessageType send message type, passed on to each single-contact send
     */
    @JvmStatic
    fun sendLongTimeUnusedSms(sendMessageType:Int) {
        val myEmergency = SOSUtils.getMyEmergencyContacts()
        // The message-app branch ignores sendMessageType; only the direct branch passes it on.
        if (SosMessageSender.canSendSosSmsInMessageApp()) {
            sendLongTimeUnusedNotice(myEmergency)
        } else {
            sendSmsToAllContacts(sendMessageType,myEmergency)
        }
    }

    /**
     * 极简单联系人发送入口，仅保留业务所需参数。
     * 短信文本已内聚，无需外传。
     */
    @JvmStatic
    fun sendSmsToContact(sendMessageType: Int, phoneNumber: String, index: Int, isLastContact: Boolean, retryTimes: Int) {
        // Forwards with the default context; unlike the batch loop, which uses the default
        // retryTimes of 1, callers choose the retry count here.
        sendSmsToSingleContact(sendMessageType, phoneNumber, index, isLastContact, retryTimes)
    }

    /**
     * 发送短信的核心内部实现（统一处理PendingIntent、SIM绑定、短信拆分）。
     * 无发送短信权限时直接返回。
     *
     * @param sendMessageType  send message type
     * @param phoneNumber   联系方电话号码
     * @param index         联系方索引
     * @param isLastContact 是否为最后一个联系方
     * @param retryTimes    重试次数
     */
    @JvmStatic
    fun sendSmsToSingleContact(sendMessageType: Int,
                               phoneNumber: String,
                               index: Int,
                               isLastContact: Boolean = false,
                               retryTimes: Int = 1, context: Context = AppContextHolder.getAppContext()) {
        LogUtil.logDebugTagged(TAG, "sendSmsToSingleContact, sendMessageType $sendMessageType, index = $index")

        // Returning here creates no PendingIntent, so SendStatusReceiver never hears about this
        // contact.
        if (!PermissionUtils2.hasPermission(context, android.Manifest.permission.SEND_SMS)) {
            LogUtil.logWarnTagged(TAG, "do not have send sms permission, return")
            return
        }

        // Build intent for receiver
        val intent = Intent("com.oppo.sos.receiver.SendStatusReceiver.SMS_SENT", null, context, SendStatusReceiver::class.java).apply {
            // These extras let the status receiver tell long-time-unused sends apart and know
            // which contact a result belongs to.
            putExtra("message_send_is_from_longtime_unused", true)
            putExtra("message_send_contact_number", phoneNumber)
            putExtra("message_send_is_last_contact", isLastContact)
            putExtra("message_send_contact_index", index)
            if (isLastContact) {
                // The list size is derived from the last index, e.g. last index 2 gives size 3,
                // which holds when indexes start at 0 and are contiguous, as in
                // sendSmsToAllContacts.
                putExtra("message_send_contactlist_size", index + 1)
            }
            putExtra("retry_times", retryTimes)
        }

        val smsManager = SmsManager.getDefault()
        // The sub id comes from the work config first, then from the default voice subscription.
        val defaultSubId = WorkModeManager.getWorkConfig()?.getDefaultSubId()
            ?: SimInfoManager().getDefaultVoiceSubId()

        // Build text using centralized message builder
        val smsText = SosMessage.buildSmsText(buildLocationText(),phoneNumber,defaultSubId)
        // divideMessage splits text too long for one SMS into parts that are sent together as one
        // multipart message.
        val smsContents = smsManager.divideMessage(smsText)
        val pendingIntents = ArrayList<PendingIntent>(smsContents?.size ?: 0)
        if (smsContents != null && smsContents.size > 0) {
            // The contact index is the request code, so each contact gets its own PendingIntent;
            // FLAG_CANCEL_CURRENT replaces an earlier one with the same index, as on a retry.
            pendingIntents.add(
                PendingIntent.getBroadcast(
                    context,
                    index,
                    intent,
                    ReceiverCompat.withExportFlag(PendingIntent.FLAG_CANCEL_CURRENT, true)
                )
            )
            try {
                LogUtil.logDebugTagged(TAG, "sendMultipartTextMessage subId:$defaultSubId")
                // Sending uses the manager for the chosen subscription; the default manager above
                // only splits the text.
                val smg = SmsManager.getSmsManagerForSubscriptionId(defaultSubId)
                smg.sendMultipartTextMessage(phoneNumber, null, smsContents, pendingIntents, null)
            } catch (e: Exception) {
                // The failing frame's class, line and method are logged; the exception is not
                // rethrown, and this method does not retry.
                val stackTraceElement = e.stackTrace[0]
                val line = stackTraceElement.lineNumber
                val functionName = stackTraceElement.methodName
                LogUtil.logErrorTagged(
                    stackTraceElement.className,
                    "line:$line $functionName ${e.message}"
                )
            }
        }
    }

}
