/*
 * Sends a binary report as a text SMS on a given subscription, either through the messaging app or
 * directly through SmsManager. The bytes first pass through BitUtils.insertZeroBits and are read
 * as US-ASCII, so the payload travels as ordinary message text. sendType 1 marks the intents as
 * alarm and 2 as medical; other values get neither mark.
 */
package app.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.SmsManager
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.mms.SendStatusReceiver
import com.oplus.sos.utils.BitUtils
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ReceiverCompat
import com.oplus.sos.utils.SOSCommonUtil
import satellite.AppContextHolder

object SmsDataSender {
    @JvmStatic
    fun sendSmsData(
        smsData: ByteArray,
        subId: Int,
        sendType: Int,
        destAddress: String,
        context: Context = AppContextHolder.getContext()
    ) {
        val insertZeroBits = BitUtils.insertZeroBits(smsData)
        val smsDataStr = String(insertZeroBits, Charsets.US_ASCII)
        val hasMetaData = SOSCommonUtil.hasMetaData(
            context,
            "com.android.mms",
            "sos.report.message",
            "true"
        )
        LogUtil.logInfoTagged(
            "SmsUtilsFunctionAlarmAssistance",
            "sendSmsDataByMMS 1->Alarm 2->Medical:SendType = $sendType ,hasMetaData=$hasMetaData"
        )
        // The messaging-app route runs only when the app's metadata flag is "true" and it is also
        // the default SMS app; otherwise the SmsManager branch runs.
        if (hasMetaData && SosMessageSender.isMmsDefaultSmsApp(SOSHelperApp.getInstance())) {
            val bundle = Bundle().apply {
                putBoolean("key_sos_data_report_by_messaging", true)
                putInt("key_send_type", sendType)
                putInt("key_sub_id", subId)
                putString("key_sos_package", context.packageName)
                putString("key_dest_address", destAddress)
                putString("key_sms_data", smsDataStr)
                // For send types other than 1 or 2, no sent action is put in the bundle.
                when (sendType) {
                    1 -> putString(
                        "key_sent_action",
                        "com.oplus.sos.receiver.SendStatusReceiver.SMS_SENT_ALARM_ASSISTANCE"
                    )

                    2 -> putString(
                        "key_sent_action",
                        "com.oppo.sos.receiver.SendStatusReceiver.SMS_SENT_MEDICAL"
                    )
                }
            }
            Intent().apply {
                setAction(
                    "oppo.intent.action.SEND_SOS_MESSAGE"
                )
                setPackage("com.android.mms")
                putExtras(bundle)
                // The broadcast reaches only the messaging package, and only receivers that hold
                // the named permission.
                context.sendBroadcast(
                    this,
                    "oplus.permission.OPLUS_COMPONENT_SAFE"
                )
            }
        } else {
            val intent = Intent(
                "com.oppo.sos.receiver.SendStatusReceiver.SMS_SENT",
                null,
                context,
                SendStatusReceiver::class.java,
            ).apply {
                when (sendType) {
                    1 -> putExtra("message_send_is_from_alarm_assistance", true)
                    2 -> putExtra("message_send_is_from_medical_info", true)
                }
            }
            // Request codes 0 and 1 keep the alarm and medical PendingIntents apart, since intents
            // that differ only in extras would otherwise resolve to the same PendingIntent.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                when (sendType) {
                    1 -> 0
                    2 -> 1
                    else -> {
                        0
                    }
                },
                intent,
                ReceiverCompat.withExportFlag(0, true)
            )
            // This path sends smsDataStr as one text message with no delivery intent, and the sent
            // status goes to SendStatusReceiver.
            context.getSystemService(SmsManager::class.java)!!
                .createForSubscriptionId(subId)
                .sendTextMessage(destAddress, null, smsDataStr, pendingIntent, null)
        }
    }
}
