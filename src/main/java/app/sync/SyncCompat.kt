package app.sync

import account.BlacklistAccountManager
import cloudsync.CloudSyncManager2 as SyncFacade
import satellite.AppContextHolder

/**
 * What the sync settings screen asks of the sync, for the app's one module: the signed-in
 * account, the switch, whether the server already holds data, and which side wins the first sync.
 */
object SyncCompat {
    private const val SERVER_DATA_TIMEOUT = 10_000L

    val isSyncAvailable: Boolean
        get() = CloudSyncManager2.instance.isEnabled()

    val accountId: String?
        get() = SyncFacade.instance.getCurrentSsoid()

    val isSyncRunning: Boolean
        get() = SyncFacade.instance.isSwitchOpen(SosSyncConfig.MODULE)

    /** Refreshes the account, showing the sign-in page when nobody is signed in. */
    fun refreshAccountIdImmediately(callback: SyncCallback) {
        if (!BlacklistAccountManager.loginAllowed) {
            callback.onRefreshRejected()
            return
        }
        SyncFacade.instance.addAccountListener(object : SyncFacade.SsoidCallback {
            override fun onSsoidChanged(ssoid: String?) {
                callback.onLogin(ssoid)
            }
        })
    }

    fun isDiffLastAccount(accountId: String): Boolean =
        SyncFacade.instance.isDiffLastAccount(AppContextHolder.getApplicationContext(), SosSyncConfig.MODULE, accountId)

    /** 1 when the server holds settings, 0 when not, -1 when that is not known. */
    fun scheduleContainerSync(): Int =
        SyncFacade.instance.syncZoneData(SosSyncConfig.MODULE, SosSyncConfig.SETTINGS_ZONE, SERVER_DATA_TIMEOUT)

    fun setAccountSyncEnabled(enabled: Boolean, accountId: String): Boolean =
        SyncFacade.instance.openSwitch(SosSyncConfig.MODULE, enabled, accountId)

    fun stopContainerSync(): Boolean = SyncFacade.instance.onSwitchClosed(SosSyncConfig.MODULE)

    /** Which side the first sync keeps: 0 local, 1 server, 2 server after an error. */
    fun setDebugContainer(sourceType: Int) {
        SyncAgent.setSourceTypeAll(sourceType)
    }
}
