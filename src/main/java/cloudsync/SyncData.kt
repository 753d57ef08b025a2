/*
 * Bundles a sync agent with its mutable zone list and sync gap.
 */
package cloudsync

import app.agent.SyncAgent
import app.result.Zone

data class SyncData(
    val syncAgent: SyncAgent,
    val zones: MutableList<Zone>,
    val syncGap: Long,
)
