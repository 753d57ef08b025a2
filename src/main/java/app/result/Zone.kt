package app.result

/**
 * One zone of a sync module: its name on the server and the version of its record type.
 */
data class Zone(val name: String, val recordType: Int)
