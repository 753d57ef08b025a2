/*
 * Sends emergency location updates on a background task, and stops the emergency call service once
 * the phone stays out of a call. A record passed to reportLocationAsync reaches
 * uploadLocationData. That method sends it through a Volley request queue when a network is up and
 * the subscription's phone number is a mobile number, and by SMS otherwise. updateCallState sets
 * the subscription and session used by every later upload and restarts the out-of-call count, so
 * it needs to run before records are reported.
 */
package app.location;

import android.text.TextUtils;

import sos.report.SosCallReporter;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.service.EmergencyCallService;
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper;
import com.oplus.sos.utils.BackgroundTaskUtils;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.NetUtil;
import com.oplus.sos.utils.PhoneNumberHelper;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.utils.TelephonyInterfaceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

/**
 * 求救位置 事件管理
 */

public class SosLocationReporter {

    private static volatile SosLocationReporter instance;
    /**
     * Stays -1 until updateCallState supplies a subscription; it is used to read the phone number
     * and to pick the subscription for the SMS fallback.
     */
    private int subId = -1;
    private String sessionId = null;
    /**
     * Counts uploads made while no call was active since the last updateCallState; it decides when
     * uploading gives way to stopping the service.
     */
    private int notInCallReportTimes = 0;
    public TelephonyInterfaceManager telephonyInterfaceManager;
    private RequestQueue locationClient = null;

    private SosLocationReporter() {
        locationClient = Volley.newRequestQueue(SOSHelperApp.getInstance());
        this.telephonyInterfaceManager = new TelephonyInterfaceManager();
    }

    public static SosLocationReporter getInstance() {
        if (instance == null) {
            synchronized (SosLocationReporter.class) {
                if (instance == null) {
                    instance = new SosLocationReporter();
                }
            }
        }
        return instance;
    }

    private void reportLocation(LocationRecord locationRecord) {
        uploadLocationData(locationRecord);
    }

    /**
     * Synchronized so background uploads run one at a time and each sees a consistent count, subId
     * and sessionId.
     */
    private synchronized void uploadLocationData(LocationRecord record) {

        SOSHelperApp ctx = SOSHelperApp.getInstance();

        boolean isNetworkAvailable = new NetUtil().isNetworkAvailable();
        String callUp = SOSUtils.getPhoneNumber(ctx, subId);
        boolean isVaildMobNum = PhoneNumberHelper.isMobile(callUp);
        boolean isInCalling = telephonyInterfaceManager.isInCall();

        // After updateCallState resets the count to 0, the first upload outside a call still sends
        // and the count becomes 1. The next upload outside a call stops the service instead, and
        // the count becomes 2.
        if (!isInCalling && notInCallReportTimes >= 1) {
            LogUtil.logDebugTagged("SOSHelperAppFunctionAlarmAssistanceAlarmAssistanceManager", "stop EmergencyCallService, because phone is not isCall.");
            EmergencyCallService.sendStopIntent(SOSHelperApp.getInstance());
        } else if (isNetworkAvailable && isVaildMobNum) {
            JsonObjectRequest request = ArtificialCustomerAlarmHelper.sendLocationFromNetwork(ctx, record, callUp, sessionId, ArtificialCustomerAlarmHelper.startTimeMillis);
            // A null request from the helper means nothing is queued for this record.
            if (request != null) {
                locationClient.add(request);
            }
        } else {
            // The SMS fallback receives the argument pair (1, 2) when a network is available but
            // the number is not a mobile number, and (2, 1) when there is no network; second is
            // passed before first.
            int first = isNetworkAvailable ? 2 : 1;
            int second = isNetworkAvailable ? 1 : 2;
            ArtificialCustomerAlarmHelper.sendSmsWithLocation(ctx, subId, record, sessionId, ArtificialCustomerAlarmHelper.startTimeMillis, second, first);
        }
        // The count rises after the branch is chosen, so each upload is judged on the count left
        // by the previous ones.
        if (!isInCalling) {
            notInCallReportTimes = notInCallReportTimes + 1;
        }
        SosCallReporter.reportCallStatus(isInCalling, notInCallReportTimes);
        LogUtil.logDebugTagged("SOSHelperAppFunctionAlarmAssistanceAlarmAssistanceManager", "uploadLocationData isNetworkAvailable=" + isNetworkAvailable +",isVaildMobNum="+ isVaildMobNum +
                ", is Number Empty = " + TextUtils.isEmpty(callUp) + ", isInCalling = " + isInCalling + ", mNotInCallReportStatuTimes = " + notInCallReportTimes);
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized int getSubId() {
        return subId;
    }

    public synchronized void updateCallState(int subId, String sessionId) {
        this.subId = subId;
        this.sessionId = sessionId;
        notInCallReportTimes = 0;
    }

    public synchronized void reportLocationAsync(LocationRecord locationRecord) {
        BackgroundTaskUtils.getInstance().runInBackground(() -> reportLocation(locationRecord));
    }
}
