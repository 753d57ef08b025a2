/*
 * Shows an emergency-call notification and a floating countdown window, then uploads first-aid
 * info when the countdown finishes. onStartCommand resets the shared FloatingWindowManager
 * singleton, starts its countdown and attaches a listener that reads subId and emergencyNumber
 * from the start intent. A call-state listener registered in onCreate stops everything once calls
 * return to idle, and a service timeout takes the same stop path. On stop, if isUserCancelled() is
 * false and the medical report result is still the default, that result is set to medical-info
 * cancelled.
 */
package com.oplus.sos.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.floatwindow.FloatingWindowManager
import app.location.FirstAidInfoReportManager
import alarmreport.ResultReportType
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import sos.notification.SosNotificationHelper
import sos.ui.AppActivityMonitor

class FloatWindowService : Service() {
    /**
     * Bound lazily to the FloatingWindowManager singleton, so every start of this service reuses
     * the same window and countdown state.
     */
    private val countDownController by lazy {
        createCountDownController()
    }

    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, ignored: String?) {
            LogUtil.logDebugTagged(TAG, "state = $state")
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                // The callback's state is rechecked against the live TelephonyManager call state,
                // and the window is torn down only when both report idle.
                if (telephonyManagerOf(this@FloatWindowService).callState == TelephonyManager.CALL_STATE_IDLE) {
                    stopServiceOf(this@FloatWindowService)
                }
            }
        }
    }

    private val telephonyManagerLazy = lazy<TelephonyManager> {
        getSystemTelephonyManager(this@FloatWindowService)
    }

    override fun onBind(intent: Intent): IBinder? = null


    override fun onCreate() {
        super.onCreate()
        LogUtil.logDebug("FloatingService onCreate()")
        // This registration is undone with LISTEN_NONE in onDestroy.
        getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.logDebugTagged(TAG, "FloatingService onDestroy()")
        getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        LogUtil.logDebug("FloatingService onStartCommand()")
        SosNotificationHelper.showEmergencyCallNotification(this, true)
        // resetUserCancelled runs before showWithCountDown so a cancel from an earlier run does
        // not carry over. The listener is replaced on each start, so a finished countdown uses the
        // latest intent.
        this.countDownController.apply {
            resetUserCancelled()
            showWithCountDown()
            setListener(object : FloatingWindowManager.CountdownFinishListener {
                override fun onCountdownFinished() {
                    forwardFirstAidInfo(this@FloatWindowService, intent)
                }
            })
        }
        // If the process is killed, the system does not restart the service, so no countdown
        // resumes without a fresh start intent.
        return START_NOT_STICKY
    }

     /**
      * Called by the system when a time-limited foreground service runs out of time.
      */
     override fun onTimeout(startId: Int) {
         super.onTimeout(startId)
         LogUtil.logWarnTagged(TAG, "onTimeout")
         stopFloatingWindow()
     }

    private fun sendFirstAidInfo2(intent: Intent) {
        LogUtil.logDebugTagged(TAG, "sendFirstAidInfo(), countDown finished, start send firstAid info")
        val subId = IntentUtil.getIntExtraSafely(intent, "subId", -1)
        val emergencyNumberUsed = IntentUtil.getStringExtraOrDefault(intent, "emergencyNumber", "")
        // −1 and "" are the defaults for absent extras, so a missing extra aborts the upload.
        if (subId == -1 || emergencyNumberUsed.isEmpty()) {
            LogUtil.logErrorTagged(
                TAG,
                "get subId or emergencyNumber failed. subId = $subId , emergencyNumber = $emergencyNumberUsed"
            )
            return
        }
        FirstAidInfoReportManager.setEmergencyInfo(subId, emergencyNumberUsed)
        FirstAidInfoReportManager.uploadMedicalData()
    }

    private fun stopFloatingWindow() {
        val type = ArtificialCustomerAlarmHelper.getReportResult("medical")
        LogUtil.logDebugTagged(
            TAG,
            "stopFloatingService" + "type=" + type + "isCurrentCountDownFinish() = " + countDownController.isUserCancelled()
        )
        // Only a still-default medical result is overwritten, so a result recorded elsewhere
        // before stopping is kept.
        if (!countDownController.isUserCancelled() && type == ResultReportType.RESULT_REPORT_DEFAULT) {
            ArtificialCustomerAlarmHelper.putReportResult(
                "medical",
                ResultReportType.RESULT_REPORT_MEDICAL_INFO_CANCEL
            )
        }
        countDownController.stopAndReset()
        AppActivityMonitor.instance.unregister()
        LogUtil.logDebugTagged(TAG, "stopFloatinigService")
        stopSelf()
    }

    private fun createCountDownController(): FloatingWindowManager {
        return FloatingWindowManager.instance
    }


    companion object {
        private const val TAG = "FloatWindowService"
        private fun getSystemTelephonyManager(service: FloatWindowService): TelephonyManager =
            service.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        private fun telephonyManagerOf(service: FloatWindowService): TelephonyManager {
            return service.getTelephonyManager()
        }

        private fun stopServiceOf(service: FloatWindowService) {
            service.stopFloatingWindow()
        }

        private fun forwardFirstAidInfo(service: FloatWindowService, intent: Intent) {
            service.sendFirstAidInfo2(intent = intent)
        }
    }

    private fun getTelephonyManager(): TelephonyManager = this.telephonyManagerLazy.value
}
