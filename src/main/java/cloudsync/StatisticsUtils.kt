/*
 * Reports sync-related statistics events through OplusTrack. The three public track methods share
 * one log tag and differ only in event id and parameters. They all go through trackUserAction,
 * which optionally logs and then sends the event on a background coroutine. buildSyncParams
 * prepares the map that trackSyncResult expects.
 */
package cloudsync

import android.content.Context
import app.agent.SyncLogger
import com.oplus.statistics.OplusTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object StatisticsUtils {

    /**
     * When true, every event and each of its parameters is logged before sending.
     */
    private var debug = false

    @JvmStatic
    fun trackSyncStep(context: Context, step: String) {
        val params = hashMapOf(
            "sync_step" to step
        )
        trackUserAction(
            context,
            2016007,
            201602503,
            params
        )
    }

    /**
     * The params map is passed on unchanged; buildSyncParams produces the expected keys.
     */
    @JvmStatic
    fun trackSyncResult(
        context: Context,
        params: Map<String, String>
    ) {
        trackUserAction(
            context,
            2016007,
            201602502,
            params
        )
    }

    /**
     * The switch state is reported as "1" for enabled and "0" for disabled.
     */
    @JvmStatic
    fun trackEmergencySosSwitch(context: Context, enable: Boolean) {
        val params = hashMapOf(
            "emergency_sos_auto_sync_switch" to if (enable) "1" else "0"
        )
        trackUserAction(
            context,
            2016007,
            201602501,
            params
        )
    }

    /**
     * Both numeric ids are sent as decimal strings.
     */
    private fun trackUserAction(
        context: Context,
        logTag: Int,
        eventId: Int,
        params: Map<String, String>
    ) {
        if (debug) {
            SyncLogger.debug(
                "StatisticsUtils",
                "trackUserAction: logTag: $logTag, eventId: $eventId"
            )
            for ((key, value) in params) {
                SyncLogger.debug(
                    "StatisticsUtils",
                    "key: $key, value: $value"
                )
            }
        }
        // Launched in GlobalScope on Dispatchers.Default, so the caller returns before the event
        // is sent and never sees its outcome.
        GlobalScope.launch(Dispatchers.Default) {
            OplusTrack.onCommon(
                context,
                logTag.toString(),
                eventId.toString(),
                params
            )
        }
    }

    @JvmStatic
    fun buildSyncParams(
        events: ArrayList<String>,
        normalRecovery: HashSet<String>,
        conflictRecovery: HashSet<String>,
        normalBackup: HashSet<String>,
        conflictBackup: HashSet<String>,
        isResultSuccess: Boolean
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["events"] = join(events)
        params["r_normal"] = join(normalRecovery)
        params["r_conflict"] = join(conflictRecovery)
        params["b_normal"] = join(normalBackup)
        params["b_conflict"] = join(conflictBackup)
        params["sync_result"] = if (isResultSuccess) "1" else "0"
        return params
    }

    /**
     * A ";" follows every element, so ["a", "b"] gives "a;b;" and an empty collection gives "".
     * Element order follows the collection's iteration order, which is unspecified for HashSet.
     */
    private fun join(set: Collection<String>): String {
        val sb = StringBuilder()
        for (value in set) {
            sb.append(value).append(";")
        }
        return sb.toString()
    }
}
