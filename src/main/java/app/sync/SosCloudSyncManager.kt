package app.sync

import android.app.Application
import android.content.Context
import account.BlacklistAccountManager
import app.agent.SyncManager
import app.agent.SyncRequestSource
import cloudsync.AccountInfoProvider
import cloudsync.SyncData
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import com.oplus.sos.utils.SOSCommonUtil
import com.oplus.sos.utils.ServiceLoaderUtil
import device.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import cloudsync.CloudSyncManager2 as SyncFacade

/**
 * The app's cloud sync (found through ServiceLoader): one module of settings in two zones, fed by
 * every SyncDataProvider registered with ServiceLoader. At start it sets up the sync façade,
 * account and push, and the sync SDK; once the user has agreed to the statement a sync of the
 * app start is asked for (it runs when the switch is on and someone is signed in).
 */
class SosCloudSyncManager : CloudSyncManager2 {

    override fun init(application: Application) {
        val config = SosSyncConfig(application)
        val modules = hashMapOf<String, () -> SyncData>(
            SosSyncConfig.MODULE to {
                val providers = ServiceLoaderUtil.loadAllServices(SyncDataProvider::class.java)
                SyncData(
                    SyncAgent(application, providers),
                    mutableListOf(SosSyncConfig.SETTINGS_ZONE, SosSyncConfig.ENCRYPTED_SETTINGS_ZONE),
                    SosSyncConfig.SYNC_GAP
                )
            }
        )
        SyncFacade.init(application, config, modules)
        SyncManager.initSDK(application, config.buildSyncConfig(), AccountInfoProvider().getAccountAgent())
        if (SOSCommonUtil.isAgreeSOSLicense(application)) {
            run(application)
        }
    }

    override fun run(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            CloudSyncManager.getInstance().setEnableCtaRequest(true)
            SyncFacade.instance.startSync(SosSyncConfig.MODULE, SyncRequestSource.START_APP)
        }
    }

    override fun isSyncing(): Boolean = SyncFacade.instance.isSwitchOpen(SosSyncConfig.MODULE)

    override fun getAccountId(): String? = SyncFacade.instance.getCurrentSsoid()

    override fun isLoggedIn(): Boolean = getAccountId() != null

    override fun isSwitchOn(): Boolean = isSyncing()

    override fun isAutoSyncEnabled(): Boolean = isSyncing()

    override fun isAvailable(): Boolean = isEnabled()

    override fun setSwitchOn(on: Boolean, accountId: String) {
        if (on) {
            SyncFacade.instance.openSwitch(SosSyncConfig.MODULE, true, accountId)
        } else {
            SyncFacade.instance.onSwitchClosed(SosSyncConfig.MODULE)
        }
    }

    override fun onLogin(isLogin: Boolean, accountId: String) {
        if (isLogin) {
            SyncFacade.instance.onAccountLogin(SosSyncConfig.MODULE, accountId)
        } else {
            SyncFacade.instance.stopSyncModule(SosSyncConfig.MODULE, true, false, false)
        }
    }

    /** Reads the account again; a change reaches the sync as a login or logout. */
    override fun reflection() {
        BlacklistAccountManager.checkAccountState(false)
    }

    override fun getBackupType(): Int = getVersionProvider().type

    override fun getVersionProvider(): DeviceInfo = CloudSyncSearchProvider()

    /** Sync is offered where the device's region is one the app syncs in. */
    override fun isEnabled(): Boolean = CloudSyncManager.getInstance().isRegionCloudSupport
}
