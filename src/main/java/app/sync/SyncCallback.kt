package app.sync

/**
 * onLogin gets the signed-in account id (null when nobody signed in); onRefreshRejected when login may not be shown.
 */
interface SyncCallback {

    fun onLogin(accountId: String?)

    fun onRefreshRejected()
}
