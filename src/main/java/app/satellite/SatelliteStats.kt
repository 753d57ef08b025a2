/*
 * Sends satellite usage events through SosStatistics with the app context and fixed event codes.
 */
package app.satellite

import com.oplus.sos.workmode.WorkModeManager
import satellite.AppContextHolder
import satellite.SatelliteFeatureSupport
import sos.statistics.SosStatistics
import java.util.StringJoiner

internal object SatelliteStats {

    @JvmStatic
    fun reportGuideClick() {
        val ext = mapOf("click" to buildClickParams())
        SosStatistics.trackCommon(AppContextHolder.context, "04", "2117", ext)
    }

    @JvmStatic
    fun reportRecipientSize(recipientSize: Int) {
        // Recipient counts are reported only while secondary work mode is on; otherwise nothing is
        // sent.
        if (!WorkModeManager.isSecondaryModeEnabled()) {
            return
        }
        val ext = mapOf("recipient_size" to recipientSize.toString())
        SosStatistics.trackCommon(AppContextHolder.context, "03", "0018", ext)
    }

    @JvmStatic
    private fun buildClickParams(): String {
        // Joins feature tags with commas; when TT is unsupported the click param is an empty
        // string.
        val clickParams = StringJoiner(",")
        if (SatelliteFeatureSupport.isSatelliteTtSupported()) {
            clickParams.add("tt")
        }
        return clickParams.toString()
    }
}
