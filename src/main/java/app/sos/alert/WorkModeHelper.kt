/*
 * Keeps WorkModeManager's mode in step with the satellite feature state and cleans up after each
 * mode switch. init registers a listener. If satellite TT is supported, it starts a coroutine on
 * AppScope that turns the combined satellite flow into mode 2 or 1; otherwise it sets mode 1 once.
 * After a switch from a nonzero mode, the listener leaves SOS emergency mode when the new config
 * disables it, and clears the old strategy's state source.
 */
package app.sos.alert

import app.satellite.SatelliteFeatures
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.SosSettingsUtils
import com.oplus.sos.workmode.ModeChangeListener
import com.oplus.sos.workmode.WorkModeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import satellite.AppContextHolder
import satellite.SatelliteFeatureSupport
import coroutine.AppScope

object WorkModeHelper {

    /**
     * Does nothing without a work config, and exits only when the config forbids emergency mode
     * while the device is in it.
     */
    private fun checkEmergencyModeChanged() {
        val workModeConfig = WorkModeManager.getWorkConfig() ?: return
        val appContext = AppContextHolder.application
        if (!workModeConfig.enableEmergencyMode
            && SosSettingsUtils.isInEmergencyMode(appContext)) {
            LogUtil.logDebugTagged("WorkModeHelper", "checkEmergencyModeChanged exitSOSEmergencyMode")
            SOSUtils.exitSOSEmergencyMode(appContext)
        }
    }

    private fun clearLastCallStateListener(lastMode: Int) {
        LogUtil.logDebugTagged("WorkModeHelper", "clearLastCallStateListener lastMode: $lastMode")
        WorkModeManager.getWorkStrategy(lastMode)?.stateSource?.clear()
    }

    private val modeListener = object : ModeChangeListener {
        override fun onModeChanged(lastMode: Int, newMode: Int) {
            // A previous mode of 0 means nothing was active yet, so there is nothing to undo.
            if (lastMode != 0) {
                checkEmergencyModeChanged()
                clearLastCallStateListener(lastMode)
            }
        }
    }

    /**
     * Lazy, so the satellite flows are built only on first collection.
     */
    @get:JvmName("satelliteModeFlow") private val satelliteModeFlow by lazy {
        createSatelliteModeFlow()
    }

    private fun getSatelliteModeFlow(): Flow<Int> = satelliteModeFlow

    private fun hasLazyMode(): Boolean {
        return SatelliteFeatureSupport.isSatelliteTtSupported()
    }

    private fun initLazyMode() {
        initSatelliteModeListener()
    }

    private fun initSatelliteModeListener() {
        AppScope.launch(Dispatchers.Main) {
            LogUtil.logDebugTagged("satellite.WorkModeHelper", "satelliteModeFlow collect")
            getSatelliteModeFlow().collect { modeId ->
                LogUtil.logDebugTagged("satellite.WorkModeHelper", "satellite mode state :$modeId")
                // Id 1 gives mode 2; ids 0 and -1 give mode 1, so the mode is reset before
                // collection stops.
                WorkModeManager.changeMode(
                    if (modeId == 1)
                        2
                    else 1
                )
                // -1 means the satellite guide is off: stop listening
                if (modeId == -1) {
                    // Cancels the launched coroutine, which ends collection.
                    cancel()
                }
            }
        }
    }

    private fun createSatelliteModeFlow(): Flow<Int> {
        // 把创建流的代码单独提出来，防止过早初始化
        val featuresFlow = SatelliteFeatures.features
        // Nulls are dropped, so combine starts only once both flows have given a non-null value.
        val guideEnabledFlow = featuresFlow.guideEnabled().filter { it != null }
        val callSupportedFlow = featuresFlow.callSupported().filter { it != null }
        return combine(guideEnabledFlow, callSupportedFlow) { states ->
            LogUtil.logDebugTagged("satellite.WorkModeHelper", "satelliteModeFlow collect:${states.contentToString()}")
            // Example: a disabled guide gives -1 whatever the call state; an enabled guide gives 1
            // with call support and 0 without.
            if (states[0] == false) {
                -1
            } else {
                if (states[1] == true) 1 else 0
            }
        }
    }

    fun init() {
        WorkModeManager.registerListener("WorkModeHelper", modeListener)
        if (hasLazyMode()) {
            LogUtil.logDebugTagged("WorkModeHelper", "init hasLazyMode")
            initLazyMode()
        } else {
            WorkModeManager.setMode(1)
        }
    }
}
