/*
 * Tells where a sync request came from; only PUSH restarts a running sync.
 */
package app.agent

enum class SyncRequestSource {
    PUSH,
    START_APP,
    OPEN,
    LOGIN,
    DATA_CHANGE,
}
