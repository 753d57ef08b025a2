/*
 * Lets a user-action source supply a statistics category and log tag; the extension
 * addCommonUserAction logs the event under that tag, then passes the category, event id and map to
 * SosStatistics.trackCommon.
 */
package sos.statistics

import android.content.Context
import com.oplus.sos.utils.LogUtil

interface CommonUserAction {
    /**
     * the category of user action
     */
    val category: String
    /**
     * the log print  tag
     */
    val tag: String

    object UserActionHelper {
        /**
         * 打印日志并上报通用用户行为事件
         */
        fun CommonUserAction.addCommonUserAction(context: Context, eventId: String, map: Map<String, String>) {
            LogUtil.logDebugTagged(tag, "addCommonUserAction eventId = $eventId, map = $map")
            SosStatistics.trackCommon(context, category, eventId, map)
        }
    }
}
