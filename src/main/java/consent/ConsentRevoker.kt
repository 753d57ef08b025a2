package consent

import android.content.Context
import com.oplus.earthquake.utils.EQWarningUtils
import report.LocationSwitchReporter
import statement.StatementStateHelper

/**
 * What follows the user's withdrawal of consent to the earthquake warning (from its about page):
 * the statement is marked as not agreed, the warning is closed and the switch is reported off, as
 * the earthquake settings screen does when the warning is turned off.
 */
object ConsentRevoker {
    @JvmStatic
    fun onConsentWithdrawn(context: Context) {
        StatementStateHelper.setStatementState(context, false)
        EQWarningUtils.closeEarthquakeWarning()
        LocationSwitchReporter.reportSwitch("pref_key_earthquake_warning", false)
    }
}
