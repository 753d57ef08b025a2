/*
 * Work strategy for mode 2 that sends location requests, SMS formatting and call-state reads to
 * SatelliteManager and SmsSuffixHelper. The listener registry behind stateSource is built once, on
 * first access, and reused afterwards.
 */
package satellite2

import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.TelephonyManagerHelper
import com.oplus.sos.workmode.LocationCallback
import com.oplus.sos.workmode.WorkStrategy
import device.ListenerRegistry
import app.satellite.SatelliteFeatures
import smsformat.SmsSuffixHelper

class SatelliteWorkStrategy : WorkStrategy {

    private val managerLazy = lazy { createSatelliteManager() }

    override val mode = 2

    companion object {
        private const val TAG = "satellite.SatelliteWorkStrategy"

        /**
         * Picks TelephonyManagerHelper when the helper reports support. Otherwise it picks
         * PhoneListenerRegistry, which forwards SatelliteManager call-state callbacks.
         */
        private fun createSatelliteManager(): ListenerRegistry {
            return if (SatelliteFeatures.SatelliteManagerHelper.isSupported) {
                TelephonyManagerHelper()
            } else {
                PhoneListenerRegistry()
            }
        }
    }

    override fun stopLocation(callback: LocationCallback) {
        // Logged at error level under the class tag; getCurrentLocation logs the same way when it
        // starts.
        LogUtil.logErrorTagged(TAG, "SatelliteWorkStrategy-stopSatelliteLocation")
        SatelliteManager.removeLocationCallback(callback)
    }

    override fun formatSmsText(text: String, selfNumber: String, sendNumber: String): String {
        // The helper receives sendNumber before selfNumber, which is the reverse of this method's
        // parameter order.
        return SmsSuffixHelper.format(text, sendNumber, selfNumber)
    }

    override fun getCurrentLocation(callback: LocationCallback) {
        LogUtil.logErrorTagged(TAG, "SatelliteWorkStrategy-startSatelliteLocation")
        SatelliteManager.addLocationCallback(callback)
    }

    override val stateSource: ListenerRegistry get() {
        return resolveManager()
    }

    override val callState: Int get() {
        return SatelliteManager.getLastState()
    }

    private fun resolveManager(): ListenerRegistry {
        return managerLazy.value
    }
}
