/*
 * Handles SMS sent-result broadcasts and routes each result code by boolean extras that say which
 * feature sent the message: low battery, help message, alarm assistance, medical info or long-time
 * unused. For low battery, it counts successes across broadcasts in a static counter, shows a
 * summary toast when the last contact's result arrives, resets the counter and records a
 * statistics event. Alarm and medical results are stored and reported through
 * ArtificialCustomerAlarmHelper. A failed long-time-unused send is resent with one retry fewer,
 * and a successful last contact bumps a stored message count. The generic SMS_SENT actions return
 * early, while the medical and alarm actions fall through to logging the delivery extras.
 */
package com.oplus.sos.mms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.oplus.sos.service.LongtimeUnusedService;
import com.oplus.sos.utils.LongtimeUnusedPrefs;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.LongTimeUnusedReporter;

import satellite.StringRes;

import alarmreport.ResultReportType;

import sos.statistics.SosStatistics;

import app.sms.LongTimeUnusedSmsSender;

import sos.ui.EldeTorUtil;

public class SendStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "SendStatusReceiver";

    /**
     * Shared by every broadcast in the process. It is raised once per successful low-battery send
     * and reset to zero once the last contact's result is handled.
     */
    public static int sSendSuccessCount = 0;

    /**
     * RESULT_OK maps to the success type and any other code to the fail type; the result is stored
     * under "alarm" and then reported.
     */
    private static void reportAlarmResult(int resultCode) {
        final ResultReportType resultReportType = (resultCode == Activity.RESULT_OK)
                ? ResultReportType.RESULT_REPORT_ALARM_ASSIST_SMS_SUCCESS
                : ResultReportType.RESULT_REPORT_ALARM_ASSIST_SMS_FAIL;
        ArtificialCustomerAlarmHelper.putReportResult(
                "alarm",
                resultReportType);
        // Send the alarm result
        ArtificialCustomerAlarmHelper.reportStatus(resultReportType);
    }

    /**
     * Same mapping as reportAlarmResult, stored under "medical", and the floating window is also
     * stopped whatever the outcome.
     */
    private static void reportMedicalResult(int resultCode) {
        final ResultReportType resultReportType = (resultCode == Activity.RESULT_OK)
                ? ResultReportType.RESULT_REPORT_MEDICAL_INFO_SMS_SUCCESS
                : ResultReportType.RESULT_REPORT_MEDICAL_INFO_SMS_FAIL;
        ArtificialCustomerAlarmHelper.putReportResult(
                "medical",
                resultReportType);
        // Send the medical info result
        ArtificialCustomerAlarmHelper.reportStatus(resultReportType);
        EldeTorUtil.stopFloatWindow();
    }

    /**
     * Acts only on the last contact's broadcast with a non-zero list size; onReceive has already
     * counted that contact's own result. Example with a list size of 3: a count of 0 shows the
     * fail text, 1 or 2 the partial text, and 3 a success text chosen by message_send_type (1
     * biased location, 2 no location, anything else plain). A count above the size shows nothing.
     */
    private void showSendSmsToast(Context context, Intent intent) {
        final boolean isLastContact = IntentUtil.getBooleanExtraSafely(intent,
                "message_send_is_last_contact", false);
        int contactListSize = IntentUtil.getIntExtraSafely(intent,
                "message_send_contactlist_size", 0);
        LogUtil.logDebugTagged(TAG, "showSendSmsToast, isLastContact = " + isLastContact
                + ", contactListSize = " + contactListSize
                + ", sLowbatterySendSmsSuccessTimes = " + sSendSuccessCount);

        if (isLastContact && contactListSize != 0) {
            final String place;
            if (sSendSuccessCount == 0) {
                place = context.getString(StringRes.low_battery_send_sms_fail);
            } else if (sSendSuccessCount > 0 && sSendSuccessCount < contactListSize) {
                place = context.getString(StringRes.low_battery_send_sms_partial_success);
            } else if (sSendSuccessCount == contactListSize) {
                int sendSmsLocationType = IntentUtil.getIntExtraSafely(intent,
                        "message_send_type",
                        0);
                LogUtil.logDebugTagged(TAG, "showSendSmsToast, sendSmsLocationType = "
                        + sendSmsLocationType);
                if (sendSmsLocationType == 1) {
                    place = context.getString(StringRes.low_battery_send_sms_success_bias_location);
                } else if (sendSmsLocationType == 2) {
                    place = context.getString(StringRes.low_battery_send_sms_success_without_location);
                } else {
                    place = context.getString(StringRes.low_battery_send_sms_success);
                }
            } else {
                place = "";
            }

            // The reset runs even when no toast is shown, so the next batch always starts from
            // zero.
            sSendSuccessCount = 0;
            if (!TextUtils.isEmpty(place)) {
                Toast.makeText(context, place, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Records the statistics event "2005". With the location switch on, any failure stays
     * "Failure", and a success maps message_send_type 0 or 3 to "Success", 1 to the
     * biased-location text and 2 to the no-location text. Any other type gives an empty result,
     * which skips tracking. With the switch off, only success or failure is recorded.
     */
    private void reportSendResult(Context context, Intent intent, int resultCode) {
        boolean isLocationSwitchOn = LowBatteryUtils.isLocationSwitchOn(context);
        String location = "";
        String locationResult = "Failure";
        if (isLocationSwitchOn) {
            location = "send_with_location";
            if (resultCode == Activity.RESULT_OK) {
                int sendSmsLocationType = IntentUtil.getIntExtraSafely(intent,
                        "message_send_type",
                        0);
                switch (sendSmsLocationType) {
                    case 0:
                        locationResult = "Success";
                        break;
                    case 1:
                        locationResult = "Success_with_bias_location";
                        break;
                    case 2:
                        locationResult = "Success_without_location";
                        break;
                    case 3:
                        locationResult = "Success";
                        break;
                    default:
                        locationResult = "";
                        break;
                }
            }
        } else {
            location = "send_without_location";
            if (resultCode == Activity.RESULT_OK) {
                locationResult = "Success";
            } else {
                locationResult = "Failure";//fail
            }
        }
        // location is never empty here, so only an unknown send type stops the event.
        if (!TextUtils.isEmpty(location) && !TextUtils.isEmpty(locationResult)) {
            SosStatistics.trackLowBatteryPanel(context, "2005",
                    location, locationResult);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogUtil.logDebugTagged(TAG, "onReceive action:" + action);
        // The code delivered with this broadcast; only Activity.RESULT_OK counts as sent anywhere
        // below.
        int resultCode = getResultCode();
        boolean isFromLowBattery = IntentUtil.getBooleanExtraSafely(
                intent,
                "message_send_is_from_lowbattery",
                false);
        boolean isFromHelpMessage = IntentUtil.getBooleanExtraSafely(
                intent,
                "message_send_is_from_help_message",
                false);
        boolean isFromAlarmAssistance = IntentUtil.getBooleanExtraSafely(
                intent,
                "message_send_is_from_alarm_assistance",
                false);
        boolean isFromMedicalInfo = IntentUtil.getBooleanExtraSafely(
                intent,
                "message_send_is_from_medical_info",
                false);
        boolean isFromLongtimeNoUsed = IntentUtil.getBooleanExtraSafely(
                intent,
                "message_send_is_from_longtime_unused",
                false);

        // Both action spellings are handled the same way.
        if ("com.oppo.sos.receiver.SendStatusReceiver.SMS_SENT".equals(action)
                || "com.oplus.sos.receiver.SendStatusReceiver.SMS_SENT".equals(action)) {
            LogUtil.logDebugTagged(TAG, "SendStatusReceiver, send locationDta via sms ,"
                    + "FunctionAlarmAssistance resultCode = " + resultCode
                    + ", isFromLowBattery = " + isFromLowBattery
                    + "; isFromHelpMessage = " + isFromHelpMessage
                    + ", isFromAlarmAssistance = " + isFromAlarmAssistance
                    + "; isFromMedicalInfo = " + isFromMedicalInfo);

            // A help-message result triggers a data refresh and skips every other flag, including
            // any low-battery or alarm flag on the same intent.
            if (isFromHelpMessage) {
                SOSUtils.notifyFetchAllData(context, TAG, 1);
            } else {
                // The remaining flags are checked independently, so an intent carrying several of
                // them runs each matching handler.
                if (isFromLowBattery) {
                    if (resultCode == Activity.RESULT_OK) {
                        sSendSuccessCount++;
                        LogUtil.logDebugTagged(TAG + "onReceive", "lowBattery send Message success");
                    } else {
                        LogUtil.logErrorTagged(TAG + "onReceive", "lowBattery send Message failed");
                    }
                    // The low-battery service is stopped on every result, not only the last
                    // contact's.
                    LowBatteryUtils.stopLowBatteryService(context);
                    showSendSmsToast(context, intent);
                    reportSendResult(context, intent, resultCode);
                }

                if (isFromAlarmAssistance) {
                    reportAlarmResult(resultCode);
                }
                if (isFromMedicalInfo) {
                    reportMedicalResult(resultCode);
                }
                if (isFromLongtimeNoUsed) {
                    final boolean isLastContact = IntentUtil.getBooleanExtraSafely(intent,
                            "message_send_is_last_contact",
                            false);
                    LongtimeUnusedPrefs prefs = new LongtimeUnusedPrefs();
                    // The message count rises by at most one per batch: only when the last
                    // contact's send succeeds, after which the reporter reads the updated prefs.
                    if (resultCode == Activity.RESULT_OK) {
                        if (isLastContact) {
                            prefs.setMessageCount(prefs.getMessageCount() + 1);
                            LongTimeUnusedReporter.reportFromIntent(context, intent, prefs);
                        }
                        LogUtil.logDebugTagged("LongTimeUnused_"
                                + TAG, "LongTimeNoUsed send Message success");
                    } else {
                        // A missing retry_times gives -1, and 0 means no resend. Example: a
                        // failure with retry_times 2 resends with 1, and if that also fails, it
                        // resends with 0, after which further failures stop there.
                        int retryTimes = IntentUtil.getIntExtraSafely(intent,
                                "retry_times", -1);
                        if (retryTimes > 0) {
                            int contactIndex = IntentUtil.getIntExtraSafely(intent,
                                    "message_send_contact_index",
                                    0);
                            String contactNumber = IntentUtil.getStringExtraOrDefault(intent,
                                    "message_send_contact_number",
                                    "");
                            LongTimeUnusedSmsSender.sendSmsToContact(6, contactNumber,
                                    contactIndex + 10, true,
                                    retryTimes - 1);
                        }
                        LogUtil.logErrorTagged(
                                "LongTimeUnused_" + TAG, "LongTimeNoUsed send Message failed");
                    }
                    // The last contact's broadcast stops the service whether it succeeded or
                    // failed; any resend has already been issued by this point.
                    if (isLastContact) {
                        LongtimeUnusedService.Companion.stop(context);
                    }
                }
            }
            // The generic action ends here, so the extras logging below runs only for the medical,
            // alarm or unmatched actions.
            return;
        } else if ("com.oppo.sos.receiver.SendStatusReceiver.SMS_SENT_MEDICAL".equals(action)) {
            LogUtil.logDebugTagged(TAG, "SendStatusReceiver, send via sms "
                    + "isFromMedicalInfo resultCode: " + resultCode);
            // This action reports the medical result straight from the code, without checking the
            // source flags.
            reportMedicalResult(resultCode);
        } else if ("com.oplus.sos.receiver.SendStatusReceiver.SMS_SENT_ALARM_ASSISTANCE".equals(action)) {
            LogUtil.logDebugTagged(TAG, "SendStatusReceiver, send via sms "
                    + "isFromAlarmAssistance resultCode: " + resultCode);
            reportAlarmResult(resultCode);
        }

        // The rest only reads the delivery extras for logging; -1 and null mark values that are
        // absent.
        Uri originalUri = intent.getData();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            LogUtil.logDebugTagged(TAG, "onReceive, extras is null, resultCode = " + resultCode);
            return;
        }
        int retryTimes = extras.getInt("retry_times", -1);
        int subId = extras.getInt("subscription", -1);
        Uri contentUri = extras.getParcelable("mms_content_uri");
        String messageUriString = extras.getString("uri", null);
        Uri messageUri = messageUriString != null ? Uri.parse(messageUriString) : null;
        LogUtil.logInfoTagged(TAG, "onReceive, resultCode = " + resultCode
                + "; retryTime = " + retryTimes + "; subId = " + subId);
        LogUtil.logInfoTagged(TAG, "onReceive, originalUri = " + originalUri
                + "; messageUri = " + messageUri + "; contentUri = " + contentUri);
    }
}
