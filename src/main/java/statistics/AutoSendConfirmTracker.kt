/*
 * Reports the user's choice on the auto-send confirmation page as a statistics event. The work is
 * queued through StatisticsExecutor.executeSerial rather than run inline.
 */
package statistics

import android.util.ArrayMap
import com.oplus.sos.SOSHelperApp
import sos.statistics.CommonUserAction
import sos.statistics.CommonUserAction.UserActionHelper.addCommonUserAction
import sos.statistics.StatisticsExecutor

object AutoSendConfirmTracker : CommonUserAction {

    private var pageId = "04"

    private var eventId = "2103"

    private var pageName = "MessageSendConfirmPageStatistics"

    /**
     * tag and category are read from the private page fields each time they are accessed.
     */
    override val tag get() = pageName

    override val category get() = pageId

    fun reportAutoSendUserClickAsync(autoSendTime: Int, autoSendClick: String) {
        StatisticsExecutor.executeSerial {
            reportAutoSendEvent(autoSendTime, autoSendClick)
        }
    }

    private fun reportAutoSendEvent(autoSendTime: Int, autoSendClick: String) {
        // For example, (10, "cancel") gives auto_send_time="10" and auto_send_click="cancel", sent
        // under event id "2103".
        val mapMessageConfirmPage = ArrayMap<String, String>(2).apply {
            put("auto_send_time", autoSendTime.toString())
            put("auto_send_click", autoSendClick)
        }
        val context = SOSHelperApp.getInstance()
        addCommonUserAction(context, eventId, mapMessageConfirmPage)
    }
}
