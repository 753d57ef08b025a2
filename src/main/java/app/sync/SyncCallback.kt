package app.sync

/**
 * onKeyChanged covers one key; onAllChanged covers every key at once.
 */
interface SyncCallback {

    fun onKeyChanged(key: String)

    fun onAllChanged()
}
