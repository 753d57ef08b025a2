/*
 * Saves and restores the earthquake-warning statement consent and four warning settings, both as
 * backup cells and as string values for sync, under the same five keys. Reads come from the
 * EarthquakeStateHolder singleton and the license-policy prefs. Writes go through
 * EarthquakeStateHolder setters, EarthquakeSwitchManager.setEnabled and the side effects in
 * applyEarthquakeSwitch. The statement is stored as a nested block of an agree flag and an
 * optional version, while each setting is a single cell. On satellite builds backup yields nothing
 * and cell restore is refused, but the sync methods still run.
 */
package app.backup.earthquake

import androidx.lifecycle.LiveData
import satellite.BuildFlags
import com.google.gson.Gson
import com.oplus.earthquake.EarthquakeInit
import com.oplus.earthquake.utils.EQWarningUtils
import com.oplus.sos.backup.IBackupDataProvider
import com.oplus.sos.backup.Merger
import com.oplus.sos.backup.cell.BlockCells
import com.oplus.sos.backup.cell.CellFactory
import com.oplus.sos.backup.cell.ICell
import com.oplus.sos.backup.cell.booleanValue
import com.oplus.sos.backup.cell.floatValue
import com.oplus.sos.backup.cell.intValue
import com.oplus.sos.utils.LicensePolicy as FunctionStatementPrefs
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.parseBoolean
import earthquake.EarthquakeStateHolder
import earthquake.EarthquakeSwitchManager
import app.location.StatementStatus
import app.sync.SyncDataProvider
import earthquake.warning2.ImeiUploadUtil

class EarthquakeBackupProvider : IBackupDataProvider, SyncDataProvider {

    companion object {
        private const val TAG_BACKUP_EARTHQUAKE = "SOSBackupRestore_EarthquakeWarning"
        private const val BLOCK_ID = "BLOCK_EARTHQUAKE_STATEMENT"
        private const val KEY_STATEMENT_AGREE = "EARTHQUAKE_WARNING_STATEMENT_AGREE"
        private const val KEY_STATEMENT_VERSION = "EARTHQUAKE_WARNING_STATEMENT_VERSION"
        private const val KEY_ENABLE = "EARTHQUAKE_WARNING_SWITCH"
        private const val KEY_SWITCH = "WARNING_FLASH_SWITCH"
        private const val KEY_FLAG = "WEAK_EARTHQUAKE_WARNING_SWITCH"
        private const val KEY_FLOAT = "INTENSITY_THRESHOLD"
    }

    /**
     * The JvmName keeps this lazy property's getter from taking the JVM signature of the
     * getSyncKeys() override. The list is built once and holds the block id plus the four setting
     * keys, not the inner statement keys.
     */
    @get:JvmName("syncKeyList") private val syncKeys: List<String> by lazy {
        listOf(
            BLOCK_ID,
            KEY_ENABLE,
            KEY_SWITCH,
            KEY_FLAG,
            KEY_FLOAT
        )
    }

    /**
     * Both holders are singletons fetched on first use, so constructing the provider touches
     * neither.
     */
    private val settings: EarthquakeStateHolder by lazy {
        createSettings()
    }

    private val warningPrefs: EarthquakeSwitchManager by lazy {
        createWarningPrefs()
    }

    private fun createSettings(): EarthquakeStateHolder {
        return EarthquakeStateHolder.getInstance()
    }

    private fun createWarningPrefs(): EarthquakeSwitchManager {
        return EarthquakeSwitchManager.getInstance()
    }

    override fun getSyncKeys(): List<String> {
        return syncKeys
    }

    override fun getBackupCells(): List<ICell> {
        if (BuildFlags.isSatellite) return emptyList()

        // Cells come in a fixed order: block first, then alert, switch, flag and float; any null
        // entry is dropped rather than written.
        return listOfNotNull(
            buildStatementCell(),
            CellFactory.createCell(KEY_ENABLE, settings.isAlertEnabled),
            CellFactory.createCell(KEY_SWITCH, settings.isSwitchEnabled),
            CellFactory.createCell(KEY_FLAG, settings.isFlagEnabled),
            CellFactory.createCell(KEY_FLOAT, settings.floatValue)
        )
    }

    /**
     * Returns true for every known id even when its value cannot be read, so a malformed known
     * cell is consumed silently; only unknown ids and satellite builds give false.
     */
    override fun restoreCell(cell: ICell): Boolean {
        if (BuildFlags.isSatellite) return false

        when (cell.id) {
            BLOCK_ID -> {
                restoreStatement(cell)
                return true
            }

            KEY_ENABLE -> {
                // A cell without a boolean value leaves the alert switch untouched.
                cell.booleanValue()?.let {
                    applyEarthquakeSwitch(it)
                }
                return true
            }

            KEY_SWITCH -> {
                val it = cell.booleanValue()
                LogUtil.logDebugTagged(TAG_BACKUP_EARTHQUAKE, "setAutoWarningFlashSwitchOn: $it")
                it?.let { settings.setWarningEnabled(it) }
                return true
            }

            KEY_FLAG -> {
                val it = cell.booleanValue()
                LogUtil.logDebugTagged(TAG_BACKUP_EARTHQUAKE, "setWeakEarthquakeSwitchOn: $it")
                it?.let { settings.setFlagEnabled(it) }
                return true
            }

            KEY_FLOAT -> {
                cell.floatValue()?.let { settings.setFloatValue(it) }
                return true
            }
        }

        return false
    }

    override fun onRestoreCompleted() {
        ImeiUploadUtil.uploadIfEnabled()
    }

    /**
     * Maps each sync key to the LiveData observed for changes; any key outside the five gives
     * null.
     */
    override fun getSyncLiveData(key: String): LiveData<*>? {
        return when (key) {
            BLOCK_ID -> {
                warningPrefs.enabledFlow
            }

            KEY_ENABLE -> {
                settings.floatFlow
            }

            KEY_SWITCH -> {
                settings.statusLive
            }

            KEY_FLAG -> {
                settings.switchFlow
            }

            KEY_FLOAT -> {
                settings.floatFlowLive
            }

            else -> null
        }
    }

    override fun getSyncValue(key: String): String? {
        return when (key) {
            BLOCK_ID -> {
                // The statement is sent as JSON of the current agree flag and version, the same
                // pair setSyncValue reads back through StatementStatus.fromJson.
                Gson().toJson(
                    FunctionStatementPrefs.let {
                        StatementStatus(it.hasEarthquakeWarningStatement(), it.earthquakeWarningVersion)
                    }
                )
            }

            KEY_ENABLE -> {
                settings.isAlertEnabled.toString()
            }

            KEY_SWITCH -> {
                settings.isSwitchEnabled.toString()
            }

            KEY_FLAG -> {
                settings.isFlagEnabled.toString()
            }

            KEY_FLOAT -> {
                settings.floatValue.toString()
            }

            else -> null
        }
    }

    /**
     * Mirrors restoreCell for string values but has no satellite check; it returns true for each
     * known key even when the value does not parse, and false only for unknown keys.
     */
    override fun setSyncValue(key: String, value: String): Boolean {
        when (key) {
            BLOCK_ID -> {
                // JSON that does not parse is ignored here, and an incomplete status is dropped
                // later by applyStatement.
                StatementStatus.fromJson(value)?.let { applyStatement(it) }
                return true
            }

            KEY_ENABLE -> {
                value.parseBoolean()?.let {
                    applyEarthquakeSwitch(it)
                }
                return true
            }

            KEY_SWITCH -> {
                val it = value.parseBoolean()
                LogUtil.logDebugTagged(TAG_BACKUP_EARTHQUAKE, "setSyncValue $KEY_SWITCH: $it")
                it?.let { settings.setWarningEnabled(it) }
                return true
            }

            KEY_FLAG -> {
                val it = value.parseBoolean()
                LogUtil.logDebugTagged(TAG_BACKUP_EARTHQUAKE, "setSyncValue $KEY_FLAG: $it")
                it?.let { settings.setFlagEnabled(it) }
                return true
            }

            KEY_FLOAT -> {
                // For example "abc" gives null from toFloatOrNull and leaves the threshold as it
                // is, while "3.5" stores 3.5f.
                value.toFloatOrNull()?.let { settings.setFloatValue(it) }
                return true
            }
        }

        return false
    }

    /**
     * Builds the nested statement block with the agree flag always and the version only when
     * agreed, so a user who never agreed is backed up as a block holding one cell.
     */
    private fun buildStatementCell(): ICell {
        val prefs = FunctionStatementPrefs
        val agree = prefs.hasEarthquakeWarningStatement()

        return CellFactory.createBlock(
            BLOCK_ID,
            listOfNotNull(
                CellFactory.createCell(KEY_STATEMENT_AGREE, agree),
                if (agree) {
                    CellFactory.createCell(
                        KEY_STATEMENT_VERSION,
                        prefs.earthquakeWarningVersion
                    )
                } else {
                    null
                }
            )
        )
    }

    /**
     * Non-block cells are ignored. The return inside forEach leaves the whole function, so an
     * agree or version cell whose value cannot be read aborts the restore. Without a version cell
     * the version stays 1; for example, a block holding only agree=true applies
     * StatementStatus(true, 1).
     */
    private fun restoreStatement(cell: ICell) {
        val block = cell as? BlockCells ?: return
        var hasAgreed = false
        var agreedVersion = 1
        block.cells.forEach {
            if (it.id == KEY_STATEMENT_AGREE) {
                val value = it.booleanValue() ?: return
                hasAgreed = value
            } else if (it.id == KEY_STATEMENT_VERSION) {
                val value = it.intValue() ?: return
                agreedVersion = value
            }
        }

        val prefs = FunctionStatementPrefs

        val agree = prefs.hasEarthquakeWarningStatement()
        val version = prefs.earthquakeWarningVersion
        LogUtil.logDebugTagged(TAG_BACKUP_EARTHQUAKE, "EW_Statement: $agree, $version, $hasAgreed, $agreedVersion")
        // Writing happens only when the merge of local and backed-up agree flags is true. Even
        // then, the backed-up pair is written, not the local or merged one.
        val newAgree = Merger.mergerOr(agree, hasAgreed)

        if (newAgree) {
            applyStatement(StatementStatus(hasAgreed, agreedVersion))
        }
    }

    private fun applyStatement(status: StatementStatus) {
        // Statuses failing isComplete() are dropped before isAgree is asserted non-null.
        status.takeIf { it.isComplete() } ?: return

        warningPrefs.setEnabled(status.isAgree!!, status.agreedVersion)
    }

    private fun applyEarthquakeSwitch(target: Boolean) {
        LogUtil.logDebugTagged(TAG_BACKUP_EARTHQUAKE, "updateEarthquakeWarning: $target")
        // The rest runs only when Merger.mergeNot(current alert state, target) returns true.
        val need = Merger.mergeNot(settings.isAlertEnabled, target)
        if (!need) return

        LogUtil.logDebugTagged(TAG_BACKUP_EARTHQUAKE, "setEarthquakeWarningSwitchStatus: $target")

        settings.setSwitchEnabled(target)
        // Turning on requests an NTP sync, schedules the registration job and authorizes the data
        // ability API, in that order. Turning off only calls closeEarthquakeWarning.
        if (target) {
            EQWarningUtils.requireNtpSync(2)
            EarthquakeInit.runRegistTaskByJobScheduler()
            EarthquakeInit.authorizeDataAbilityApi()
        } else {
            EQWarningUtils.closeEarthquakeWarning()
        }
    }
}
