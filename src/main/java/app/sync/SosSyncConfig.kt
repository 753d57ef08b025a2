package app.sync

import android.content.Context
import app.push.PushAppKeys
import app.result.Zone
import cloudsync.BaseSyncConfig
import com.oplus.sos.utils.SOSCommonUtil
import sos.cloudsync.SosCloudSyncPrefs
import sos.prefs.BrivitorPrefs

/**
 * The app's cloud sync configuration: its SDK keys (placeholders, as for push: the real ones are
 * not in the tree), the sync host (the "host" setting of the sync preferences, else the release
 * host), the regions it syncs in, its account code and push keys. Login and sync are allowed once
 * the user has agreed to the statement.
 */
class SosSyncConfig(private val context: Context) : BaseSyncConfig() {

    init {
        val testEnv = BrivitorPrefs.isTestEnvironment()
        deviceId = "YOUR_CLOUD_SYNC_APP_ID"
        appVersion = "YOUR_CLOUD_SYNC_APP_KEY"
        packageName = context.packageName
        channel = "YOUR_CLOUD_SYNC_APP_SECRET"
        sdkVersion = SosCloudSyncPrefs.getString(KEY_HOST, RELEASE_HOST)
        zoneList = ArrayList(ZoneKeyList.getRegions())
        autoSync = true
        autoSyncEnabled = testEnv
        tenant = "YOUR_ACCOUNT_APP_CODE"
        mode = PushAppKeys.appId(testEnv)
        source = PushAppKeys.appSecret(testEnv)
    }

    override fun shouldSync(): Boolean = SOSCommonUtil.isAgreeSOSLicense(context)

    companion object {
        /** The sync module of the app's settings. */
        const val MODULE = "emergency_sos"

        /** Key of the sync host setting in the sync preferences. */
        const val KEY_HOST = "host"

        private const val RELEASE_HOST = "https://YOUR_CLOUD_SYNC_HOST/"

        /** Plain settings, then encrypted ones (the emergency contacts), as the agents name them. */
        val SETTINGS_ZONE = Zone("zone_settings", 1)
        val ENCRYPTED_SETTINGS_ZONE = Zone("zone_settings_encrypt", 1)

        /** A sync at app start is due once a day, or earlier when settings changed. */
        const val SYNC_GAP = 24 * 60 * 60 * 1000L
    }
}
