/*
 * Backs up, restores and cloud-syncs a group of SOS settings: the low-battery switch and contacts,
 * the send-message switch and its flag, the long-unused warning switch and its flag, the
 * alarm-assistance switch, and two statement agreements. Backup builds a list of ICell values, and
 * some entries appear only when repository checks or BuildFlags allow them. On restore, cells are
 * dispatched by id and most are written at once. The alarm-assistance switch and its statement are
 * held in lazyRestoreMap until onRestoreCompleted, which applies the statement first and the
 * switch second. Sync uses string values instead of cells, written back through the same
 * repository setters.
 */
package com.oplus.sos.backup.providers

import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.oplus.sos.backup.IBackupDataProvider
import com.oplus.sos.backup.Merger
import com.oplus.sos.backup.cell.BlockCells
import com.oplus.sos.backup.cell.CellFactory
import com.oplus.sos.backup.cell.ICell
import com.oplus.sos.backup.cell.booleanValue
import com.oplus.sos.backup.cell.intValue
import com.oplus.sos.backup.cell.stringValue
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LicensePolicy
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.parseBoolean
import com.oplus.sos.utils.SosSettingsUtils
import satellite.AppContextHolder
import satellite.BuildFlags
import app.sync.SyncDataProvider
import app.location.SosContact
import app.location.StatementStatus
import app.autocall.SosSettings
import app.autocall.SosAssistanceSettings

/**
 * Serves two callers: the backup side (getBackupCells, restoreCell, onRestoreCompleted) and the
 * sync side (getSyncKeys, getSyncValue, setSyncValue, getSyncLiveData).
 */
internal class LocationShareDataProvider : IBackupDataProvider,
    SyncDataProvider {

    /**
     * These strings are the ids stored in backups and synced data, so renaming one breaks reading
     * of data that already exists; the block ids name BlockCells whose children use the
     * STATEMENT_AGREE/VERSION or CONTACT keys.
     */
    companion object {
        const val BLOCK_LOWBATTERY_CONTACT_LIST = "LOWBATTERY_CONTACT_LIST"
        const val BLOCK_LOCATION_SHARE_STATEMENT = "LOCATION_SHARE_STATEMENT"
        const val LOCATION_SHARE_STATEMENT_AGREE = "LOCATION_SHARE_STATEMENT_AGREE"
        const val LOCATION_SHARE_STATEMENT_VERSION = "LOCATION_SHARE_STATEMENT_VERSION"
        const val PREF_KEY_LOWBATTERY_CONTACT_NAME = "PREF_KEY_LOWBATTERY_CONTACT_NAME"
        const val PREF_KEY_LOWBATTERY_CONTACT_NUMBER =
            "PREF_KEY_LOWBATTERY_CONTACT_NUMBER"
        const val PREF_KEY_LOWBATTERY_SETTING = "PREF_KEY_LOWBATTERY_SETTING"
        const val PREF_KEY_SOS_SEND_MESSAGE = "PREF_KEY_SOS_SEND_MESSAGE"
        const val PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING =
            "PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING"
        const val SOS_SEND_MESSAGE_PRE = "SOS_SEND_MESSAGE_PRE"
        const val LONGTIME_NO_USED_AUTO_WARNING_PRE =
            "LONGTIME_NO_USED_AUTO_WARNING_PRE"

        private const val TAG = "SOSBackupRestore_LocationShare"

        const val ALARM_ASSISTANCE_STATEMENT_AGREE = "ALARM_ASSISTANCE_STATEMENT_AGREE"
        const val ALARM_ASSISTANCE_STATEMENT_VERSION = "ALARM_ASSISTANCE_STATEMENT_VERSION"

        const val PREF_KEY_ALARM_ASSISTANCE = "PREF_KEY_ALARM_ASSISTANCE"
        const val BLOCK_ASSISTANCE_STATEMENT = "BLOCK_ASSISTANCE_STATEMENT"
    }

    /**
     * Lazy, so the singleton is looked up only on first use by either the backup path or the sync
     * path.
     */
    private val locationShareRepo: SosSettings by lazy {
        SosSettings.getInstance()
    }

    private val functionStatementRepo: SosAssistanceSettings by lazy {
        SosAssistanceSettings.getInstance()
    }

    /**
     * Built once on first access and cached. If isFeatureEnabled or isReady changes later, the
     * list stays as it was. The three base keys are always present; two more are added when the
     * feature is enabled and two more when ready, giving 3, 5 or 7 keys. No low-battery key is
     * ever synced.
     */
    private val cloudSyncKeys: List<String> by lazy {
        val list = mutableListOf(
            BLOCK_LOCATION_SHARE_STATEMENT,
            PREF_KEY_SOS_SEND_MESSAGE,
            SOS_SEND_MESSAGE_PRE
        )

        val isFeatureEnabled = locationShareRepo.isFeatureEnabled()
        if (isFeatureEnabled) {
            list.addAll(
                listOf(
                    PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING,
                    LONGTIME_NO_USED_AUTO_WARNING_PRE
                )
            )
        }

        val isReady = locationShareRepo.isReady()
        if (isReady) {
            list.addAll(
                listOf(
                    PREF_KEY_ALARM_ASSISTANCE,
                    BLOCK_ASSISTANCE_STATEMENT
                )
            )
        }
        return@lazy list
    }

    /**
     * 此映射存放恢复时的中间数据，恢复完成后处理
     * */
    private val lazyRestoreMap = mutableMapOf<String, ICell>()

    /**
     * Cells are added in a fixed order: statement block, low-battery switch, send-message cells,
     * then alarm assistance. listOfNotNull drops the pieces that are gated off. No
     * BLOCK_LOWBATTERY_CONTACT_LIST cell is produced here, although restoreCell accepts one.
     */
    override fun getBackupCells(): List<ICell> {
        val cells = mutableListOf<ICell>()

        cells.addAll(
            listOfNotNull(
                backupLocationShareStatement(),
                backupLowBatterySetting()
            )
        )

        cells.addAll(backupSendTime())

        cells.addAll(backupAlarmAssistance())

        return cells
    }

    /**
     * Returns true for every known id even when a gate skips the write, so the caller counts the
     * cell as handled; it returns false only for unknown ids. isReady and isFeatureEnabled are
     * read fresh for each cell, unlike the cached cloudSyncKeys.
     */
    override fun restoreCell(cell: ICell): Boolean {
        val isReady = locationShareRepo.isReady()
        val isFeatureEnabled = locationShareRepo.isFeatureEnabled()
        when (cell.id) {
            PREF_KEY_LOWBATTERY_SETTING -> {
                if (locationShareRepo.isSupported()) {
                    val context = AppContextHolder.getApplication()
                    val flag = booleanValue(cell)
                    LogUtil.logDebugTagged(TAG, "updateLowBatteryMessageSwitchOn: $flag")
                    // A missing or non-boolean value makes booleanValue return null; the switch is
                    // then left unchanged, but the null is still logged above.
                    flag?.run {
                        LowBatteryUtils.setLowBatterySettingsSwitch(context, this)
                    }
                }
                return true
            }
            // Deferred so that onRestoreCompleted can write the assistance statement before this
            // switch, whatever order the cells arrive in.
            PREF_KEY_ALARM_ASSISTANCE -> {
                // applied in onRestoreCompleted
                if (isReady) {
                    lazyRestoreMap[PREF_KEY_ALARM_ASSISTANCE] = cell
                }
                return true
            }
            BLOCK_ASSISTANCE_STATEMENT -> {
                // applied in onRestoreCompleted
                if (isReady) {
                    lazyRestoreMap[BLOCK_ASSISTANCE_STATEMENT] = cell
                }
                return true
            }
            PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING -> {
                if (isFeatureEnabled) {
                    restoreLongTimeNoUsedSwitch(cell)
                }
                return true
            }
            SOS_SEND_MESSAGE_PRE -> {
                updateSendMessagePre(cell)
                return true
            }
            PREF_KEY_SOS_SEND_MESSAGE -> {
                restoreSendMessageSwitch(cell)
                return true
            }
            BLOCK_LOWBATTERY_CONTACT_LIST -> {
                // When BuildFlags.enabled is false the contact list is accepted but nothing is
                // saved.
                if (!BuildFlags.enabled) {
                    return true
                }
                restoreLowBatteryContactList(cell)
                return true
            }
            BLOCK_LOCATION_SHARE_STATEMENT -> {
                restoreLocationShareStatement(cell)
                return true
            }
            LONGTIME_NO_USED_AUTO_WARNING_PRE -> {
                if (isFeatureEnabled) {
                    updateLongTimeNoUsedPre(cell)
                }
                return true
            }
            else -> return false
        }
    }

    override fun getSyncKeys(): List<String> {
        // Returns the same cached list instance on every call.
        return cloudSyncKeys
    }

    override fun getSyncValue(key: String): String? {
        // Booleans become "true" or "false", and the two statement keys become Gson JSON of
        // StatementStatus. Unknown keys return null.
        return when (key) {
            PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING -> {
                SosSettingsUtils.isLongTimeUnusedSwitchOn().toString()
            }

            SOS_SEND_MESSAGE_PRE -> {
                locationShareRepo.isMessageAvailable().toString()
            }

            PREF_KEY_SOS_SEND_MESSAGE -> {
                SosSettingsUtils.isSendMessageSwitchOn().toString()
            }

            PREF_KEY_ALARM_ASSISTANCE -> {
                EmergencyCallSettings.getInstance().isAlarmAssistanceOn().toString()
            }

            LONGTIME_NO_USED_AUTO_WARNING_PRE -> {
                SosSettingsUtils.isNoUseLongTimeAutoSendOn().toString()
            }

            BLOCK_LOCATION_SHARE_STATEMENT -> {
                // Unlike the backup block, the JSON always carries the version, even when the
                // statement is not agreed.
                Gson().toJson(
                    StatementStatus(
                        LicensePolicy.hasSosSendMessageMergeStatement(),
                        LicensePolicy.locationShareVersion
                    )
                )
            }

            BLOCK_ASSISTANCE_STATEMENT -> {
                Gson().toJson(
                    StatementStatus(
                        LicensePolicy.hasAlarmAssistanceLicense(),
                        LicensePolicy.alarmAssistanceVersion
                    )
                )
            }

            else -> null
        }
    }

    /**
     * Mirrors getSyncValue. A value that fails parseBoolean or fromJson is skipped but still
     * returns true. PREF_KEY_ALARM_ASSISTANCE is written at once here, not deferred as it is in
     * restoreCell.
     */
    override fun setSyncValue(key: String, value: String): Boolean {
        when (key) {
            PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING -> {
                value.parseBoolean()?.run {
                    restoreLongTimeNoUsedSwitchOn(this)
                }
                return true
            }

            SOS_SEND_MESSAGE_PRE -> {
                value.parseBoolean()?.run {
                    locationShareRepo.setSendFlag(this)
                }
                return true
            }

            PREF_KEY_SOS_SEND_MESSAGE -> {
                value.parseBoolean()?.run {
                    restoreSendMessageSwitchOn(this)
                }
                return true
            }

            PREF_KEY_ALARM_ASSISTANCE -> {
                value.parseBoolean()?.run {
                    locationShareRepo.setSosEnabled(this)
                }
                return true
            }

            LONGTIME_NO_USED_AUTO_WARNING_PRE -> {
                value.parseBoolean()?.run {
                    locationShareRepo.setMessageFlag(this)
                }
                return true
            }

            BLOCK_LOCATION_SHARE_STATEMENT -> {
                // Calls the StatementStatus overload directly, so the agree/version merge check
                // used on the cell path is not applied to synced values.
                StatementStatus.fromJson(value)?.run {
                    restoreLocationShareStatement(this)
                }
                return true
            }

            BLOCK_ASSISTANCE_STATEMENT -> {
                StatementStatus.fromJson(value)?.run {
                    restoreAssistanceStatement(this)
                }
                return true
            }

            else -> return false
        }
    }

    override fun getSyncLiveData(key: String): LiveData<*>? {
        // Returns null for SOS_SEND_MESSAGE_PRE and LONGTIME_NO_USED_AUTO_WARNING_PRE, so those
        // two sync keys have no LiveData to observe.
        when (key) {
            PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING -> {
                return locationShareRepo.getAlarmFlagLiveData()
            }

            PREF_KEY_SOS_SEND_MESSAGE -> {
                return locationShareRepo.getContactMergeLiveData()
            }

            PREF_KEY_ALARM_ASSISTANCE -> {
                return locationShareRepo.getSosEnabledLiveData()
            }

            BLOCK_LOCATION_SHARE_STATEMENT -> {
                return functionStatementRepo.getSendMessageMergeLiveData()
            }

            BLOCK_ASSISTANCE_STATEMENT -> {
                return functionStatementRepo.getAlarmAssistanceLiveData()
            }

            else -> return null
        }
    }

    private fun backupSendTime(): List<ICell> {
        val isFeatureEnabled = locationShareRepo.isFeatureEnabled()
        // The two send-message cells are always requested and the two long-unused cells only when
        // the feature is enabled. listOfNotNull removes both the gated nulls and any null the
        // factory returns.
        return listOfNotNull(
            CellFactory.createCell(PREF_KEY_SOS_SEND_MESSAGE, SosSettingsUtils.isSendMessageSwitchOn()),
            CellFactory.createCell(SOS_SEND_MESSAGE_PRE, locationShareRepo.isMessageAvailable()),
            if (isFeatureEnabled) CellFactory.createCell(PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING, SosSettingsUtils.isLongTimeUnusedSwitchOn()) else null,
            if (isFeatureEnabled) CellFactory.createCell(LONGTIME_NO_USED_AUTO_WARNING_PRE, SosSettingsUtils.isNoUseLongTimeAutoSendOn()) else null,
        )
    }

    private fun backupLowBatterySetting(): ICell? {
        return if (locationShareRepo.isSupported()) CellFactory.createCell(
            PREF_KEY_LOWBATTERY_SETTING,
            LowBatteryUtils.isLowBatterySettingsSwitchOn(AppContextHolder.getApplication())
        ) else null
    }

    private fun backupLocationShareStatement(): ICell? {
        // Produced only when BuildFlags.enabled is false. The version child is added only when the
        // statement is agreed, so restoring a non-agreed block leaves the version at its default
        // of 1.
        return if (!BuildFlags.enabled) {
            val hasStatement = LicensePolicy.hasSosSendMessageMergeStatement()
            CellFactory.createBlock(
                BLOCK_LOCATION_SHARE_STATEMENT, listOfNotNull(
                    CellFactory.createCell(LOCATION_SHARE_STATEMENT_AGREE, hasStatement),
                    if (hasStatement) CellFactory.createCell(LOCATION_SHARE_STATEMENT_VERSION, LicensePolicy.locationShareVersion) else null
                )
            )
        } else {
            null
        }
    }

    private fun backupAlarmAssistance(): List<ICell> {
        // Returns nothing when not ready, which matches restoreCell ignoring these ids in that
        // state.
        return if (locationShareRepo.isReady()) {
            val hasAssistanceStatement = LicensePolicy.hasAlarmAssistanceLicense()
            listOfNotNull(
                CellFactory.createCell(PREF_KEY_ALARM_ASSISTANCE, locationShareRepo.isSosEnabled()),
                CellFactory.createBlock(
                    BLOCK_ASSISTANCE_STATEMENT, listOfNotNull(
                        CellFactory.createCell(ALARM_ASSISTANCE_STATEMENT_AGREE, hasAssistanceStatement),
                        if (hasAssistanceStatement) CellFactory.createCell(ALARM_ASSISTANCE_STATEMENT_VERSION, LicensePolicy.alarmAssistanceVersion) else null
                    )
                )
            )
        } else {
            emptyList()
        }

    }

    override fun onRestoreCompleted() {
        // The statement is applied before the switch. An entry absent from the map is skipped, so
        // each half can be restored without the other.
        super.onRestoreCompleted()
        // Mark: restore assistant statement
        lazyRestoreMap[BLOCK_ASSISTANCE_STATEMENT]?.run {
            restoreAssistanceStatement(this)
        }
        // Mark: restore assistant switch
        lazyRestoreMap[PREF_KEY_ALARM_ASSISTANCE]?.run {
            booleanValue(this)?.also {
                locationShareRepo.setSosEnabled(it)
            }
            // booleanValue is called again only for logging, so a cell with no boolean logs null.
            LogUtil.logDebugTagged(TAG, "isAlarmAssistanceCheck: ${booleanValue(this)}")
        }
    }

    /**
     * A cell that is not a BlockCells returns early and saves nothing.
     */
    private fun restoreLowBatteryContactList(cell: ICell) {
        val blockCells = if (cell is BlockCells) {
            cell
        } else {
            null
        } ?: return
        val contacts = arrayListOf<SosContact>()
        var contact: SosContact? = null
        // Children are read in order. Each NUMBER cell starts a new contact and adds it to the
        // list, and a following NAME cell names the most recent contact. For example, NUMBER a,
        // NAME x, NUMBER b gives two contacts, a named x and b unnamed. A NAME before any NUMBER
        // is dropped.
        blockCells.cells.forEach {
            when (it.id) {
                PREF_KEY_LOWBATTERY_CONTACT_NUMBER -> {
                    contact = SosContact().apply {
                        number = stringValue(it)
                        contacts.add(this)
                    }
                }

                PREF_KEY_LOWBATTERY_CONTACT_NAME -> {
                    contact?.run {
                        name = stringValue(it)
                    }
                }
            }
        }
        LowBatteryUtils.saveLowBatteryContacts(
            AppContextHolder.getApplication(),
            contacts,
            false
        )
    }

    private fun restoreSendMessageSwitch(cell: ICell) {
        val flag = booleanValue(cell)
        LogUtil.logDebugTagged(TAG, "restoreSendMessageSwitch: $flag")
        flag?.let { restoreSendMessageSwitchOn(it) }
    }


    private fun restoreSendMessageSwitchOn(enabled: Boolean) {
        locationShareRepo.setContactMerge(enabled)
    }

    private fun updateSendMessagePre(cell: ICell) {
        val flag = booleanValue(cell)
        LogUtil.logDebugTagged(TAG, "updateSendMessagePre: $flag")
        flag?.let {
            locationShareRepo.setSendFlag(it)
        }
    }

    private fun updateLongTimeNoUsedPre(cell: ICell) {
        val flag = booleanValue(cell)
        LogUtil.logDebugTagged(TAG, "updateLongTimeNoUsedPre: $flag")
        flag?.let {
            locationShareRepo.setMessageFlag(it)
        }
    }

    private fun restoreLongTimeNoUsedSwitch(cell: ICell) {
        val flag = booleanValue(cell)
        LogUtil.logDebugTagged(TAG, "restoreLongTimeNoUsedSwitch: $flag")
        flag?.let { restoreLongTimeNoUsedSwitchOn(it) }
    }

    private fun restoreLongTimeNoUsedSwitchOn(enabled: Boolean) {
        locationShareRepo.setAlarmFlag(enabled)
    }

    private fun restoreLocationShareStatement(cell: ICell) {
        val blockCells = if (cell is BlockCells) {
            cell
        } else {
            null
        } ?: return
        // These defaults (not agreed, version 1) stand in for children missing from the block.
        var agreeLocalStatement = false
        var versionLocalStatement = 1
        // forEach is inline, so each ?: return below exits the whole restore method; one child
        // that cannot be read as a boolean or int aborts the restore, and nothing is written.
        blockCells.cells.forEach {
            when (it.id) {
                LOCATION_SHARE_STATEMENT_AGREE -> {
                    // The run block returns Unit, so the elvis fires only when booleanValue gives
                    // null.
                    booleanValue(it)?.run {
                        agreeLocalStatement = this
                    } ?: return
                }

                LOCATION_SHARE_STATEMENT_VERSION -> {
                    intValue(it)?.run {
                        versionLocalStatement = this
                    } ?: return
                }
            }
        }

        val agreeCloudStatement = LicensePolicy.hasSosSendMessageMergeStatement()
        val versionCloudStatement = LicensePolicy.locationShareVersion
        LogUtil.logDebugTagged(
            TAG,
            "LS_Statement: $agreeCloudStatement, $versionCloudStatement, $agreeLocalStatement, $versionLocalStatement"
        )
        // The cloud version is only logged here. Unlike the assistance path, no version comparison
        // can force the write; only the Merger.mergerOr result decides.
        if (Merger.mergerOr(agreeCloudStatement, agreeLocalStatement)) {
            restoreLocationShareStatement(
                StatementStatus(
                    isAgree = agreeLocalStatement,
                    agreedVersion = versionLocalStatement
                )
            )
        }
    }

    /**
     * Follows the same parsing rules as restoreLocationShareStatement: a non-block cell returns
     * early, defaults of false and 1 fill missing children, and an unreadable child aborts.
     */
    private fun restoreAssistanceStatement(cell: ICell) {
        val blockCells = if (cell is BlockCells) {
            cell
        } else {
            null
        } ?: return
        var agreeLocalStatement = false
        var versionLocalStatement = 1
        blockCells.cells.forEach {
            when (it.id) {
                ALARM_ASSISTANCE_STATEMENT_AGREE -> {
                    booleanValue(it)?.run {
                        agreeLocalStatement = this
                    } ?: return
                }

                ALARM_ASSISTANCE_STATEMENT_VERSION -> {
                    intValue(it)?.run {
                        versionLocalStatement = this
                    } ?: return
                }
            }
        }

        val agreeCloudStatement = LicensePolicy.hasAlarmAssistanceLicense()
        val versionCloudStatement = LicensePolicy.alarmAssistanceVersion
        LogUtil.logDebugTagged(
            TAG,
            "A_Statement: $agreeCloudStatement, $versionCloudStatement, $agreeLocalStatement, $versionLocalStatement"
        )
        // A backed-up version newer than the current one forces the write regardless of mergerOr.
        // For example, local version 3 against current version 2 writes the local agree value even
        // if that value is false.
        if (versionLocalStatement > versionCloudStatement || Merger.mergerOr(
                agreeCloudStatement,
                agreeLocalStatement
            )
        ) {
            restoreAssistanceStatement(
                StatementStatus(
                    isAgree = agreeLocalStatement,
                    agreedVersion = versionLocalStatement
                )
            )
        }
    }

    /**
     * Returns without writing unless isComplete() is true; isAgree is then unwrapped with !!.
     */
    private fun restoreAssistanceStatement(statusCells: StatementStatus) {
        if (!statusCells.isComplete()) {
            return
        }
        functionStatementRepo.setAlarmAssistance(statusCells.isAgree!!, statusCells.agreedVersion)
    }

    /**
     * Shared by the cell restore path and setSyncValue, and uses the same isComplete() gate before
     * the !! unwrap of isAgree.
     */
    private fun restoreLocationShareStatement(statusCells: StatementStatus) {
        if (!statusCells.isComplete()) {
            return
        }
        functionStatementRepo.setSendMessageMerge(
            statusCells.isAgree!!,
            statusCells.agreedVersion
        )
    }
}
