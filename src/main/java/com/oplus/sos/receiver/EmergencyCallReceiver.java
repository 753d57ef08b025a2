/*
 * Reacts to an emergency-dialing broadcast. It first checks the action, a valid subscription id,
 * and that either the SOS agreement or the alarm-assistance license is in place. It then reads the
 * dialed number and classifies it as an SOS emergency call and as an ambulance call. The
 * phone-state listener is set up straight away. The remaining work runs inside the callback given
 * to EsAssistantManager.checkSuppressAndRun: location reporting for the number, then the
 * medical-info flow, which records a "medical" report result, starts the float window service and
 * registers the in-call activity.
 */
package com.oplus.sos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sos.ui.AppActivityMonitor;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.eldetor.uitl.EldeTorPrefs;
import com.oplus.sos.service.FloatWindowService;
import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper;
import com.oplus.sos.utils.EmergencyCallSettings;
import com.oplus.sos.utils.LicensePolicy;
import com.oplus.sos.utils.IntentUtil;

import satellite.BuildFlags;

import app.alarm.EsAssistantManager;

import alarmreport.ResultReportType;

import app.floatwindow.FloatingWindowManager;

/**
 * 紧急呼叫相关Receiver
 */
public class EmergencyCallReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmAssistance_EmergencyCallReceiver";

    /**
     * Two gates apply: the call must be an SOS emergency call on a device that supports reporting,
     * and then either the alarm-assistance setting is on or the dial came from the user. For
     * example, with an SOS call, reporting supported, the setting off and isFromUserAction true,
     * location reporting still starts.
     */
    private void dialIfAllowed(
            Context context,
            int subId,
            String number,
            boolean isSosEmergencyCall,
            boolean supportReport,
            boolean isFromUserAction) {
        if (!isSosEmergencyCall || !supportReport) {
            return;
        }
        if (EmergencyCallSettings.getInstance().isAlarmAssistanceOn()
                || isFromUserAction) {
            notifyEmergencyDial(context, number, subId);
        }
    }

    /**
     * The first argument is subId != -1, but onReceive has already returned for -1 before calling
     * this, so on this path it is always true.
     */
    private void notifySosState(
            int subId,
            boolean isSosEmergencyCall,
            boolean supportReport) {
        if (!isSosEmergencyCall || !supportReport) {
            return;
        }
        SOSHelperApp.getInstance().setPhoneStateListener(subId != -1, true, subId);
    }

    private void dealMedicalInfo(
            Context context,
            int subId,
            String number,
            boolean isAmbulanceCall,
            boolean supportReport) {
        // The "medical" result is reset to the default on every dial, then overwritten with the
        // cancel result if any check below fails.
        ArtificialCustomerAlarmHelper.putReportResult(
                "medical",
                ResultReportType.RESULT_REPORT_DEFAULT);

        EldeTorPrefs eldeTorPrefs = new EldeTorPrefs();
        // Both canDealMedicalInfo and EldeTorPrefs.hasEldeTor must hold; otherwise neither the
        // float service nor the activity registration happens.
        if (!canDealMedicalInfo(isAmbulanceCall, supportReport, context)
                || !eldeTorPrefs.hasEldeTor()) {
            ArtificialCustomerAlarmHelper.putReportResult(
                    "medical",
                    ResultReportType.RESULT_REPORT_MEDICAL_INFO_CANCEL);
            LogUtil.logInfoTagged(TAG, "dealMedicalInfo fail");
            return;
        }

        startFloatService(context, subId, number);
        sendMedicalInfo();
    }

    /**
     * Both the oplus and oppo prefixed actions are accepted, and the strings must match the sent
     * action exactly, spelling included.
     */
    private boolean isEmergencyDialAction(String action) {
        return "oplus.action.phone.EMERGERCY_DIALING".equals(action)
                || "oppo.action.phone.EMERGERCY_DIALING".equals(action);
    }

    /**
     * Requires all four: the medical-info build flag, an ambulance number, report support, and the
     * alarm-assistance setting.
     */
    private boolean canDealMedicalInfo(boolean isAmbulanceCall, boolean supportReport, Context context) {
        return BuildFlags.medicalInfoEnabled && isAmbulanceCall
                && supportReport && EmergencyCallSettings.getInstance().isAlarmAssistanceOn();
    }

    /**
     * The dial step and the medical step are independent, so the medical step still runs when
     * dialIfAllowed returned early.
     */
    private void handleEmergencyCall(
            Context context,
            int subId,
            String number,
            boolean isSosEmergencyCall,
            boolean supportReport,
            boolean isFromUserAction,
            boolean isAmbulanceCall) {
        dialIfAllowed(context, subId, number, isSosEmergencyCall, supportReport, isFromUserAction);
        dealMedicalInfo(context, subId, number, isAmbulanceCall, supportReport);
    }

    private void sendMedicalInfo() {
        FloatingWindowManager floatingWindowManager = FloatingWindowManager.Companion.getInstance();
        String clsName = floatingWindowManager.getTopActivityClassName();
        // The activity monitor is given the top activity's class name only when that activity is
        // the in-call UI; otherwise it is given an empty name.
        if (!floatingWindowManager.isTopActivityIncallUi()) {
            // 顶部界面不是来电界面时不记录其类名
            clsName = "";
        }
        AppActivityMonitor appActivityMonitor =
                AppActivityMonitor.Companion.getInstance();
        appActivityMonitor.registerActivity(clsName);
    }

    /**
     * The service receives the extras "subId" and "emergencyNumber". Any exception from starting
     * it is only logged, so dealMedicalInfo still goes on to sendMedicalInfo.
     */
    private void startFloatService(Context context, int subId, String number) {
        try {
            Intent intent = new Intent(context, FloatWindowService.class);
            intent.putExtra("subId", subId);
            intent.putExtra("emergencyNumber", number);
            IntentUtil.startForegroundServiceSafely(context, intent);
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "startFloatService failed.");
        }
    }

    private void notifyEmergencyDial(Context context, String number, int subId) {
        EsAssistantManager esAssistantManager = EsAssistantManager.INSTANCE;
        // Location reporting is started with the application context, not the receiver's context.
        esAssistantManager.startReportLocation(context.getApplicationContext(), number, subId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.logDebugTagged(TAG, "onReceive : action = " + action);

        if (!isEmergencyDialAction(action)) {
            return;
        }
        // The timestamp is set after the action check but before the subId and license checks, so
        // dials rejected by those checks still update it.
        ArtificialCustomerAlarmHelper.startTimeMillis = System.currentTimeMillis();

        // A missing "subId" extra yields -1, which counts as an invalid card.
        int subId = IntentUtil.getIntExtraSafely(intent, "subId", -1);
        if (subId == -1) {
            LogUtil.logDebugTagged(TAG, "Invalid card, return");
            return;
        }

        // The method returns only when both the SOS agreement and the alarm-assistance license are
        // missing; either one alone lets it continue.
        if (!SOSCommonUtil.isAgreed() && !LicensePolicy.INSTANCE.hasAlarmAssistanceLicense()) {
            LogUtil.logWarnTagged(TAG, "Not agree SOS license or not agree alarm assist statement, return");
            return;
        }

        boolean isFromUserAction = IntentUtil.getBooleanExtraSafely(intent, "isFromUserAction", false);
        String number = IntentUtil.getStringExtraSafely(intent, "number");
        boolean isSosEmergencyCall = SOSUtils.isSOSEmergencyCall(context, number);
        boolean isAmbulanceCall = SOSUtils.isAmbulanceCall(number);
        EsAssistantManager esAssistantManager = EsAssistantManager.INSTANCE;
        boolean supportReport = esAssistantManager.isSupportReport();
        LogUtil.logDebugTagged(TAG, "onReceive : isSosEmergencyCall  = "
                + isSosEmergencyCall + ";isAmbulanceCall=" + isAmbulanceCall + "; supportReport = " + supportReport
                + "; subId = " + subId + "; isFromUserAction = " + isFromUserAction +
                "; currentTime = " + ArtificialCustomerAlarmHelper.startTimeMillis);
        // This call sits outside the checkSuppressAndRun callback, so it runs whatever that check
        // decides.
        notifySosState(subId, isSosEmergencyCall, supportReport);
        esAssistantManager.checkSuppressAndRun(
                () -> handleEmergencyCall(
                        context, subId, number, isSosEmergencyCall,
                        supportReport, isFromUserAction, isAmbulanceCall));
    }
}
