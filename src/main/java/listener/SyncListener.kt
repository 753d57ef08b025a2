package listener

/**
 * Told of each setting value the sync writes into the app, and whether the local value had
 * changed since the last sync.
 */
interface SyncListener {
    fun setValue(key: String, value: String, isCloud: Boolean)
}
