/*
 * Describes the cloud sync settings entry for search as a DeviceInfo: name2 gives the settings
 * activity class name, version carries an intent action string, and isEnabled follows
 * SyncCompat.isSyncAvailable.
 */
package app.sync

import com.oplus.sos.cloudsync.ui.CloudSyncSettingActivity
import device.DeviceInfo

class CloudSyncSearchProvider : DeviceInfo {

    override val type: Int
        get() = SearchType.CLOUD_SYNC
    override val name2: String
        get() = CloudSyncSettingActivity::class.java.name
    override val version: String
        get() = "oplus.intent.action.SOS_CLOUD_SYNC_SETTINGS_SEARCH"
    override val isEnabled: Boolean
        get() = SyncCompat.isSyncAvailable
    override val level: Int
        get() = SearchLevel.CLOUD_SYNC
}
