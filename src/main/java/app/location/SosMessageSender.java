/*
 * Turns queued contact matches into SOS text messages and hands each to the com.android.mms app by
 * broadcast or to SendMessageService. startSending runs one background thread that takes entries
 * from SosMessageQueue. Entries carrying a contact go out as a plain SOS text, and the others as a
 * location message to every shared-location contact, with a 5 second wait between messages.
 * stopSending sets the shared mIsExit flag that the loop checks, and interrupts the thread only
 * when the queue is empty. Each location message also records its recipient count in statistics.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.mms.SendMessageService;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.workmode.WorkConfig;
import com.oplus.sos.workmode.WorkModeManager;

import app.satellite.SatelliteStats;

import resources.PrefStringRes;

import satellite.StringRes;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import sos.statistics.SosStatistics;

import app.sharelocation.LocationShareMessages;

public class SosMessageSender {
    /**
     * ISO country codes, compared ignoring case, for which location messages get a subject line.
     */
    private static final String[] subjectCountryCodes = {"JP"};
    private static SosMessageSender instance;
    private static final String tag = ("SOSHelperApp" + SosMessageSender.class.getSimpleName());
    public static boolean forceSend = false;
    public  static AtomicInteger sendCount = new AtomicInteger(0);
    /**
     * Volatile so the send thread sees the writes made to it by stopSending and startSending.
     */
    private volatile boolean mIsExit = false;
    private Thread sendThread;

    /**
     * Tags the event as location_message only for matches whose count is 0, and with an empty type
     * otherwise; the caller supplies recipientSize.
     */
    private void reportRecipientCount(Context context, ContactMatch match, int recipientSize) {
        String messageType = "";
        if (match.getMatchCount() == 0) {
            messageType = "location_message";
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("message_type",messageType);
        map.put("recipient_size",String.valueOf(recipientSize));
        SosStatistics.trackRaw(context, "03", "0005", map, false);
        SatelliteStats.reportRecipientSize(recipientSize);
    }

    private SosMessageSender () {}

    public static SosMessageSender getInstance() {
        if (instance == null) {
            synchronized (SosMessageSender.class) {
                if (instance == null) {
                    instance = new SosMessageSender();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the current work mode's prefix when a work config exists, and the default prefix string
     * resource otherwise.
     */
    private static String getSmsPrefix(Context context) {
        WorkConfig workConfig = WorkModeManager.INSTANCE.getWorkConfig();
        return workConfig != null ? workConfig.getPrefixOfSmsRes() : context.getString(PrefStringRes.DEFAULT_SMS_PREFIX);
    }

    public static boolean isMmsDefaultSmsApp(Context context) {
        String curPackage = Telephony.Sms.getDefaultSmsPackage(context);
        boolean isDefaultSms = "com.android.mms".equals(curPackage);
        LogUtil.logDebugLazy(tag, () -> describeDefaultSmsApp(isDefaultSms));
        return isDefaultSms;
    }

    private static boolean isMmsInstalled() {
        SOSHelperApp application = SOSHelperApp.getInstance();
        return SOSUtils.isApkInstalled(application, "com.android.mms");
    }

    /**
     * All four checks must hold for the broadcast path: a work config exists, it enables sending
     * through the message app, the com.android.mms package is installed, and that package is the
     * default SMS app. Because of short-circuiting, the default-app lookup and its log run only
     * after the earlier checks pass.
     */
    public static boolean canSendSosSmsInMessageApp() {
        WorkConfig workConfig = WorkModeManager.INSTANCE.getWorkConfig();
        return workConfig != null &&
                workConfig.getSendSOSSmsInMessageApp() &&
                isMmsInstalled() &&
                isMmsDefaultSmsApp(SOSHelperApp.getInstance());
    }

    private static String describeDefaultSmsApp(boolean isDefaultSms) {
        return "isDefaultSmsApp: Mms is default sms app: " + isDefaultSms;
    }

    private static String describeSendMessage(int type) {
        return "sendMessage type=" + type + ",send next message after 5s.";
    }

    private String describeThreadState() {
        return "start send message thread, mIsExit=" + mIsExit;
    }

    /**
     * Handles queue entries that carry a contact: sends the fixed SOS text to that contact's
     * number, and sends nothing if the number is empty.
     */
    private void sendTextMessage(Context context, ContactMatch message) {
        if (message == null) {
            Log.w(tag, "sendMessage message is null, return.");
            return;
        }
        int type = message.getMatchCount();
        String recipients = message.getContact().getNumber();
        String msg = context.getString(StringRes.CONTACT_SOS_TEXT);
        if (!TextUtils.isEmpty(recipients)) {
            Bundle bundle = new Bundle();
            bundle.putInt("sos_message_type", type);
            bundle.putString("sos_recipients", recipients);
            bundle.putString("sos_location_text", msg);
            dispatchSosMessage(context, bundle);
        }
    }

    /**
     * Starts SendMessageService whenever canSendSosSmsInMessageApp is false, for example when
     * there is no work config.
     */
    private static void dispatchSosMessage(Context context, Bundle bundle) {
        if(canSendSosSmsInMessageApp()){
            broadcastSosMessage(context, bundle);
        } else {
            startSendService(context, bundle);
        }
    }

    /**
     * The broadcast goes only to the com.android.mms package and only to receivers holding the
     * given permission.
     */
    public static void broadcastSosMessage(Context context, Bundle b) {
        Intent sosIntent = new Intent();
        sosIntent.putExtras(b);
        sosIntent.setAction("oppo.intent.action.SEND_SOS_MESSAGE");
        sosIntent.setPackage("com.android.mms");
        sosIntent.putExtras(b);
        context.sendBroadcast(sosIntent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    private static void startSendService(Context context, Bundle bundle) {
        Intent serviceIntent = new Intent();
        serviceIntent.putExtras(bundle);
        serviceIntent.setClass(context, SendMessageService.class);
        context.startService(serviceIntent);
    }

    /**
     * The thread is interrupted only when the queue is empty. With entries still queued, it
     * finishes its current message and the 5 second pause, then sees mIsExit and leaves, and the
     * remaining entries stay queued. In that case sendThread is kept, so a startSending call
     * during the pause lets the same thread continue.
     */
    public void stopSending() {
        Log.d(tag, "stop send message thread.");
        mIsExit = true;
        if (sendThread != null && SosMessageQueue.getInstance().size() == 0) {
            sendThread.interrupt();
            sendThread = null;
        }
    }

    /**
     * Sends to every contact from LocationShareMessages rather than to the match's own contact.
     * Numbers are joined with commas and empty ones are skipped, so ["123", "", "456"] gives
     * "123,456"; if no number remains, nothing is sent.
     */
    public void sendMessageWithLocation(Context context, ContactMatch message) {
        if (message == null) {
            Log.w(tag, "sendMessage message is null, return.");
            return;
        }
        int type = message.getMatchCount();
        String file = message.getMatchLabel();
        StringBuffer sb = new StringBuffer("");
        List<SosContact> list = LocationShareMessages.getContacts();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String number = list.get(i).getNumber();
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (sb.length() == 0) {
                    sb.append(number);
                } else {
                    sb.append(",");
                    sb.append(number);
                }
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            LogUtil.logDebugLazy(tag, () -> describeSendMessage(type));
            Bundle bundle = new Bundle();
            bundle.putInt("sos_message_type", type);
            bundle.putString("sos_recipients", sb.toString());
            bundle.putString("sos_file_path", file);
            // The match's priority is sent as the subscription id under both keys.
            bundle.putInt("subId", message.getPriority());
            bundle.putInt("key_sub_id", message.getPriority());
            // Location fields and text are added only when hasNoMatches is true; otherwise the
            // bundle carries just the type, recipients, file path and subscription.
            if (message.hasNoMatches()) {
                double latitude;
                double altitude;
                String msg;
                // -1000.0 marks a coordinate that is not available
                if (message.isFound()) {
                    // A found match takes the first stored location and the prefixed share
                    // message, or the default message when both coordinates are -1000.0.
                    LocationDataBean data = SOSUtils.getFirstLocationFromFile(context);
                    latitude = data.getLatitude();
                    altitude = data.getLongitude();
                    String locationMessage = latitude==-1000.0 && altitude==-1000.0 ? LocationShareMessages.buildDefaultMessage() : LocationShareMessages.buildShareMessage();
                    msg = getSmsPrefix(context) + locationMessage;
                } else if (message.isComplete()) {
                    msg = context.getString(StringRes.LAST_LOCATION_FORMAT);
                    HashMap<String, Double> hashMap = SOSUtils.getLastLocationFormFile(context);
                    latitude = hashMap.get("last_location_latitude");
                    altitude = hashMap.get("last_location_longitude");
                } else {
                    msg = context.getString(StringRes.CURRENT_LOCATION_FORMAT);
                    HashMap<String, Double> hashMap = SOSUtils.getLastLocationFormFile(context);
                    latitude = hashMap.get("last_location_latitude");
                    altitude = hashMap.get("last_location_longitude");
                }
                // A link built from the coordinates fills the format only when both coordinates
                // are available. Without a position, a complete match gets the unavailable text,
                // while the other cases keep their text unformatted.
                if (latitude != -1000.0 && altitude != -1000.0) {
                    msg = String.format(msg, LocationShareMessages.buildAmapLink(latitude, altitude));
                } else if (message.isComplete()) {
                    msg = context.getString(StringRes.LAST_LOCATION_UNAVAILABLE);
                }
                // The coordinates are sent even when they hold the -1000.0 marker.
                bundle.putDouble("sos_latitude", latitude);
                bundle.putDouble("sos_longitude", altitude);
                bundle.putString("sos_location_text", msg);

                // A detected country of "jp", for example, matches JP and adds the SOS subject; an
                // empty result skips the check.
                final String countryCodeMcc = CountryDetector.getInstance(context).detectCountryIso();
                if (!TextUtils.isEmpty(countryCodeMcc)) {
                    for (String str : subjectCountryCodes) {
                        if (str.equalsIgnoreCase(countryCodeMcc)) {
                            bundle.putString("sos_subject", context.getString(StringRes.SOS_SUBJECT));
                            break;
                        }
                    }
                }
            }

            dispatchSosMessage(context, bundle);
            // The reported count is the full contact list size, including entries skipped for an
            // empty number, so three contacts with one blank number still report 3.
            int recipientSize = list != null ? list.size() : 0;
            reportRecipientCount(context, message, recipientSize);
        } else {
            Log.w(tag, "sendMessage recipients is null, return.");
        }
    }

    /**
     * Clears the exit flag before the liveness check, so a call made after stopSending while the
     * old thread is still alive keeps that thread running instead of starting a second one.
     */
    public void startSending() {
        mIsExit = false;
        if (sendThread != null && sendThread.isAlive()) {
            LogUtil.logDebugTagged(tag, "send message thread has already started.");
            return;
        }
        sendThread = new Thread("MessageHelper") {
            @Override
            public void run() {
                while (!mIsExit) {
                    try {
                        if (isInterrupted()) {
                            Log.i(tag, "send message thread is interrupted, break while.");
                            break;
                        }
                        Thread currentThread = Thread.currentThread();
                        long currentThreadId = currentThread != null ? currentThread.getId() : -1;
                        Log.d(tag, "currentThreadId=" + currentThreadId);
                        // Blocks until an entry is queued; an interrupt here or during the sleep
                        // ends the thread.
                        ContactMatch take = SosMessageQueue.getInstance().take();
                        if (take.getContact() != null) {
                            sendTextMessage(SOSHelperApp.getInstance(), take);
                        } else {
                            sendMessageWithLocation(SOSHelperApp.getInstance(), take);
                        }
                        // Spaces consecutive sends 5 seconds apart; the pause also follows an
                        // entry that sent nothing.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Log.i(tag, "catch an InterruptedException, exit send message thread.");
                        break;
                    } catch (Exception e2) {
                        Log.w(tag, "start has an error.", e2);
                        continue;
                    }
                }
            }
        };
        LogUtil.logDebugLazy(tag, () -> describeThreadState());
        sendThread.start();
    }
}
