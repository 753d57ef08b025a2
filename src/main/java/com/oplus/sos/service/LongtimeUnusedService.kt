/*
 * Holds a partial wake lock, shows a long-time-unused notification, asks the current work strategy
 * for one location, saves it and sends the long-time-unused SMS. The flow is asynchronous:
 * onStartCommand requests a strategy, the strategy callback requests the current location, and the
 * nested LocationCallback saves the fix and then stops location. The wake lock is created once in
 * onCreate, acquired with a 70-second timeout on each start, and released in onDestroy, where the
 * coroutine scope is also cancelled.
 */
package com.oplus.sos.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import app.location.LatLng
import app.sms.LongTimeUnusedSmsSender
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.CoordinateTransformUtils
import com.oplus.sos.workmode.WorkModeManager
import com.oplus.sos.workmode.WorkStrategy
import kotlinx.coroutines.cancel
import sos.notification.SosNotificationHelper
import coroutine.ServiceCoroutineScope

class LongtimeUnusedService : Service() {

    private val scope = ServiceCoroutineScope()
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()
        initWakeLock()
        SosNotificationHelper.showLongtimeUnusedNotification(this)
    }

    override fun onDestroy() {
        LogUtil.logDebugTagged(TAG, "onDestroy")
        super.onDestroy()
        releaseWakeLock()
        scope.cancel()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        acquireWakeLock()
        LogUtil.logDebugTagged(TAG, "onStartCommand : intent = $intent")
        startLocationAndSendSms()
        return START_NOT_STICKY
    }

    private fun initWakeLock() {
        synchronized(this) {
            if (wakeLock == null) {
                val powerManager = getSystemService(POWER_SERVICE) as PowerManager
                wakeLock =
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SOSHelper:LongtimeUnusedService")
                // Because the lock is not reference counted, repeated acquire calls from several
                // starts need only the single release in onDestroy.
                wakeLock?.setReferenceCounted(false)
            }
        }
    }

    private fun acquireWakeLock() {
        LogUtil.logDebugTagged(TAG, "acquireWakeLock.")
        // The timeout frees the lock after 70 seconds even if the service is never destroyed.
        wakeLock?.acquire(TIME_OUT)
    }

    private fun releaseWakeLock() {
        wakeLock?.let {
            // Checking isHeld avoids releasing a lock that its timeout has already freed.
            if (it.isHeld) {
                LogUtil.logDebugTagged(TAG, "releaseWakeLock")
                it.release()
            }
        }
    }

    private class LocationCallback(
        private val strategy: WorkStrategy,
        private val service: LongtimeUnusedService
    ): com.oplus.sos.workmode.LocationCallback {

        override fun onLocation(location: LatLng?) {
            LogUtil.logDebugTagged(TAG, "startLocationAndSendSms ll type: ${location?.key}")
            // A null location writes no file and sends no SMS, but location is still stopped
            // below.
            if (location != null) {
                saveLocationResult(service, location)
            }
            strategy.stopLocation(this)
        }
    }

    private fun startLocationAndSendSms() {
        // If the strategy arrives as null, requestLocationUpdate does nothing, so no location or
        // SMS follows this start.
        WorkModeManager.getWorkStrategyAsync(TAG) { strategy ->
            requestLocationUpdate(this, strategy)
        }
        LogUtil.logDebugTagged(TAG, "startLocationAndSendSms")
    }

    private fun saveLocation(latLng: LatLng) {
        var latLng1 = latLng
        // A location with key 1 is converted from WGS-84 to GCJ-02 before saving. Others are saved
        // unchanged.
        if (latLng1.key == 1) {
            latLng1 = CoordinateTransformUtils.wgs84ToGcj02(latLng1)
        }
        SOSUtils.saveFirstLocationToFile(this, latLng1.latitude, latLng1.longitude)
        LongTimeUnusedSmsSender.sendLongTimeUnusedSms(6)
    }

    companion object {
        private const val TAG: String = "LongTimeUnused_LongtimeUnusedService"

        private const val TIME_OUT = 70 * 1000L // 70 seconds

        fun saveLocationResult(
            service: LongtimeUnusedService,
            latLng: LatLng
        ) {
            service.saveLocation(latLng = latLng)
        }

        private fun requestLocationUpdate(service: LongtimeUnusedService, strategy: WorkStrategy?) {
            strategy?.getCurrentLocation(LocationCallback(strategy, service))
        }

        fun start(context: Context) {
            val intent = Intent(context, LongtimeUnusedService::class.java)
            IntentUtil.startLocationForegroundService(context, intent)
        }

        fun stop(context: Context) {
            // Any exception from stopService is logged with the class, method and line of its
            // first stack frame instead of being thrown.
            try {
                val intent = Intent(context, LongtimeUnusedService::class.java)
                context.stopService(intent)
            } catch (e: Exception) {
                val element = e.stackTrace[0]
                val lineNumber = element.lineNumber
                val methodName = element.methodName
                LogUtil.logErrorTagged(element.className, "line:$lineNumber $methodName ${e.message}")
            }
        }

    }
}
