package sos.statistics

import android.content.Context
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSCommonUtil
import com.oplus.sos.workmode.WorkModeManager
import com.oplus.statistics.OplusTrack
import satellite.AppContextHolder

/**
 * The app's statistics facade. Every event is handed to OplusTrack as a log tag, an event id and
 * a map, the way OperationStatistics and the sync statistics record theirs. Events with no
 * category of their own go under the app's log tag.
 */
object SosStatistics {
    private const val TAG = "SosStatistics"
    private const val APP_LOG_TAG = "20214"
    private const val ENTER_PAGE_EVENT = "1001"

    @JvmStatic
    fun initStatistics(context: Context) {
        OplusTrack.init(context)
    }

    @JvmStatic
    fun trackCommon(context: Context, category: String, eventId: String, map: Map<String, String?>) {
        LogUtil.logDebugTagged(TAG, "trackCommon $category $eventId $map")
        OplusTrack.onCommon(context, category, eventId, map)
    }

    @JvmStatic
    fun trackEvent(context: Context, eventId: String, key: String, value: String?) {
        trackCommon(context, APP_LOG_TAG, eventId, mapOf(key to value))
    }

    @JvmStatic
    fun trackEvent(context: Context, category: String, eventId: String, key: String, value: String?) {
        trackCommon(context, category, eventId, mapOf(key to value))
    }

    @JvmStatic
    fun trackEventWithIds(context: Context, eventId: String, id: String, statParamsKey: String, statParamsValues: String?) {
        trackEvent(context, eventId, id, statParamsKey, statParamsValues)
    }

    @JvmStatic
    fun trackToggle(context: Context, eventId: String, key: String, isOn: Boolean) {
        trackEvent(context, eventId, key, if (isOn) "1" else "0")
    }

    @JvmStatic
    fun trackEnterPage(context: Context, key: String, page: String) {
        trackEvent(context, ENTER_PAGE_EVENT, key, page)
    }

    /** Page events counted only once the user has agreed to the SOS statement. */
    @JvmStatic
    fun trackWhenEnabled(context: Context, key: String, page: String) {
        if (SOSCommonUtil.isAgreeSOSLicense(context)) {
            trackEnterPage(context, key, page)
        }
    }

    /** The map goes as it is; with isOn the event waits for the user's agreement like trackWhenEnabled. */
    @JvmStatic
    fun trackRaw(context: Context, category: String, eventId: String, map: Map<String, String?>, isOn: Boolean) {
        if (!isOn || SOSCommonUtil.isAgreeSOSLicense(context)) {
            trackCommon(context, category, eventId, map)
        }
    }

    @JvmStatic
    fun trackLowBatteryPanel(context: Context, eventId: String, key: String, value: Any?) {
        trackEvent(context, eventId, key, value?.toString())
    }

    @JvmStatic
    fun trackAgreement(agreed: Boolean) {
        trackEvent(AppContextHolder.get(), "1023", "agreement", if (agreed) "agree" else "disagree")
    }

    @JvmStatic
    fun report(context: Context, eventId: String, key: String, value: String?) {
        trackEvent(context, eventId, key, value)
    }

    @JvmStatic
    fun report(context: Context, category: String, eventId: String, key: String, value: String?) {
        trackEvent(context, category, eventId, key, value)
    }

    /** The service that takes alarm-assistance reports, by the version of the agreed statement. */
    @JvmStatic
    fun getServiceProvider(version: Int): String = if (version > 0) "alarm_assistance_v$version" else "none"

    @JvmStatic
    fun getReportTargets(version: Int): String = getServiceProvider(version)

    @JvmStatic
    fun getWorkModeName(): String = if (WorkModeManager.getWorkConfig() == null) "none" else "mode_${WorkModeManager.mode2}"
}
