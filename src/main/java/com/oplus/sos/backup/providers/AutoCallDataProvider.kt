/*
 * Connects the SOS auto-call settings to two channels: phone-clone backup and restore through
 * ICell lists, and cloud sync through string values and LiveData. Backup reads the current values
 * from the auto-call repository. Sync reads and writes a layered prefs source fixed to the "cn"
 * region, then tells the repository which setting's source changed. Restore applies the countdown
 * and warning tone at once but parks the auto-call and default-number cells in lazyRestoreMap, so
 * onRestoreCompleted must run after every restoreCell call for them to take effect.
 */
package com.oplus.sos.backup.providers

import android.text.TextUtils
import androidx.lifecycle.LiveData
import app.autocall.AutoCallSettingRepository
import app.autocall.EmergencyNumberRepository
import app.autocall.toJson3
import app.autocall2.AutoCallSettings
import app.autocall2.AutoCallSettingsImpl
import app.autocall2.LayeredAutoCallPrefs
import app.sync.SyncDataProvider
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.oplus.sos.backup.IBackupDataProvider
import com.oplus.sos.backup.cell.CellFactory
import com.oplus.sos.backup.cell.ICell
import com.oplus.sos.backup.cell.booleanValue
import com.oplus.sos.backup.cell.intValue
import com.oplus.sos.backup.cell.stringValue
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.model.DefaultEmergencyNum
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MyContactPrefs
import com.oplus.sos.utils.parseBoolean
import com.oplus.sos.utils.parseInteger

class AutoCallDataProvider : IBackupDataProvider, SyncDataProvider {

    companion object {
        private const val TAG = "SOSBackupRestore_AutoCall"

        const val PREF_KEY_SOS_AUTO_CALL = "PREF_KEY_SOS_AUTO_CALL"

        const val PREF_KEY_COUNT_DOWN_BEFORE_DIAL = "PREF_KEY_COUNT_DOWN_BEFORE_DIAL"

        const val PREF_KEY_SOS_PLAY_WARNING_TONE = "PREF_KEY_SOS_PLAY_WARNING_TONE"

        const val PREF_KEY_DEFAULT_EMERGENCY_NUMBER = "DEFAULT_EMERGENCY_NUMBER"

        const val PREF_KEY_INDEX_OF_DEFAULT_EMERGENCY_NUMBER = "INDEX_OF_DEFAULT_EMERGENCY_NUMBER"

        const val PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE = "DEFAULT_EMERGENCY_NUMBER_WITH_TYPE"
    }

    /**
     * Region code used both to pick the layered prefs and in every source-changed notification
     * sent to the repository.
     */
    private val synRegionCn = "cn"

    private val autoCallRepo by lazy { AutoCallSettingRepository.getInstance() }

    /**
     * All sync reads and writes go through this source rather than through autoCallRepo; it is
     * built only when sync first touches it.
     */
    private val cnAutoDataSource: AutoCallSettings by lazy { AutoCallSettingsImpl(LayeredAutoCallPrefs.getLayeredPrefsForIso(synRegionCn)) }

    /**
     * Cells held by id from restoreCell until onRestoreCompleted; a second cell with the same id
     * replaces the first.
     */
    private val lazyRestoreMap = mutableMapOf<String, ICell>()

    private val cloudSyncKeys by lazy {
        listOf(
            PREF_KEY_SOS_AUTO_CALL,
            PREF_KEY_COUNT_DOWN_BEFORE_DIAL,
            PREF_KEY_SOS_PLAY_WARNING_TONE
        )
    }

    /**
     * Kept apart from cloudSyncKeys and reported through getSyncEncryptKeys, though
     * getSyncLiveData and setSyncValue handle it like the other keys.
     */
    private val cloudSyncEncryptKeys by lazy {
        listOf(
            PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE
        )
    }

    private val exposeGson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    /**
     * 备份默认紧急联系人，这里保存3个cell
     * 1、默认紧急联系人
     * 2、当前默认紧急联系人在紧急联系人列表的索引
     * 3、紧急联系人序列化
     */
    private fun backupDefaultEmergencyNumber(): List<ICell> {
        // With no default number, no cells are written, and restore will then have nothing to
        // apply for it.
        val defaultEmergencyNum = autoCallRepo.getDefaultEmergencyNumSync() ?: return emptyList()

        val defaultEmergencyNumberWithType = CellFactory.createCell(
            PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE,
            defaultEmergencyNum.toJson3(exposeGson)
        )

        var numberCell: ICell? = null
        var numberIndexCell: ICell? = null
        // Only type 0 also gets the plain number and index cells; a type 1 number yields just the
        // typed JSON cell, so one cell instead of up to three.
        if (defaultEmergencyNum.type == 0) { // 备份默认紧急联系人
            numberCell = CellFactory.createCell(PREF_KEY_DEFAULT_EMERGENCY_NUMBER, defaultEmergencyNum.number)

            val index = getIndexOfDefaultEmergencyNumber(defaultEmergencyNum.number) // 备份默认紧急联系人索引
            // The index cell is dropped when the number is not in the contact list, leaving two
            // cells.
            if (index != null) {
                numberIndexCell = CellFactory.createCell(PREF_KEY_INDEX_OF_DEFAULT_EMERGENCY_NUMBER, index)
            }
        }

        return listOfNotNull(defaultEmergencyNumberWithType, numberCell, numberIndexCell)
    }

    private fun getIndexOfDefaultEmergencyNumber(number: String?): Int? {
        val contacts = EmergencyNumberRepository.getInstance().getEmergencyContacts()
        if (!TextUtils.isEmpty(number)) {
            // Gives the first position whose number2 equals the number, or null if none matches;
            // an empty or null number returns null without searching.
            return contacts.indices.find { contacts[it].number2 == number }
        } else {
            return null
        }
    }

    override fun getBackupCells(): List<ICell> {
        val list = mutableListOf<ICell>()
        // With the "auto_call" clone switch off, nothing from this provider is backed up.
        if (!SpecialFunction.isSwitchSupportPhoneClone("auto_call")) {
            return list
        }

        val isSosEnabled = autoCallRepo.getAutoCallSync()
        val countDown = autoCallRepo.getCountDownBeforeDial()
        val warningTone = autoCallRepo.isPlayWarningToneEnabled()

        list.add(CellFactory.createCell(PREF_KEY_SOS_AUTO_CALL, isSosEnabled))
        list.add(CellFactory.createCell(PREF_KEY_COUNT_DOWN_BEFORE_DIAL, countDown))
        list.add(CellFactory.createCell(PREF_KEY_SOS_PLAY_WARNING_TONE, warningTone))
        list.addAll(backupDefaultEmergencyNumber())

        return list
    }

    override fun getSyncEncryptKeys(): List<String> {
        return cloudSyncEncryptKeys
    }

    override fun getSyncKeys(): List<String> {
        return cloudSyncKeys
    }

    override fun getSyncLiveData(key: String): LiveData<*>? {
        return when (key) {
            PREF_KEY_SOS_AUTO_CALL -> cnAutoDataSource.getAutoCallLiveData()
            PREF_KEY_COUNT_DOWN_BEFORE_DIAL -> cnAutoDataSource.getCountDownLiveData()
            PREF_KEY_SOS_PLAY_WARNING_TONE -> cnAutoDataSource.getWarningToneLiveData()
            PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE -> cnAutoDataSource.getDefaultEmergencyNumLiveData()
            else -> null
        }
    }

    override fun getSyncValue(key: String): String? {
        return when (key) {
            // Values go out through toString, e.g. true becomes "true" and a countdown of 5
            // becomes "5", which setSyncValue parses back with parseBoolean or parseInteger.
            PREF_KEY_SOS_AUTO_CALL -> getSyncLiveData(key)?.value?.toString()
            PREF_KEY_COUNT_DOWN_BEFORE_DIAL -> getSyncLiveData(key)?.value?.toString()
            PREF_KEY_SOS_PLAY_WARNING_TONE -> getSyncLiveData(key)?.value?.toString()
            // The default number goes out as JSON through exposeGson rather than toString,
            // matching the createFrom call in setSyncValue.
            PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE -> cnAutoDataSource.getDefaultEmergencyNumLiveData().value?.toJson3(
                exposeGson
            )

            else -> null
        }
    }

    override fun onRestoreCompleted() {
        LogUtil.logDebugTagged(TAG, "onRestoreCompleted")
        // The bare return exits onRestoreCompleted entirely when the typed cell has no string,
        // skipping both the legacy fallback and the auto-call restore.
        var defaultEmergencyNumber: DefaultEmergencyNum? = lazyRestoreMap[PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE]?.let {
            DefaultEmergencyNum.createFrom(it.stringValue() ?: return)
        }
        // With no typed cell, the plain number cell is used and treated as type 0.
        if (defaultEmergencyNumber == null) {
            // 没有带类型的数据时，使用默认number
            val number = lazyRestoreMap[PREF_KEY_DEFAULT_EMERGENCY_NUMBER]?.stringValue()
            if (number != null) {
                defaultEmergencyNumber = DefaultEmergencyNum(
                    number = number,
                    type = 0
                )
            }
        }

        defaultEmergencyNumber?.let {
            val defaultNumber = it.number
            val type = it.type
            // Type 0 is checked against the emergency-number repository and type 1 against
            // MyContactPrefs; any other type passes unchecked and is applied as is.
            when (type) {
                0 -> {
                    val emergencyNumber = EmergencyNumberRepository.getInstance().getEmergencyContacts().map { it.number2 }
                    if (!emergencyNumber.contains(defaultNumber)) {
                        LogUtil.logDebugTagged(TAG, "publicEmergencyNumber not contains")
                        // Leaving the let here also skips the auto-call restore below, so a stale
                        // default number leaves the auto-call switch unchanged.
                        return@let
                    }
                }
                1 -> {
                    val allContacts = MyContactPrefs().getEmergencyContacts().map { it.number2 }
                    if (!allContacts.contains(defaultNumber)) {
                        LogUtil.logDebugTagged(TAG, "allContacts not contains")
                        return@let
                    }
                }
            }
            LogUtil.logDebugTagged(TAG, "updateDefaultEmergencyNumSync_type: ${it.type}")
            autoCallRepo.updateDefaultEmergencyNumSync(it)
            // Auto-call is restored only after the default number has been accepted and written.
            lazyRestoreMap[PREF_KEY_SOS_AUTO_CALL]?.let {
                val autoCall = it.booleanValue()
                LogUtil.logDebugTagged(TAG, "updateAutoCallSync: $autoCall")
                if (autoCall != null) {
                    autoCallRepo.updateAutoCallSync(autoCall)
                }
            }
        }
    }

    /**
     * Returns true for every id this provider knows, including the ignored index, and false for
     * any other id.
     */
    override fun restoreCell(cell: ICell): Boolean {
        when (cell.id) {
            PREF_KEY_SOS_AUTO_CALL -> {
                lazyRestoreMap[PREF_KEY_SOS_AUTO_CALL] = cell
            }
            PREF_KEY_COUNT_DOWN_BEFORE_DIAL -> {
                val countDown = cell.intValue()
                LogUtil.logDebugTagged(TAG, "updateCountDownSync: $countDown")
                // A cell whose value does not read as an int is logged and skipped.
                if (countDown != null) {
                    autoCallRepo.updateCountDownSync(countDown)
                }
            }
            PREF_KEY_SOS_PLAY_WARNING_TONE -> {
                val warningTone = cell.booleanValue()
                LogUtil.logDebugTagged(TAG, "updatePlayWarningToneSync: $warningTone")
                if (warningTone != null) {
                    autoCallRepo.updatePlayWarningToneSync(warningTone)
                }
            }
            // The stored index is not used on restore; the default number is matched by its value
            // in onRestoreCompleted.
            PREF_KEY_INDEX_OF_DEFAULT_EMERGENCY_NUMBER -> {
                // 这里直接不处理
            }
            PREF_KEY_DEFAULT_EMERGENCY_NUMBER -> {
                lazyRestoreMap[PREF_KEY_DEFAULT_EMERGENCY_NUMBER] = cell
            }
            PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE -> {
                // 恢复完成后再统一处理
                lazyRestoreMap[PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE] = cell
            }
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Each branch writes the cn source and then notifies the repository for that region; a value
     * that fails to parse is ignored, yet the call still returns true.
     */
    override fun setSyncValue(key: String, value: String): Boolean {
        when (key) {
            PREF_KEY_SOS_AUTO_CALL -> {
                val autoCallValue = value.parseBoolean()
                autoCallValue?.let {
                    cnAutoDataSource.setAutoCallEnabled(it)
                    autoCallRepo.onSourceIsoChanged(synRegionCn)
                }
            }

            PREF_KEY_COUNT_DOWN_BEFORE_DIAL -> {
                val countDownValue = value.parseInteger()
                countDownValue?.let {
                    cnAutoDataSource.setCountDownBeforeDial(it)
                    autoCallRepo.onCountDownSourceChanged(synRegionCn)
                }
            }

            PREF_KEY_SOS_PLAY_WARNING_TONE -> {
                val warningToneValue = value.parseBoolean()
                warningToneValue?.let {
                    cnAutoDataSource.setWarningToneEnabled(it)
                    autoCallRepo.onPlayWarningSourceChanged(synRegionCn)
                }
            }

            PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE -> {
                // Unlike restore, the synced number is saved without checking it against any
                // contact list.
                cnAutoDataSource.saveDefaultEmergencyNum(DefaultEmergencyNum.createFrom(value))
                autoCallRepo.onDefaultNumSourceChanged(synRegionCn)
            }

            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Merges the plain and encrypted keys into one map, leaving out keys with no LiveData;
     * encrypted keys are added last, so a key in both lists keeps its second value.
     */
    override fun getSyncLiveData(): Map<String, LiveData<*>> {
        return buildMap {
            getSyncKeys().forEach { key ->
                getSyncLiveData(key)?.let {
                    put(key, it)
                }
            }
            getSyncEncryptKeys().forEach { key ->
                getSyncLiveData(key)?.let {
                    put(key, it)
                }
            }
        }
    }
}
