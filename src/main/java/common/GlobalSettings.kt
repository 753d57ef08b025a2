package common

import android.content.Context
import com.oplus.sos.utils.LogUtil
import satellite.BuildFlags

/**
 * Settings that the app fixes once at its start (SOSHelperApp.attachBaseContext), before any
 * component reads them.
 */
object GlobalSettings {
    /** Whether the earthquake SDK runs in its export form; set by initSettings. */
    @JvmField
    var EARTHQUAKE_CONFIG = false

    @JvmStatic
    fun initSettings(context: Context, debug: Boolean, configVersion: Int) {
        EARTHQUAKE_CONFIG = BuildFlags.IS_EXPORT
        LogUtil.logInfoTagged("GlobalSettings", "initSettings ${context.packageName} debug=$debug version=$configVersion")
    }
}
