package app.result

import app.agent.SyncAccount
import app.agent.SyncAgent

/**
 * What one module's sync manager works with: the agent that reads and writes the module's data,
 * the account source and the module's zones.
 */
class SyncManagerData(
    private val syncAgent: SyncAgent,
    private val syncAccount: SyncAccount,
    private val zones: MutableList<Zone>,
) {
    fun getSyncAgent(): SyncAgent = syncAgent

    fun getSyncAccount(): SyncAccount = syncAccount

    fun getZones(): MutableList<Zone> = zones
}
