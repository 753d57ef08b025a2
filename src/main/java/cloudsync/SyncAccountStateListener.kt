/*
 * Maps account state events to sync actions for a fixed set of modules. A login starts per-module
 * handling with the account's SSO id. A logout stops each module and records one statistics step.
 * An account change stops sync on each module. Other states are only logged.
 */
package cloudsync

import account.AccountStateListener
import account.AccountStateListener.AccountState
import account.AccountStateListener.AccountStateEvent
import account.AccountStateListener.LoginEvent
import account.AccountStateListener.LogoutEvent
import android.content.Context
import app.agent.SyncLogger
import cloudsync.CloudSyncManager2.Companion.instance as CloudSyncManager

class SyncAccountStateListener(
    private val context: Context,
    private val modules: Set<String>
) : AccountStateListener {

    override fun onStateChanged(state: AccountStateEvent) {
        // With no modules, every event is ignored, including the debug logging.
        if (modules.isEmpty()) {
            return
        }
        when (state.state) {
            AccountState.LOGIN -> {
                // A LOGIN state whose event is not a LoginEvent, or whose SSO id is null, does
                // nothing.
                if (state is LoginEvent) {
                    val ssoid = state.account.userInfo.ssoid
                    if (ssoid != null) {
                        for (module in modules) {
                            CloudSyncManager.onAccountLogin(module, ssoid)
                        }
                    }
                }
            }
            AccountState.LOGOUT -> {
                // isClearLocal comes from the event and is passed as the third argument for every
                // module. The statistics step is recorded once after the loop, not once per
                // module.
                if (state is LogoutEvent) {
                    for (module in modules) {
                        CloudSyncManager.stopSyncModule(
                            module,
                            true,
                            state.isClearLocal,
                            false
                        )
                    }
                    StatisticsUtils.trackSyncStep(context, "stopSync accountLogout")
                }
            }
            AccountState.ACCOUNT_CHANGE -> {
                for (module in modules) {
                    CloudSyncManager.stopSync(module)
                }
            }
            else -> {
                SyncLogger.debug(
                    "SyncAccountStateListener",
                    "onAccountStateChanged state:$state"
                )
            }
        }
    }
}
