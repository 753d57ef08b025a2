/*
 * Settings-list entry for satellite features that exposes fixed resource IDs and decides its
 * visibility through service-loaded guides. init must run first: it loads every GuideProvider,
 * keeps those that report support and wraps them in a SatelliteGuideChain. Until init runs, isShow
 * returns false. openSettings launches the satellite call settings screen flagged as coming from
 * the main list guide, then records a click statistic.
 */
package app.satellite

import android.content.Context
import android.content.Intent
import app.res.SmsIcons
import app.res.SmsStrings
import com.oplus.sos.utils.IntentUtil.startActivityWithToast
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ServiceLoaderUtil

internal class SatellitePrefBean : SatelliteModule {

    private val titleRes: Int = SmsStrings.TITLE_RES

    private val summaryRes: Int = SmsStrings.SUMMARY_RES

    private val iconRes: Int = SmsIcons.ICON_RES

    override fun getTitleRes(): Int {
        return titleRes
    }

    override fun getSummaryRes(): Int {
        return summaryRes
    }

    override fun getIconRes(): Int {
        return iconRes
    }

    override fun isEnabled(): Boolean {
        return supported
    }

    private val supported = true

    /**
     * 是否应该展示在设置主页面
     */
    override fun isShow(): Boolean {
        // Null before init, so false; with an empty guide list the chain's any also gives false.
        return guideHandle?.shouldShow() ?: false
    }

    private var guideHandle: GuideProvider? = null

    override fun openSettings(context: Context) {
        val intent = Intent("oplus.intent.action.SATELLITE_CALL_SETTINGS")
        intent.putExtra(":oplus_from_main_list_guide", true)
        context.startActivityWithToast(intent, true)
        SatelliteStats.reportGuideClick()
    }

    override fun init() {
        val allGuides = ServiceLoaderUtil.loadAllServices(GuideProvider::class.java)
        val guideList = allGuides.filter { guide -> guide.isSupport() }
        LogUtil.logDebugTagged("satellite.", "initGuideHandle-size:${allGuides.size},${guideList.size}")
        guideHandle = SatelliteGuideChain(guideList)
    }

    override fun toString(): String {
        return "SatellitePrefBean(isShow=${isShow()})"
    }


}
