/*
 * Wraps a SatelliteProxy as a SatelliteDevice by passing proxy events on to the optional ready,
 * service-state and call-state listeners. It also caches the ready and in-service flags. Building
 * an instance registers the service/mode/call callback on the given executor. The ready callback
 * is registered only when fine location permission is held. release unregisters both proxy
 * callbacks.
 */
package com.oplus.sos.statellite.tt

import android.Manifest
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.oplus.evolution.SatelliteReadyCallback
import com.oplus.evolution.SatelliteReadyInfo
import com.oplus.evolution.SatelliteServiceState
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2
import satellite.AppContextHolder
import java.util.concurrent.Executor
import satellite2.CallStateListener
import satellite2.ReadyInfo
import satellite2.ReadyListener
import satellite2.SatelliteDevice
import satellite2.StateListener
import app.satellite.SatelliteLocation

class SatelliteTTApiImpl(
    private val proxy: SatelliteProxy,
    executor: Executor,
    val readyCallback: ReadyListener?,
    val serviceStateCallback: StateListener?,
    val callStateCallback: CallStateListener?,
) : SatelliteDevice {
    companion object {
        private const val TAG = "satellite.SatelliteTTApiImpl"
    }

    override fun isSupportOnDevice(): Boolean {
        return proxy.isSatelliteSupport()
    }

    /**
     * Not cached: each read queries the proxy. This is separate from enableState, which only
     * mode-change events update.
     */
    val isEnable: Boolean
        get() {
            return proxy.isSatelliteEnable()
        }
    /**
     * Only the ready callback sets this, so it stays false when location permission was missing at
     * construction.
     */
    var isReady: Boolean = false
        private set

    var isInService: Boolean = false
        private set

    private var enableState: Boolean = false

    /**
     * The cached isReady and isInService flags are not reset here.
     */
    override fun release() {
        LogUtil.logWarnTagged(TAG, "release")
        proxy.unregisterSatelliteCallback()
        proxy.removeSatelliteReadyCallback()
    }

    private fun hasLocationPermission(): Boolean {
        return PermissionUtils2.hasPermission(
            AppContextHolder.appContext,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
    }

    /**
     * One object implements the service, mode and call listener interfaces, so a single
     * registration in init covers all three event kinds.
     */
    private val satelliteCallback: SatelliteCallback = object : SatelliteCallback(),
        SatelliteCallback.ServiceStateChangedListener,
        SatelliteCallback.ModeStateChangedListener,
        SatelliteCallback.CallStateChangedListener {
        override fun onCallStateChanged(callState: Int) {
            LogUtil.logDebugTagged(TAG, "onCallStateChanged newState: $callState")
            callStateCallback?.onCallStateChanged(callState)
        }

        override fun onModeStateStateChanged(devType: Int, enable: Boolean) {
            LogUtil.logDebugTagged(TAG, "onModeStateStateChanged: $devType, $enable")
            // devType is logged but ignored, so a mode change from any device type overwrites
            // enableState.
            enableState = enable
            serviceStateCallback?.onEmergencyChanged(enableState)
        }

        override fun onServiceStateChanged(state: SatelliteServiceState?) {
            // A null state counts as not in service.
            isInService = state?.isInservice ?: false
            LogUtil.logDebugTagged(TAG, "onServiceStateChanged: ${isInService}")
            serviceStateCallback?.onNetworkFirstChanged(isInService)
        }
    }

    private val satelliteReadyCallback = object : SatelliteReadyCallback {

        override fun onSatelliteReady(state: Int, info: SatelliteReadyInfo?) {
            LogUtil.logDebugTagged("satellite.SatelliteTTApiImpl", "onSatelliteReady: $state, ${info?.slotId}")
            // a state of 0 reports the satellite as ready
            isReady = state == 0
            if (isReady) {
                // When the report says ready but info is null, no notification is sent at all.
                if (info != null) {
                    readyCallback?.notifyReady(
                        ReadyInfo(
                            isReady,
                            info.slotId,
                            SatelliteLocation(info.equipmentLati, info.equipmentLong, info.equipmentLocationTime)
                        )
                    )
                }
            } else {
                // Not-ready notifications carry only the flag, with no slot or location.
                readyCallback?.notifyReady(ReadyInfo(isReady))
            }
        }
    }

    /**
     * This block must stay below both callback properties, because Kotlin runs initializers in
     * declaration order. Moved above them, it would register null callbacks.
     */
    init {
        proxy.registerStatelliteCallback(executor, satelliteCallback)
        if (hasLocationPermission()) {
            proxy.setSatelliteReadyCallback(satelliteReadyCallback)
        } else {
            LogUtil.logDebugTagged(TAG, "location permission denied")
        }
    }
}
