package statement

import android.content.Context
import com.oplus.sos.utils.LogUtil
import earthquake.warning2.DataAbilityApiHelper

/**
 * Passes the user's answer to the earthquake-warning statement on to the scene service, whose
 * location data the warning uses: agreeing authorizes the service's data statement (when the
 * service is on the device), declining leaves it as it was.
 */
object StatementStateHelper {
    private const val TAG = "EQWaring_StatementStateHelper"

    @JvmStatic
    fun setStatementState(context: Context?, agree: Boolean) {
        LogUtil.logDebugTagged(TAG, "setStatementState agree = $agree")
        if (context == null || !agree) {
            return
        }
        DataAbilityApiHelper.authorizeStatementState(context)
    }
}
