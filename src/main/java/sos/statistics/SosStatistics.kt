package sos.statistics

import android.app.Application
import android.content.Context
import app.device.util.DeviceInfo
import app.device.util.LogManager
import app.track.adapter.TrackAdapter
import app.track.adapter.TrackSwitches
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSCommonUtil
import com.oplus.sos.workmode.WorkModeManager
import satellite.AppContextHolder
import track.IdentityStore

/**
 * The app's statistics facade. Every event goes through the track adapter (TrackAdapter.create:
 * the in-tree track SDK, app id 20214, when it is set up) as a category, an event id and a map;
 * the SDK stores it and uploads it to the statistics server. Events with no category of their own
 * go under the app's log tag.
 */
object SosStatistics {
    private const val TAG = "SosStatistics"
    private const val APP_ID = 20214
    private const val APP_LOG_TAG = "20214"
    private const val ENTER_PAGE_EVENT = "1001"

    /** Sets the track SDK up for the app (region, reporting on) and gives it the app's keys. */
    @JvmStatic
    fun initStatistics(context: Context) {
        val config = IdentityStore.TrackConfig.TrackConfigBuilder(DeviceInfo.getRegionMark().uppercase())
            .setEnableReport(true)
            .build()
        IdentityStore.init(context.applicationContext as Application, config)
        TrackSwitches.initTrack()
    }

    @JvmStatic
    fun trackCommon(context: Context, category: String, eventId: String, map: Map<String, String?>) {
        LogUtil.logDebugTagged(TAG, "trackCommon $category $eventId $map")
        val adapter = TrackAdapter.create(context, null, LogManager.getLogger())
        map.forEach { (key, value) -> adapter.putParam(key, value) }
        adapter.track(APP_ID, category, eventId)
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
