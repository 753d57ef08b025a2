/*
 * Keeps a set of app settings in step with one cloud zone, using a local SQLite table that mirrors
 * each setting's last synced value and cloud version. A sync round for the agent's zone starts in
 * deleteRemote, which calls beginSync to snapshot the keys to process and clear every queue.
 * downloadData is then called page by page; it compares cloud records with mirror rows and with
 * live values from SettingStore, writes cloud values locally or queues replace records, and on the
 * last page queues create records for keys seen nowhere. uploadMetaData hands the queued records
 * to the caller, and uploadFile writes the confirmed values and versions back into the mirror.
 * needProcessKeys, recoveryKeys, needCreateCloudDataMap and the two record lists carry state
 * across these calls.
 */
package app.settings

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import app.agent.SyncAgent
import app.agent.SyncLogger
import app.agent.SyncRequestSource
import app.result.BackupResult
import app.result.RecoveryResult
import com.google.gson.GsonBuilder
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType

/**
 * Serves a single zone: calls whose zone differs from zoneName do nothing and return true, or 0
 * from downloadData.
 */
open class SettingsSyncAgent(
    context: Context,
    dbName: String,
    private val zoneName: String,
    private val recordName: String,
    private val setting: SettingStore
) : SyncAgent {

    /**
     * Mirror table; its value column stores the localValue form of a setting, not the raw live
     * value.
     */
    private val helper = SettingsDatabase.getInstance(context, dbName)

    /**
     * Replace records built by buildUploadRecord; uploadMetaData drains them.
     */
    private val uploadRecords = ArrayList<CloudMetaDataRecord>()
    /**
     * Create records built by buildCreateRecord; uploadMetaData drains them.
     */
    private val recoveryRecords = ArrayList<CloudMetaDataRecord>()

    /**
     * Key to SettingData whose localValue updateBackupRecord writes once the cloud confirms that
     * key; a later record for the same key overwrites the entry.
     */
    private val needCreateCloudDataMap = HashMap<String, SettingData>()
    /**
     * Keys already matched with a cloud record in this round, kept across pages so the last page's
     * full scan skips their rows.
     */
    private val recoveryKeys = HashSet<String>()

    /**
     * A var because beginSync swaps in a fresh snapshot; helpers remove each key as they handle
     * it, so the keys still left at the last page have no cloud record and no mirror row.
     */
    private var needProcessKeys = HashSet<String>()

    /**
     * Running total across pages; beginSync zeroes it, reset does not.
     */
    private var totalRecoveryCount = 0L

    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    /**
     * Drops all per-round state and closes the helper; totalRecoveryCount is left as is.
     */
    override fun reset() {
        helper.close()
        needCreateCloudDataMap.clear()
        uploadRecords.clear()
        recoveryRecords.clear()
        recoveryKeys.clear()
        needProcessKeys.clear()
    }

    override fun getSyncTimestamp() = 0L

    /**
     * Dirty means a synced key's live value is null or differs from its mirror row, or a synced
     * key has a live value but no row. Example: keys {a, b}, row a matches, b has no row but a
     * live value, so the loop after the scan returns true.
     */
    override fun hasDirtyData(): Boolean {
        SyncLogger.debug(TAG, "start check hasDirty")
        val db = helper.writableDatabase ?: return false
        val keys = getSyncKeys()
        // A query failure is only logged; control falls through to the check of keys without rows.
        // Returning from inside use still closes the cursor.
        runCatching {
            val checkDirtyQueryCursor = helper.query(
                db,
                COLUMNS,
                null,
                null,
                null,
                null,
                null
            )
            if (null != checkDirtyQueryCursor) {
                checkDirtyQueryCursor.use { cursor ->
                    while (cursor.moveToNext()) {
                        val key = cursor.getString(1)
                        SyncLogger.debug(TAG, "hasDirty key = $key")
                        // Removing matched keys leaves only the keys with no mirror row for the
                        // loop below.
                        if (keys.contains(key)) {
                            keys.remove(key)
                            val localSettingData = readRecord(cursor, key)
                            val realValue = setting.getSetting(key)
                            SyncLogger.debug(
                                TAG,
                                "hasDirty localValue = ${toDebugString(localSettingData)}" +
                                    ";value = ${toDebugString(SettingData(-1, key, realValue ?: "null", "", 0))}"
                            )
                            // The live value is passed through getSettingOrDefault because the
                            // mirror holds that form, not the raw value.
                            if (null == realValue || setting.getSettingOrDefault(key, realValue) != localSettingData.localValue) {
                                return true
                            }
                        }
                    }
                }
            }
        }.onFailure {
            SyncLogger.error(TAG, "hasDirty error = $it")
        }
        // The remaining keys have no mirror row, so any of them with a live value counts as dirty.
        val iterator = keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val settingData = setting.getSetting(key)
            if (null != settingData) {
                return true
            }
        }
        return false
    }

    // 远端备份 onSuccess 后，把 localValue 作为新的 value 提交到本地DB，并更新 syncVersion
    override fun uploadFile(
        backupResult: BackupResult,
        cancel: CancellationSignal,
        zone: String,
        dataCheckCode: Int
    ): Boolean {
        // Only successData is applied; errorData is just logged. The result is true whether or not
        // anything was written.
        if (zone == this.zoneName) {
            val db = helper.writableDatabase ?: return false
            SyncLogger.debug(TAG, "onBackupResult successData.successData = ${backupResult.successData}")
            SyncLogger.debug(TAG, "onBackupResult successData.errorData = ${backupResult.errorData}")
            backupResult.successData?.forEach {
                // Each record gets its own runCatching, so one failing update does not stop the
                // rest; failures are dropped without a log.
                runCatching {
                    updateBackupRecord(db, it)
                }
            }
        }
        return true
    }

    // uploadRecords 是 KV 是否一致的检测结果
    // recoveryRecords 是需要进行创建的 record
    override fun uploadMetaData(
        list: ArrayList<CloudMetaDataRecord>,
        cancel: CancellationSignal,
        zone: String,
        dataCheckCode: Int,
        hasMoreFlag: Boolean
    ): Boolean {
        // Create records go ahead of replace records. Both lists are cleared, so a second call in
        // the same round adds nothing. The result is always false, and hasMoreFlag is ignored.
        if (zone == this.zoneName) {
            list.addAll(recoveryRecords)
            list.addAll(uploadRecords)
            recoveryRecords.clear()
            uploadRecords.clear()
        }
        return false
    }

    override fun setRequestSource(requestSource: SyncRequestSource) {
        SyncLogger.debug(TAG, "startSync requestSource: $requestSource")
    }

    override fun onError(
        type: CloudDataType?,
        error: AldaTorError,
        cancel: CancellationSignal,
        zone: String,
        dataCheckCode: Int
    ) {
        SyncLogger.error(TAG, "onRecoveryError zone = ${this.zoneName}${error.errorMsg}")
    }

    /**
     * Only logs; the flags are not stored anywhere.
     */
    override fun setSyncFlags(
        localOperationFlag: Boolean,
        syncOperationFlag: Boolean,
        syncEnableFlag: Boolean
    ) {
        SyncLogger.debug(TAG, "stopSync")
    }

    /**
     * Always false, and cancel below does not change it.
     */
    override fun isCancelled(): Boolean {
        return false
    }

    override fun cancel(cancel: CancellationSignal) {
        SyncLogger.debug(TAG, "onStartSync")
    }

    override fun hasLocalData(zone: String): Boolean {
        // For the agent's own zone, local data counts as present only once the store reports
        // ready.
        return if (zone == this.zoneName) {
            setting.isReady()
        } else {
            true
        }
    }

    override fun downloadData(
        recoveryResult: RecoveryResult,
        cancel: CancellationSignal,
        zone: String,
        dataCheckCode: Int,
        hasMoreData: Boolean
    ): Long {
        if (zone == this.zoneName) {
            val records = recoveryResult.data ?: return 0L
            // This aliases the field, so keys the helpers remove also leave needProcessKeys.
            val processKeys = needProcessKeys
            val db = helper.writableDatabase ?: return 0L

            val remoteData = HashMap<String, SettingData>()

            // Records for keys outside this round are dropped. If a page holds two records for one
            // key, the later one wins. The lambda's setting shadows the store field.
            records.forEach { record ->
                val setting = parseRecord(record)
                if (processKeys.contains(setting.key)) {
                    remoteData[setting.key] = setting
                }
            }

            var newRecoveryCount = 0L

            // The branch follows recoveryResult.hasMoreData, not the hasMoreData parameter. Middle
            // pages query only the rows for this page's keys. The last page scans the whole
            // mirror, which also deletes rows for keys outside the round and queues uploads for
            // keys the cloud lacks.
            if (recoveryResult.hasMoreData) {
                newRecoveryCount = batchRecover(
                    db,
                    remoteData,
                    processKeys
                )
            } else {
                runCatching {
                    val queryCursor = helper.query(
                        db,
                        COLUMNS,
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                    if (null != queryCursor) {
                        queryCursor.use { cursor ->
                            SyncLogger.debug(TAG, "onRecovery local count = ${cursor.count}")
                            newRecoveryCount = checkAndRecoverCursor(
                                cursor,
                                remoteData,
                                processKeys,
                                db
                            )
                        }
                    }
                }.onFailure {
                    SyncLogger.error(TAG, "onRecovery checkAndRecoveryData error = $it")
                }
            }
            // Whatever is still in remoteData had no mirror row.
            applyRemainingRecords(
                db,
                processKeys,
                remoteData
            )
            // applyRemainingRecords does not remove entries, so every row-less record counts, even
            // one queued for upload or refused by putSetting. Example: five records, three matched
            // rows with two updates, two without rows: 2 + 2 = 4 for this page.
            newRecoveryCount += remoteData.size
            if (!recoveryResult.hasMoreData) {
                // Only after the last page, once every cloud record has had a chance to claim its
                // key.
                queueCreateRecords(
                    processKeys
                )
            }
            totalRecoveryCount += newRecoveryCount
            // Cumulative for the round, not this page's count.
            return totalRecoveryCount
        }
        return 0L
    }

    /**
     * Returns a new set, so callers can remove keys without touching the store's own collection.
     */
    @Synchronized
    private fun getSyncKeys(): HashSet<String> {
        val keys = HashSet<String>()
        keys.addAll(setting.getKeys())
        return keys
    }

    /**
     * If the store is not syncing, the key set is empty. downloadData then keeps no cloud records,
     * and the last-page scan deletes every mirror row not in recoveryKeys. The result becomes
     * deleteRemote's return value.
     */
    private fun beginSync(): Boolean {
        val isSyncing = setting.isSyncing()
        if (isSyncing) {
            needProcessKeys = getSyncKeys()
        } else {
            needProcessKeys.clear()
        }
        uploadRecords.clear()
        recoveryRecords.clear()
        needCreateCloudDataMap.clear()
        recoveryKeys.clear()
        totalRecoveryCount = 0L
        return isSyncing
    }

    override fun onResult(
        type: CloudDataType?,
        error: AldaTorError,
        cancel: CancellationSignal,
        zone: Any,
        recordType: Any
    ) {
        SyncLogger.error(TAG, "onBackupError zone = ${this.zoneName}${error.errorMsg}")
    }

    /**
     * For its own zone this starts a round, and reports whether the store is syncing.
     */
    override fun deleteRemote(zone: String, dataCheckCode: Int, cancel: CancellationSignal): Boolean {
        return if (zone == this.zoneName) {
            beginSync()
        } else {
            true
        }
    }

    /**
     * Ignores the flag and deletes every mirror row. Afterwards hasDirtyData treats each key with
     * a live value as dirty, and recovery treats each cloud record as having no row.
     */
    override fun setNetworkRestricted(isCutNetwork: Boolean) {
        SyncLogger.debug(TAG, "onReleaseSync helper = $helper")
        val db = helper.writableDatabase ?: return
        val count = db.delete("settings", null, null)
        SyncLogger.debug(TAG, "onReleaseSync count = $count")
    }

    /**
     * Full-scan path used on the last page. It returns how many matched rows resolveConflict
     * reported as recovered.
     */
    private fun checkAndRecoverCursor(
        queryCursor: Cursor,
        remoteData: HashMap<String, SettingData>,
        needProcessKeys: HashSet<String>,
        db: SQLiteDatabase
    ): Long {
        var newRecoveryCount = 0L
        while (queryCursor.moveToNext()) {
            val key = queryCursor.getString(1)
            // The recoveryKeys check runs before the key is removed. A key already recovered on an
            // earlier page is therefore skipped and its row kept. Rows whose key is no longer in
            // the synced key set are deleted from the DB.
            if (recoveryKeys.contains(key)) {
                SyncLogger.debug(TAG, "this key is recovery")
                continue
            }
            // The single remove both tests membership and marks the key as handled.
            if (!needProcessKeys.remove(key)) {
                SyncLogger.debug(TAG, "checkAndRecoveryData delete unused key")
                helper.delete(db, "key=?", arrayOf(key))
                continue
            }
            SyncLogger.debug(TAG, "checkAndRecoveryData local db key = $key")
            // Removing the record leaves applyRemainingRecords only the records without a mirror
            // row.
            val updateSetting = remoteData.remove(key)
            val realValue = setting.getSetting(key)
            if (null != updateSetting) {
                val localSettingData = readRecord(
                    queryCursor,
                    key
                )
                val needUpdate = resolveConflict(
                    db,
                    localSettingData,
                    updateSetting,
                    realValue
                )
                if (needUpdate) {
                    newRecoveryCount++
                }
            } else { // 服务器没数据，要把数据上传上去
                val localSettingData = readRecord(queryCursor, key)
                if (null != realValue && setting.getSettingOrDefault(key, realValue) != localSettingData.localValue) {
                    SyncLogger.debug(
                        TAG,
                        "checkAndRecoveryData only local change update realValue = ${
                            toDebugString(SettingData(-1, key, realValue, "", 0))
                        }"
                    )
                    uploadRecords.add(buildUploadRecord(localSettingData, realValue))
                } else {
                    SyncLogger.debug(
                        TAG,
                        "checkAndRecoveryData not change realValue = ${
                            toDebugString(SettingData(-1, key, realValue ?: "null", "", 0))
                        }"
                    )
                }
            }
        }
        return newRecoveryCount
    }

    // 把对应的 record 插入本地DB
    private fun applyRemainingRecords(
        db: SQLiteDatabase,
        needProcessKeys: HashSet<String>,
        remoteData: HashMap<String, SettingData>,
    ) {
        for ((_, settingData) in remoteData) {
            SyncLogger.debug(TAG, "onRecovery first recovery data = ${toDebugString(settingData)}")
            // Marking the key lets a later page's full scan skip the row inserted here.
            recoveryKeys.add(settingData.key)
            if (needProcessKeys.remove(settingData.key)) {
                val localValue = setting.getSetting(settingData.key)
                // No live value: the cloud value is written to the store, and a row is added only
                // if the store accepts it.
                if (null == localValue) {
                    if (isSyncable(settingData.key, settingData.value)) {
                        val contentValues = toContentValues(settingData.key, settingData.localValue, settingData.sysVersion)
                        helper.insert(db, null, contentValues)
                    }
                } else {
                    // Live value already equals the cloud value, so only the mirror row is
                    // recorded.
                    if (localValue == settingData.value) {
                        val contentValues = toContentValues(settingData.key, settingData.localValue, settingData.sysVersion)
                        helper.insert(db, null, contentValues)
                    } else {
                        // 如果数据源为本地，上传本地数据覆盖
                        if (setting.getStatus() == SettingSource.LOCAL) {
                            // No row is inserted now; updateBackupRecord inserts one after the
                            // backup succeeds, because its update hits nothing. The record carries
                            // the cloud version.
                            uploadRecords.add(buildUploadRecord(settingData, localValue))
                        } else {
                            // Cloud wins: the value is written to the store and mirrored if
                            // accepted.
                            if (isSyncable(settingData.key, settingData.value)) {
                                val contentValues = toContentValues(settingData.key, settingData.localValue, settingData.sysVersion)
                                helper.insert(db, null, contentValues)
                            }
                        }
                    }
                }
            }


        }
    }

    /**
     * Builds an OR selection of quoted keys in chunks of 998. Example: 2000 cloud keys give three
     * queries of 998, 998 and 4 keys. sqlEscapeString quotes each key, so its text stays a
     * literal.
     */
    private fun batchRecover(
        db: SQLiteDatabase,
        remoteData: HashMap<String, SettingData>,
        needProcessKeys: HashSet<String>,
    ): Long {
        var newRecoveryCount = 0L
        val sb = StringBuilder()
        val needKeyIterator = remoteData.keys.iterator()
        var index = 0
        while (needKeyIterator.hasNext()) {
            val key = needKeyIterator.next()
            if (sb.isEmpty()) {
                sb.append("key")
                    .append("=")
                    .append(DatabaseUtils.sqlEscapeString(key))
            } else {
                sb.append(" OR ")
                    .append("key")
                    .append("=")
                    .append(DatabaseUtils.sqlEscapeString(key))
            }

            // Runs a chunk's query as soon as it is full, then starts a new selection.
            if (++index >= 998) {
                val selection = sb.toString()
                newRecoveryCount += recoverRows(
                    db,
                    selection,
                    remoteData,
                    needProcessKeys
                )
                sb.clear()
                index = 0
            }
        }
        // Flushes the final partial chunk; with no cloud keys, no query runs.
        if (sb.isNotEmpty()) {
            val selection = sb.toString()
            newRecoveryCount += recoverRows(
                db,
                selection,
                remoteData,
                needProcessKeys
            )
        }
        return newRecoveryCount
    }

    /**
     * Resolves the rows matching one selection against this page's cloud data. A query failure is
     * logged and the count so far is returned.
     */
    private fun recoverRows(
        db: SQLiteDatabase,
        selection: String,
        remoteData: HashMap<String, SettingData>,
        needProcessKeys: HashSet<String>,
    ): Long {
        var newRecoveryCount = 0L
        runCatching {
            val queryCursor = helper.query(
                db,
                COLUMNS,
                selection,
                null,
                null,
                null,
                null
            )
            if (null != queryCursor) {
                queryCursor.use { cursor ->
                    SyncLogger.debug(TAG, "onRecovery local count = ${cursor.count}")
                    while (cursor.moveToNext()) {
                        val key = cursor.getString(1)
                        // Added before the membership check, so even a row deleted below stays in
                        // recoveryKeys for the last-page scan.
                        recoveryKeys.add(key)
                        // A row whose key is outside the round, or was already handled, is deleted
                        // from the mirror.
                        if (!needProcessKeys.remove(key)) {
                            SyncLogger.debug(TAG, "batchRecoveryData delete unused key")
                            helper.delete(db, "key=?", arrayOf(key))
                            continue
                        }
                        val settingData = remoteData.remove(key)
                        // No record left for this row, for example one already consumed, so there
                        // is nothing to resolve.
                        if (settingData == null) {
                            continue
                        }
                        val updateRealValue = setting.getSetting(key)

                        val localSettingData = readRecord(
                            cursor,
                            key
                        )
                        val needUpdate = resolveConflict(
                            db,
                            localSettingData,
                            settingData,
                            updateRealValue
                        )
                        if (needUpdate) {
                            newRecoveryCount++
                        }
                    }
                }
            }
        }.onFailure {
            SyncLogger.error(TAG, "onRecovery checkAndRecoveryData error = $it")
        }
        return newRecoveryCount
    }

    /**
     * Reads columns by their COLUMNS order; the stored value becomes localValue and value is left
     * blank.
     */
    private fun readRecord(cursor: Cursor, key: String): SettingData {
        val id = cursor.getLong(0)
        val localSetting = cursor.getString(2)
        val syncVersion = cursor.getLong(3)
        return SettingData(id, key, "", localSetting, syncVersion)
    }

    /**
     * Receives only keys with neither a cloud record nor a mirror row; a create record is queued
     * only when a live value exists. A failure on one key is logged and the loop moves on.
     */
    private fun queueCreateRecords(
        needProcessKeys: HashSet<String>
    ) {
        val iterator = needProcessKeys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            SyncLogger.debug(TAG, "onRecovery need add key = $key")
            runCatching {
                val value = setting.getSetting(key)
                if (null != value) {
                    recoveryRecords.add(buildCreateRecord(key, value))
                }
            }.onFailure {
                SyncLogger.error(TAG, "onRecovery error = $it")
            }
        }
    }

    /**
     * No sysVersion is set on a create record. The map entry lets updateBackupRecord store
     * localValue together with the version the server returns.
     */
    private fun buildCreateRecord(key: String, value: String): CloudMetaDataRecord {
        val realValue = setting.getSettingOrDefault(key, value)
        val settingData = SettingData(
            -1,
            key,
            value,
            realValue,
            0
        )
        needCreateCloudDataMap[key] = settingData
        val metaDataRecord = CloudMetaDataRecord()
        metaDataRecord.setSysRecordId(key)
        metaDataRecord.setSysRecordType(recordName)
        metaDataRecord.setOperatorType("create")
        metaDataRecord.setFields(gson.toJson(settingData))
        metaDataRecord.setSysDataType(1)
        return metaDataRecord
    }

    // 建立用于更新（replace）的 record，并记录到 needCreateCloudDataMap，提交成功后用接口返回的 version 更新本地DB
    private fun buildUploadRecord(remote: SettingData, localValue: String): CloudMetaDataRecord {
        // The object passed in is changed in place and is the same object stored in the map, so
        // the map sees the new value and localValue. Its sysVersion is the mirror row's version
        // when called from resolveConflict or the full scan, and the cloud version when called
        // from applyRemainingRecords.
        needCreateCloudDataMap[remote.key] = remote
        remote.value = localValue
        remote.localValue = setting.getSettingOrDefault(remote.key, localValue)
        val metaDataRecord = CloudMetaDataRecord()
        metaDataRecord.setSysVersion(remote.sysVersion)
        metaDataRecord.setSysRecordId(remote.key)
        metaDataRecord.setFields(gson.toJson(remote))
        metaDataRecord.setSysRecordType(recordName)
        metaDataRecord.setOperatorType("replace")
        metaDataRecord.setSysDataType(1)
        return metaDataRecord
    }

    /**
     * The key comes from sysRecordId, while getSettingOrDefault is given the key inside the JSON.
     */
    private fun parseRecord(record: CloudMetaDataRecord): SettingData {
        val remoteData = gson.fromJson(record.fields, SettingData::class.java)
        val realValue = setting.getSettingOrDefault(remoteData.key, remoteData.value)
        return SettingData(
            0,
            record.sysRecordId,
            remoteData.value,
            realValue,
            record.sysVersion
        )
    }

    /**
     * Resolves the conflict between local and remote versions of a setting item.
     *
     * The function handles four scenarios:
     * 1. Local real value is not existing, write the cloud value to local
     * 2. Cloud value differs and the version is unchanged or the data source is local, upload the local value
     * 3. Cloud value differs and the version changed, recover from cloud to local
     * 4. Local and cloud data have same value, update the local record if the version changed
     *
     * @param db The SQLite database instance for local storage
     * @param localData Current local data item
     * @param cloudData Current data item from cloud
     * @param currentLocalRealValue The actual current value in local storage
     * @return `true` if recovery was completed, `false` if upload was required
     */
    private fun resolveConflict(
        db: SQLiteDatabase,
        localData: SettingData,
        cloudData: SettingData,
        currentLocalRealValue: String?
    ): Boolean {
        // No live value: updateIfChanged compares the cloud value against null.
        if (null == currentLocalRealValue) {
            SyncLogger.debug(TAG, "checkAndRecoveryData realValue is null")
            return updateIfChanged(
                db,
                localData,
                cloudData,
                null,
            )
        } else if (cloudData.value != currentLocalRealValue) {
            // Example: cloud "1" at version 5, row at version 4, live "0", source not LOCAL, so
            // the cloud value is written. With the row also at version 5, live "0" is uploaded as
            // a replace at version 5.
            if (cloudData.sysVersion != localData.sysVersion && setting.getStatus() != SettingSource.LOCAL) {
                SyncLogger.debug(TAG, "checkAndRecoveryData server change update settingData = ${toDebugString(cloudData)}")
                return updateIfChanged(
                    db,
                    localData,
                    cloudData,
                    currentLocalRealValue,
                )
            } else {
                SyncLogger.debug(TAG, "checkAndRecoveryData local change update dataSource:${setting.getStatus()}")
                uploadRecords.add(
                    buildUploadRecord(
                        localData,
                        currentLocalRealValue
                    )
                )
                // This is the only path that returns false.
                return false
            }
        } else {
            SyncLogger.debug(TAG, "checkAndRecoveryData has same value")
            // Values match, so only the row's version is refreshed and the store is not written.
            if (cloudData.sysVersion != localData.sysVersion) {
                writeLocalRecord(
                    db,
                    cloudData,
                )
            }
            return true
        }
    }

    private fun isSyncable(key: String, value: String): Boolean {
        // Not a pure check: putSetting stores the value, and its result says whether the store
        // took it.
        return setting.putSetting(key, value)
    }

    private fun updateIfChanged(
        db: SQLiteDatabase,
        localData: SettingData,
        cloudData: SettingData,
        value: String?
    ): Boolean {
        // If the store refuses the value, the mirror is left alone, yet the result is still true.
        if (cloudData.value != value) {
            if (isSyncable(cloudData.key, cloudData.value)) {
                // The row is rewritten only when its localValue or version differs from the cloud
                // record.
                if (localData.localValue != cloudData.localValue ||
                    localData.sysVersion != cloudData.sysVersion
                ) {
                    writeLocalRecord(
                        db,
                        cloudData,
                    )
                }
            }
        }
        return true
    }

    // 构建写入DB用的 ContentValues
    private fun toContentValues(
        key: String,
        localValue: String,
        sysVersion: Long
    ): ContentValues {
        val cv = ContentValues()
        cv.put("key", key)
        cv.put("value", localValue)
        cv.put("sys_version", sysVersion)
        return cv
    }

    private fun writeLocalRecord(
        db: SQLiteDatabase,
        cloudData: SettingData
    ) {
        val contentValues = ContentValues()
        contentValues.put("value", cloudData.localValue)
        contentValues.put("sys_version", cloudData.sysVersion)
        // Update only: if no row has this key, nothing is written.
        helper.update(db, contentValues, "key=?", arrayOf(cloudData.key))
    }

    /**
     * Update-or-insert for a confirmed record, using the version returned by the server. Keys
     * absent from needCreateCloudDataMap are skipped.
     */
    private fun updateBackupRecord(
        db: SQLiteDatabase,
        successData: CloudBackupResponseRecord
    ) {
        val key = successData.sysRecordId
        val value = needCreateCloudDataMap[key]?.localValue
        if (null != value) {
            SyncLogger.debug(TAG, "updateBackupRecord key = $key")
            val contentValues = ContentValues()
            contentValues.put("value", value)
            contentValues.put("sys_version", successData.sysVersion)
            val update = helper.update(
                db,
                contentValues,
                "key=?",
                arrayOf(successData.sysRecordId)
            )
            // No existing row, as with a row-less key uploaded from applyRemainingRecords or a
            // created key, so the key is added and the row inserted.
            if (update == 0) {
                contentValues.put("key", key)
                helper.insert(db, null, contentValues)
            }
        } else {
            SyncLogger.debug(TAG, "updateBackupRecord value is null key = $key")
        }
    }

    /**
     * Open so subclasses can change how SettingData appears in the logs.
     */
    open fun toDebugString(data: SettingData): String {
        return data.toString()
    }

    companion object {
        private const val TAG = "SettingsSyncAgent"

        /**
         * Column order matters: readRecord and getString(1) read these columns by position.
         */
        private val COLUMNS = arrayOf("id", "key", "value", "sys_version")

    }

}
