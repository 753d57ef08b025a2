/*
 * Reports named statistics events for the IP-routing feature. report writes the event name and its
 * key/value pairs, turned into a map where a repeated key keeps its last value, to the logger
 * under a fixed tag. It does nothing when no logger was supplied.
 */
package dornetec

import android.content.Context
import core.Logger2
import track.TrackConfig
import track.TrackDefaults
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatReporter(
    val context: Context,
    private val appType: Int = TrackDefaults.APP_TYPE,
    private val config: TrackConfig?,
    private val logger: Logger2?,
    private val executor: Executor = Executors.newSingleThreadExecutor(),
) {
    private val packageName by lazy { context.packageName }
    private val appVersionCode by lazy {
        // If the package lookup throws, the version code falls back to 0.
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionCode }
            .getOrDefault(0)
    }

    fun report(eventName: String, vararg keyValue: Pair<String, String>) {
        logger?.log("IPv6 StatHandler", "event $eventName,value ${keyValue.toMap()}")
    }
}
