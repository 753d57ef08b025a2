/*
 * Builds an emergency text message from a Bundle and sends it by SMS to a comma-separated list of
 * recipients. For message type 0, send picks the subscription and calls sendSms. sendSms formats
 * the text per recipient through the current WorkStrategy, splits it into SMS parts and sends them
 * with one sent-status PendingIntent per part. Static and shared counters track the sends and
 * decide when SOS emergency mode is left.
 */
package sos.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.oplus.sos.mms.SendStatusReceiver;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.ReceiverCompat;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.workmode.WorkConfig;
import com.oplus.sos.workmode.WorkModeManager;
import com.oplus.sos.workmode.WorkStrategy;

import satellite.AppContextHolder;
import app.location.SosMessageSender;
import app.tracking.EmergencyTrackReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SosMessage {
    /**
     * Shared by all instances. It is incremented once per type-0 send, whatever the number of
     * recipients, and is overwritten by setSentCount.
     */
    private static int sentCount = 0;
    /**
     * 消息类型	Integer	-1：无SOS 0：短信	必填
     */
    private int messageType;
    /**
     * 收件人号码列表		必填
     */
    private String recipients;

    private Context mContext;

    private String filePath;
    private String locationText;
    private String subject;
    private int subId;

    public  SosMessage(Context context, Bundle data) {
        this.mContext = context;

        // Missing keys fall back to -1 for the type, which the queue skips and send ignores. subId
        // falls back to Integer.MAX_VALUE, which send resolves later.
        messageType = data.getInt("sos_message_type", -1);
        recipients = data.getString("sos_recipients");
        filePath = data.getString("sos_file_path");
        locationText =data.getString("sos_location_text");
        subject = data.getString("sos_subject");
        subId = data.getInt("subId", Integer.MAX_VALUE);
        LogUtil.logDebugLazy("SOSHelperAppSOSMessage", this::describe);
    }

    private void exitSosModeIfDone(Context context) {
        // The shared count is decremented only under forceSend, because the && short-circuit
        // leaves it untouched otherwise. The call that takes it to exactly 0 exits emergency mode,
        // so one decrement happens per sendSms call rather than per recipient.
        if (SosMessageSender.forceSend && SosMessageSender.sendCount.decrementAndGet() == 0) {
            SOSUtils.exitSOSEmergencyMode(context);
        }
    }

    private String describe() {
        return "onReceive mMessageType=" + messageType + ",mFilePath="
                + filePath + ",mSubject=" + subject;
    }

    private void sendSms(Context context, String text, String[] client, int subId) {
        for (int i = 0; i < client.length; i++) {
            String messageText = buildSmsText(text,
                    client[i], subId);
            ArrayList<String> divideMessages = SmsManager.getDefault()
                    .divideMessage(messageText);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>(
                    divideMessages.size());
            Intent intent = new Intent("com.oppo.sos.receiver.SendStatusReceiver.SMS_SENT",
                    null, mContext, SendStatusReceiver.class);
            intent.putExtra("message_send_is_from_help_message",
                    true);
            // Each part gets its own broadcast PendingIntent with request code j, so a three-part
            // message yields codes 0, 1 and 2. All of them point at SendStatusReceiver with the
            // help-message extra set.
            for (int j = 0; j < divideMessages.size(); j++) {
                PendingIntent sentPI = PendingIntent.getBroadcast(
                        mContext, j, intent, ReceiverCompat.withExportFlag(0, true));
                sentIntents.add(sentPI);
            }
            LogUtil.logDebugTagged("SOSHelperAppSOSMessage", "sendSms by subId=" + subId);
            SmsManager.getSmsManagerForSubscriptionId(subId)
                    .sendMultipartTextMessage(client[i], null,
                            divideMessages, sentIntents, null);
        }

        exitSosModeIfDone(context);
    }

    public static void setSentCount(int count) {
        sentCount = count;
    }

    /**
     * Without a WorkStrategy the text is returned as is. Otherwise the strategy gets the text, the
     * number SOSUtils.getPhoneNumber gives for subId, and the recipient.
     */
    public static String buildSmsText(String text, String client, int subId) {
        String phone = SOSUtils.getPhoneNumber(AppContextHolder.getContext(), subId);
        WorkStrategy strategy = WorkModeManager.INSTANCE.getWorkStrategy();
        return (strategy != null) ? strategy.formatSmsText(text, phone, client) : text;
    }

    /**
     * Returns null for a null or empty recipient string, otherwise only the non-empty
     * comma-separated entries: "a,,b" gives [a, b], while ",," gives an empty array rather than
     * null.
     */
    public String[] getRecipientArray(){
        String[] clients = null;
        if (!TextUtils.isEmpty(getRecipients())) {
            List<String> list = new ArrayList<>();
            String[] contacts = getRecipients().split(",");
            for(String s: contacts) {
                if (!TextUtils.isEmpty(s)){
                    list.add(s);
                }
            }
            clients = list.toArray(new String[list.size()]);
        }

        return clients;
    }


    public String getLocationText() {
        return locationText;
    }


    public int getMessageType() { return messageType;}

    public String getRecipients() { return  recipients; }

    public void send() {
        // An empty array passes this check. For type 0, sendSms then sends nothing but still runs
        // exitSosModeIfDone, and the counter is still incremented and reported.
        String[] clients = getRecipientArray();
        if (clients == null) {
            return;
        }
        String text = getLocationText();
        if (messageType == 0) {

            // Integer.MAX_VALUE means no subscription was given; fall back to the work config's default
            final int newSubId = (subId == Integer.MAX_VALUE) ?
                    (Optional.ofNullable(WorkModeManager.INSTANCE.getWorkConfig())
                            .map(WorkConfig::getDefaultSubId).orElse(Integer.MAX_VALUE)) : subId;

            sendSms(mContext, text, clients, newSubId);
            ++sentCount;
            LogUtil.logDebugTagged("SOSHelperAppSOSMessage", "sendMessage sHasSendSMSCount = " + sentCount);
            EmergencyTrackReporter.reportMessageNumber(mContext, String.valueOf(sentCount));
        }
    }
}
