/*
 * Supplies the SOS settings used by device-to-device backup and restore, plus one version value
 * for cloud sync. getBackupCells builds a version cell and three optional setting cells, dropping
 * any whose condition fails. restoreCell routes each incoming cell by its id to a matching restore
 * helper. The cell id constants serve as both the written ids and the dispatch keys, so renaming
 * one stops restore of backups written under the old id. The sync side exposes the single
 * SYNC_VERSION key, which is read from and written to SosPrefs.
 */
package com.oplus.sos.backup.providers

import androidx.lifecycle.LiveData
import com.oplus.sos.backup.IBackupDataProvider
import com.oplus.sos.backup.Merger
import com.oplus.sos.backup.cell.BlockCells
import com.oplus.sos.backup.cell.CellFactory
import com.oplus.sos.backup.cell.ICell
import com.oplus.sos.backup.cell.booleanValue
import com.oplus.sos.backup.cell.intValue
import com.oplus.sos.backup.cell.stringValue
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.parseInteger
import com.oplus.sos.utils.SOSCommonUtil
import com.oplus.sos.utils.SosPrefs
import com.oplus.sos.utils.SosSettingsUtils
import satellite.AppContextHolder
import satellite.BuildFlags
import app.sync.CloudSyncManager2
import app.sync.SyncDataProvider

class BasicDataProvider : IBackupDataProvider, SyncDataProvider {
    companion object {
        private const val TAG = "SOSBackupRestore_Basic"

        /**
         * Only logged on restore; restoreCell does not branch on the backed-up version.
         */
        private const val BACKUP_VERSION = 2
        private const val KEY_BACKUP_VERSION = "BACKUP_VERSION"

        private const val PREF_KEY_SOS_LICENSE_AGREE = "IS_AGREE_SOS_LICENSE"
        private const val PREF_KEY_SOS_USE_POWER_BTN = "PREF_KEY_SOS_USE_POWER_BTN"

        private const val BLOCK_CLOUD_SYNC_SWITCH = "BLOCK_CLOUD_SYNC_SWITCH"
        private const val CLOUD_SYNC_ACCOUNT_ID = "CLOUD_SYNC_ACCOUNT_ID"
        private const val CLOUD_SYNC_SWITCH_ON = "CLOUD_SYNC_SWITCH_ON"

        private const val KEY_SYNC_VERSION = "SYNC_VERSION"
        private const val SYNC_VERSION = 1
    }

    /**
     * Returns null when no account is signed in or it has no id, so the block is left out of the
     * backup. The account id is stored alongside the switch so restore can check it belongs to the
     * same account.
     */
    private fun backupCloudSyncSwitch(): ICell? {
        val cloudSyncManager = CloudSyncManager2.instance
        if (!cloudSyncManager.isLoggedIn()) {
            return null
        }
        val accountId = cloudSyncManager.getAccountId()
        if (accountId == null) {
            return null
        }
        return CellFactory.createBlock(
            BLOCK_CLOUD_SYNC_SWITCH, listOf(
                CellFactory.createCell(CLOUD_SYNC_ACCOUNT_ID, accountId),
                CellFactory.createCell(CLOUD_SYNC_SWITCH_ON, cloudSyncManager.isSwitchOn())
            )
        )
    }

    /**
     * Backed up only on non-satellite builds; satellite builds contribute no license cell.
     */
    private fun backupSOSLicenseAgree(): ICell? {
        if (!BuildFlags.isSatelliteBuild) {
            return CellFactory.createCell(
                PREF_KEY_SOS_LICENSE_AGREE,
                SOSCommonUtil.isAgreeSOSLicense(AppContextHolder.context)
            )
        }
        return null
    }

    /**
     * Backed up only when the "use_power_btn" feature allows phone-clone transfer.
     */
    private fun backupUsePowerBtnSwitch(): ICell? {
        if (SpecialFunction.isSwitchSupportPhoneClone("use_power_btn")) {
            return CellFactory.createCell(
                PREF_KEY_SOS_USE_POWER_BTN,
                SosSettingsUtils.isUsePowerBtnSwitchOn()
            )
        }
        return null
    }

    override fun getBackupCells(): List<ICell>
        {
            LogUtil.logInfoTagged(TAG, "Backup version: $BACKUP_VERSION")
            // listOfNotNull removes the helpers' null results, so the version cell is always
            // present and at most three setting cells follow it.
            return listOfNotNull(
                CellFactory.createCell(KEY_BACKUP_VERSION, BACKUP_VERSION),
                backupSOSLicenseAgree(),
                backupUsePowerBtnSwitch(),
                backupCloudSyncSwitch(),
            )
        }

    private fun restoreCloudSyncSwitch(cellToMerge: ICell) {
        val cloudSyncManager = CloudSyncManager2.instance
        if (!cloudSyncManager.isLoggedIn()) {
            return
        }
        val accountId = cloudSyncManager.getAccountId()
        if (accountId == null) {
            return
        }
        // A cell that is not a block is ignored. If several inner cells share an id, associateBy
        // keeps the last one.
        val block = cellToMerge as? BlockCells ?: return
        val map = block.cells.associateBy { it.id }
        // Only restore a switch state that was backed up for the currently signed-in account
        val blockAccountId = map[CLOUD_SYNC_ACCOUNT_ID]?.stringValue()
        // A block with no account id gives null here, which never equals the non-null current id,
        // so nothing is restored.
        if (blockAccountId != accountId) {
            return
        }
        val switchOn = map[CLOUD_SYNC_SWITCH_ON]?.booleanValue() ?: return
        // setSwitchOn is called only when mergeNot returns true for the current and backed-up
        // states; the backed-up state is written for the current account.
        if (Merger.mergeNot(cloudSyncManager.isSwitchOn(), switchOn)) {
            LogUtil.logDebugTagged(TAG, "restoreCloudSyncSwitch: $switchOn")
            cloudSyncManager.setSwitchOn(switchOn, accountId)
        }
    }

    private fun restoreSOSLicenseAgree(cellToMerge: ICell) {
        // When the cell yields no boolean, nothing is restored.
        val mergedSOSLicenseAgree = cellToMerge.booleanValue() ?: return
        if (!BuildFlags.isSatelliteBuild) {
            val currentValue = SOSCommonUtil.isAgreeSOSLicense(AppContextHolder.context)
            LogUtil.logDebugTagged(TAG, "restoreSOSLicenseAgree: $currentValue, $mergedSOSLicenseAgree")
            // When mergerOr returns true, the backed-up value is saved rather than the current
            // one.
            if (Merger.mergerOr(currentValue, mergedSOSLicenseAgree)) {
                SOSCommonUtil.saveSOSLicense(AppContextHolder.context, mergedSOSLicenseAgree)
            }
        }
    }

    private fun restoreUsePowerBtnSwitch(cellToMerge: ICell) {
        val restoredUseSwitch = cellToMerge.booleanValue() ?: return
        if (SpecialFunction.isSwitchSupportPhoneClone("use_power_btn")) {
            LogUtil.logDebugTagged(TAG, "restoreUsePowerBtnSwitch: $restoredUseSwitch")
            // Stores the value both in SosPrefs and through SosSettingsUtils.
            SosPrefs.putBoolean("pref_key_sos_use_power_btn", restoredUseSwitch)
            SosSettingsUtils.setUsePowerBtnSwitch(restoredUseSwitch)
        }
    }

    /**
     * Returns true for the four known ids even when the helper skipped the restore; any other id
     * returns false.
     */
    override fun restoreCell(cell: ICell): Boolean {
        when (cell.id) {
            KEY_BACKUP_VERSION -> {
                LogUtil.logInfoTagged(
                    TAG,
                    "Restored version: ${cell.intValue()}, local version: $BACKUP_VERSION"
                )
                return true
            }

            PREF_KEY_SOS_LICENSE_AGREE -> {
                restoreSOSLicenseAgree(cell)
                return true
            }

            PREF_KEY_SOS_USE_POWER_BTN -> {
                restoreUsePowerBtnSwitch(cell)
                return true
            }

            BLOCK_CLOUD_SYNC_SWITCH -> {
                restoreCloudSyncSwitch(cell)
                return true
            }
        }
        return false
    }

    /**
     * Holds the single key this provider syncs.
     */
    private val cloudSyncKeys: List<String> by lazy { listOf(KEY_SYNC_VERSION) }

    override fun getSyncKeys(): List<String> {
        return cloudSyncKeys
    }

    override fun getSyncValue(key: String): String? {
        return when (key) {
            KEY_SYNC_VERSION -> {
                // Falls back to SYNC_VERSION when nothing is stored, so a device that never
                // received a synced value reports "1".
                val version: Int = SosPrefs.getInt(KEY_SYNC_VERSION, SYNC_VERSION)
                if (version != SYNC_VERSION) {
                    LogUtil.logWarn("SYNC_VERSION is different: local version: $SYNC_VERSION, recovery version: $version")
                }
                version.toString()
            }

            else -> null
        }
    }

    override fun setSyncValue(key: String, value: String): Boolean {
        when (key) {
            KEY_SYNC_VERSION -> {
                val versionFromCloud: Int? = value.parseInteger()
                // A mismatch is only logged; an integer value is still stored below.
                if (versionFromCloud == null || versionFromCloud != SYNC_VERSION) {
                    LogUtil.logWarn("SYNC_VERSION is different: local version: $SYNC_VERSION, cloud version: $value")
                }
                // An unparsable value such as "abc" returns true without writing. A parsed "3" is
                // stored even though it differs from the local version 1.
                SosPrefs.putInt(KEY_SYNC_VERSION, value.parseInteger() ?: return true)
                return true
            }

            else -> return false
        }
    }
}
