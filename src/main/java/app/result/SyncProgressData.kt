package app.result

import app.agent.SyncRequestSource

/**
 * The state of one sync run: module, account and why it started, and the zones still to sync
 * (the run takes them from the front).
 */
class SyncProgressData(
    val module: String,
    val accountId: String,
    val requestSource: SyncRequestSource,
    zones: List<Zone>,
) {
    val remainSyncZones: MutableList<Zone> = ArrayList(zones)
}
