/*
 * Moves first-aid information between the repository and two outside channels: backup cells and
 * key-based sync. Backup emits a Gson-serialized aid-info bean plus the lock-screen allow flag,
 * and restoreCell routes each cell back by its id. Sync carries the same flag as a boolean string,
 * while the data key carries a JSON string map that merges compat prefs with the repository map.
 * Incoming data maps are split between the repository and encrypted compat prefs. The repository
 * and prefs objects are created lazily on first use.
 */
package com.oplus.sos.backup.providers

import androidx.lifecycle.LiveData
import app.sync.SyncDataProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.sos.backup.IBackupDataProvider
import com.oplus.sos.backup.cell.CellFactory
import com.oplus.sos.backup.cell.ICell
import com.oplus.sos.backup.cell.booleanValue
import com.oplus.sos.backup.cell.stringValue
import com.oplus.sos.eldetor.data.EldeTorBean
import com.oplus.sos.eldetor.uitl.FirstAidInfoSyncCompatPrefs
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.parseBoolean
import firstaid.FirstAidRepository

class AidInformationDataProvider : IBackupDataProvider, SyncDataProvider {

    private val aidInfoRepo by lazy { FirstAidRepository.getInstance() }
    private val aidCompatPrefs: FirstAidInfoSyncCompatPrefs by lazy {
        FirstAidInfoSyncCompatPrefs()
    }

    /**
     * 备份急救信息数据
     */
    private fun backupAidInfo(): ICell? {
        // With an empty name no data cell is produced, and the backup list leaves it out.
        val aidInfoBean = aidInfoRepo.getAidInfoBean()
        var cell: ICell? = null
        if (aidInfoBean.name.isNotEmpty()) {
            val cloudData = Gson().toJson(aidInfoBean)
            cell = CellFactory.createCell(AID_INFORMATION_DATA, cloudData)
        }
        return cell
    }

    /**
     * 获得急救数据相关的兼容数据
     */
    private fun getExtraCompatDataMap(): Map<String, String> {
        return aidCompatPrefs.getAllDecrypted()
    }

    /**
     * 获得急救数据所有需要同步的数据，包含兼容数据和当前数据
     */
    private fun getSyncInfoMapData(): HashMap<String, String> {
        // Compat entries go in first, so any key also present in the repository map takes the
        // repository's value. For example, compat {K=a} plus repository {K=b} gives {K=b}.
        val map = hashMapOf<String, String>()
        getExtraCompatDataMap().apply {
            LogUtil.logDebugTagged(TAG, "getExtraMap:${this.keys}")
            map.putAll(this)
        }
        aidInfoRepo.getAidInfoMap().apply {
            map.putAll(this)
        }
        return map
    }

    /**
     * Any parse exception is logged and yields null, so the caller skips both restore steps
     * instead of failing.
     */
    private fun jsonToInfoMap(json: String, gson: Gson = Gson()): HashMap<String, String>? {
        var value: HashMap<String, String>? = null
        try {
            value = gson.fromJson(
                json,
                object : TypeToken<HashMap<String, String>>() {}.type
            )
        } catch (e: Exception) {
            // Only the top stack frame is logged, giving the throwing class, line and method
            // together with the exception message.
            e.stackTrace[0].let {
                LogUtil.logErrorTagged(it.className, "line:${it.lineNumber} ${it.methodName} ${e.message}")
            }
        }
        return value
    }

    /**
     * 恢复急救信息数据
     */
    private fun restoreAidInfo(cell: ICell) {
        val cloudDataStr = cell.stringValue()
        LogUtil.logDebugTagged(TAG, "restoreAidInfo is Null: ${cloudDataStr == null}")
        if (cloudDataStr == null) {
            return
        }
        restoreAidInfo(cloudDataStr)
    }

    /**
     * Malformed JSON leaves aidInfo null, so nothing is saved and the existing data stays as it
     * is.
     */
    private fun restoreAidInfo(cloudDataStr: String) {
        var aidInfo: EldeTorBean? = null
        try {
            aidInfo = Gson().fromJson(cloudDataStr, EldeTorBean::class.java)
        } catch (e: Exception) {
            e.stackTrace[0].let {
                LogUtil.logErrorTagged(it.className, "line:${it.lineNumber} ${it.methodName} ${e.message}")
            }
        }
        if (aidInfo != null) {
            aidInfoRepo.saveDecryptAidInfo(aidInfo)
        }
    }

    private fun restoreAidInfoFromMap(map: Map<String, String>) {
        val aidInfoMap = mutableMapOf<String, String>()
        // Only keys listed by FirstAidInfoSyncCompatPrefs.getKeys() reach saveAidInfo;
        // setSyncValue still hands the whole unfiltered map to saveExtraInfoData.
        map.forEach { entry ->
            // 包含其他模块的数据，过滤掉
            if (FirstAidInfoSyncCompatPrefs.getKeys().contains(entry.key)) {
                aidInfoMap[entry.key] = entry.value
            }
        }
        aidInfoRepo.saveAidInfo(aidInfoMap)
    }

    private fun saveExtraInfoData(map: Map<String, String>) {
        aidCompatPrefs.putAllEncrypted(map)
    }

    /**
     * 恢复急救信息设置
     */
    private fun restoreAidInfoLockedAllow(cell: ICell) {
        val allowUnlockViewSwitch = cell.booleanValue()
        LogUtil.logDebugTagged(TAG, "setAllowUnlockViewSwitch: $allowUnlockViewSwitch")
        // A cell with no readable boolean leaves the stored setting unchanged.
        if (allowUnlockViewSwitch != null) {
            aidInfoRepo.setHasAidInfo(allowUnlockViewSwitch)
        }
    }

    override fun getBackupCells(): List<ICell> {
        // listOfNotNull drops the data cell when the name is empty, so the list holds one or two
        // cells.
        return listOfNotNull(
            backupAidInfo(),
            CellFactory.createCell(
                AID_INFORMATION_LOCKED_ALLOW,
                aidInfoRepo.hasAidInfo()
            )
        )
    }

    /**
     * Returns true for both known ids even when the payload was null or unparsable; false means
     * only that the id belongs to another provider.
     */
    override fun restoreCell(cell: ICell): Boolean {
        when (cell.id) {
            AID_INFORMATION_DATA -> {
                restoreAidInfo(cell)
            }
            AID_INFORMATION_LOCKED_ALLOW -> {
                restoreAidInfoLockedAllow(cell)
            }
            else -> {
                return false
            }
        }
        return true
    }

    private val cloudSyncKeys: List<String> by lazy {
        listOf(
            // 信息锁定锁屏显示
            AID_INFORMATION_LOCKED_ALLOW
        )
    }
    /**
     * The data key appears only here, not in the plain sync keys, which is why getSyncLiveData has
     * to add it separately.
     */
    private val cloudSyncEncryptKeys: List<String> by lazy {
        listOf(
            // 急救信息数据
            AID_INFORMATION_DATA,
        )
    }

    override fun getSyncKeys(): List<String> {
        return cloudSyncKeys
    }

    override fun getSyncEncryptKeys(): List<String> {
        return cloudSyncEncryptKeys
    }

    override fun getSyncLiveData(): Map<String, LiveData<*>> {
        val map = mutableMapOf<String, LiveData<*>>()
        getSyncKeys().forEach { key ->
            getSyncLiveData(key)?.let { map[key] = it }
        }
        // 急救信息数据不在同步键列表中，单独加入
        getSyncLiveData(AID_INFORMATION_DATA)?.let { map[AID_INFORMATION_DATA] = it }
        return map
    }

    override fun getSyncLiveData(key: String): LiveData<*>? = when (key) {
        // 急救信息数据
        AID_INFORMATION_DATA -> {
            aidInfoRepo.getAidInfoLive()
        }
        // 信息锁定锁屏显示
        AID_INFORMATION_LOCKED_ALLOW -> {
            aidInfoRepo.getHasAidInfoLive()
        }
        else -> {
            null
        }
    }

    override fun getSyncValue(key: String): String? = when (key) {
        // 急救信息数据
        AID_INFORMATION_DATA -> {
            // Unlike the backup cell, which holds the serialized bean, this value is the merged
            // string map as JSON, matching what setSyncValue expects to parse.
            Gson().toJson(getSyncInfoMapData())
        }
        // 信息锁定锁屏显示
        AID_INFORMATION_LOCKED_ALLOW -> {
            aidInfoRepo.hasAidInfo().toString()
        }
        else -> {
            null
        }
    }

    override fun setSyncValue(key: String, value: String): Boolean {
        when (key) {
            // 急救信息数据
            AID_INFORMATION_DATA -> {
                // Repository entries are saved before the map goes into the encrypted compat
                // prefs; an invalid JSON value skips both saves but still returns true.
                jsonToInfoMap(value)?.let { map ->
                    restoreAidInfoFromMap(map)
                    saveExtraInfoData(map)
                }
            }
            // 信息锁定锁屏显示
            AID_INFORMATION_LOCKED_ALLOW -> {
                // A value that parseBoolean cannot read gives null, so the flag is kept unchanged
                // while the key still counts as handled.
                val allowUnlockViewSwitch = value.parseBoolean()
                LogUtil.logDebugTagged(TAG, "setValue $AID_INFORMATION_LOCKED_ALLOW: $allowUnlockViewSwitch")
                if (allowUnlockViewSwitch != null) {
                    aidInfoRepo.setHasAidInfo(allowUnlockViewSwitch)
                }
            }
            else -> {
                return false
            }
        }
        return true
    }

    companion object {
        private const val TAG = "SOSBackupRestore_AidInformation"

        // 急救信息-锁定锁屏显示
        const val AID_INFORMATION_LOCKED_ALLOW = "AID_INFORMATION_LOCKED_ALLOW"

        // 急救信息数据
        const val AID_INFORMATION_DATA = "AID_INFORMATION_DATA"
    }
}
