package app.alarm

/**
 * The "extra" part of an EPS location report: the time of the emergency call, written by
 * toJsonString() as {"callTime": ...}.
 */
internal data class CallTimeExtra(val callTime: String)
