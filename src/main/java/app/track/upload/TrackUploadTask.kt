/*
 * Uploads stored track events for one appId in batches of 100, read through TrackEventDao,
 * decrypted, repacked as JSON and posted to a primary host with a backup fallback. upload picks
 * the host, loads config if needed and calls uploadAll, which loops over query, send, delete and
 * stats while advancing dataIndex as a cursor. uploadAll and uploadBatch read uploadHost, which
 * stays empty until upload sets it, and an empty host goes straight to the backup. dataIndex is
 * never reset, so a second upload on the same instance resumes after the last sent row.
 */
package app.track.upload

import android.os.SystemClock
import app.device.util.AesCipherUtils
import app.device.util.EventJsonBuilder
import app.device.util.JsonUtils
import app.device.util.LogManager
import app.track.AppRuntime
import com.oplus.nearx.track.internal.remoteconfig.BackupDomainConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigManager
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import time.TimeProvider
import dao.TrackEventDao
import org.json.JSONArray
import org.json.JSONObject
import track.net.TrackResponse
import track.IdentityStore
import track.balance.BalanceEvent
import track.balance.BalanceEventHandler
import track2.NetworkType
import track2.SafeJsonObject
import track2.TrackType
import upload.UploadRecord
import upload2.TrackUploadRequest

class TrackUploadTask(
    private val appId: Long,
    private val dataType: Int,
    private val uploadType: Int,
    eventNetType: NetworkType,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigManager,
) {
    // 记录上传数据库事件的索引
    private var dataIndex = 0L
    /**
     * Statistics sink for this appId, fed by recordUploadStats.
     */
    private val statsRecorder: BalanceEventHandler =
        IdentityStore.getInstance(appId).balanceEventHandler()
    /**
     * Entity type queried from the DAO, chosen by the network type code together with dataType.
     */
    private val eventEntityClass: Class<out UploadRecord> =
        JsonUtils.entityClassOf(eventNetType.code, dataType)

    /**
     * Built only on the first sendRequest.
     */
    private val trackUploadRequest: TrackUploadRequest by lazy { TrackUploadRequest(appId) }

    private var uploadHost: String = ""

    companion object {
        private const val MAX_UPLOAD_TRY = 3
    }

    fun upload() {
        val beginTime = SystemClock.elapsedRealtime()
        // BIZ uploads read the host from appKey and all other types from appSecret; null becomes
        // empty.
        uploadHost = if (uploadType == TrackType.BIZ.code) {
            remoteConfigManager.appKey.orEmpty()
        } else {
            remoteConfigManager.appSecret.orEmpty()
        }
        // Aborts only when both primary and backup are blank, asking the remote config to refresh
        // so a later call can find a host.
        if (uploadHost.isBlank() &&
            backupHost.isBlank()
        ) {
            LogManager.logger().error(
                "TrackUpload",
                "appId[$appId] dataType[$uploadType] uploadHost is null or blank"
            )
            remoteConfigManager.checkUpdate()
            return
        }
        LogManager.logger().debug(
            "TrackUpload",
            "appId[$appId] dataType[$uploadType] uploadHost=$uploadHost"
        )

        ensureConfigLoaded()
        uploadAll()

        // Timing is logged only for the all-network entity type.
        if(eventEntityClass == TrackEventAllNet::class.java){
            LogManager.logger().debug("UploadTask", "埋点上报耗时:${SystemClock.elapsedRealtime() - beginTime} ms")
        }
    }

    private var uploadTryCount = 0

    fun uploadAll() {
        uploadTryCount = 0
        // uploadTryCount counts consecutive failures. A failed batch leaves dataIndex unchanged,
        // so the same rows are retried. Three failures in a row end the loop, and any success
        // resets the count.
        while (uploadTryCount < MAX_UPLOAD_TRY) {
            val listData = queryPendingEvents()
            if (listData.isNullOrEmpty()) {
                LogManager.logger().debug(
                    "UploadTask",
                    "埋点数据库为空"
                )
                break
            }

            if (!uploadBatch(listData)) {
                uploadTryCount++
                LogManager.logger().debug(
                    "TrackUpload",
                    "appId[$appId] dataIndex[$dataIndex] uploadTryCount[$uploadTryCount] upload fail, and go on to upload"
                )
                continue
            }

            uploadTryCount = 0
            // Moves the cursor past this batch: rows with _id 5 to 104 make the next query start
            // at 105. It moves even if the delete below fails, so those rows are not resent in
            // this run.
            dataIndex = listData.last()._id + 1
            // Stats are recorded only when the delete removed rows and the type is not TECH.
            if (removeEvents(listData) &&
                uploadType != TrackType.TECH.code
            ) {
                recordUploadStats(listData, dataType)
            }

            // A batch shorter than the query limit of 100 means no more pending rows; both 100s
            // must stay equal for this test to mean end of data.
            if (listData.size < 100) {
                LogManager.logger().debug(
                    "TrackUpload",
                    "appId[$appId] upload success, but size less than 100, upload end!"
                )
                break
            }
        }
    }

    private fun queryPendingEvents(): List<UploadRecord>? {
        // Reads up to 100 rows of uploadType from dataIndex onward as eventEntityClass; a null or
        // empty result ends uploadAll.
        return trackEventDao.queryEvents(
            dataIndex,
            100,
            uploadType,
            eventEntityClass
        )
    }

    private fun removeEvents(listData: List<UploadRecord>): Boolean {
        val removeId = trackEventDao.deleteEvents<UploadRecord>(listData)
        // Success means at least one row was deleted, not that every row in the batch was.
        val removeSuccess = removeId > 0
        LogManager.logger().debug(
            "TrackUpload",
            "appId[$appId] removeTrackEventList removeSuccess=$removeSuccess"
        )
        return removeSuccess
    }

    /**
     * Recomputed on each read from BackupDomainConfig, by the same BIZ test as the primary host.
     */
    private val backupHost: String
        get() {
            return if (uploadType == TrackType.BIZ.code) {
                BackupDomainConfig.bizBackupDomain()
            } else {
                BackupDomainConfig.techBackupDomain()
            }
        }

    private fun uploadBatch(listData: List<UploadRecord>): Boolean {
        var configValue: Long = 0
        // configValue stays 0 unless this callback runs before packEvents below.
        TimeProvider.getTime { value, _ ->
            configValue = value
        }

        val jsonArray = packEvents(configValue, listData)
        var response: TrackResponse? = null
        var finalUploadHost: String = uploadHost
        // A blank primary sends straight to the backup. Otherwise the backup is tried once, only
        // after a failed primary request and only if it is not blank.
        if (uploadHost.isBlank()) {
            if (uploadType == TrackType.BIZ.code) {
                LogManager.logger().debug(
                    "TrackUpload",
                    "appId=[$appId] bizGlobalDomain is not configured, use bizBackupDomain uploadHost=$backupHost"
                )
            } else {
                LogManager.logger().debug(
                    "TrackUpload",
                    "appId=[$appId] techGlobalDomain is not configured, use techBackupDomain uploadHost=$backupHost"
                )
            }
            finalUploadHost = backupHost
            response = trackUploadRequest.sendRequest(finalUploadHost, jsonArray.toString())
        } else {
            response = trackUploadRequest.sendRequest(uploadHost, jsonArray.toString())

            // 请求失败
            if (!response.isSuccessful) {
                if (uploadType == TrackType.BIZ.code) {
                    LogManager.logger().debug(
                        "TrackUpload",
                        "appId=[$appId] bizGlobalDomain uploadHost=$uploadHost request error " +
                                "${response.message}, use bizBackupDomain uploadHost=$backupHost"
                    )
                } else {
                    LogManager.logger().debug(
                        "TrackUpload",
                        "appId=[$appId] techGlobalDomain uploadHost=$uploadHost request error =" +
                                "${response.message}, use techBackupDomain uploadHost=$backupHost"
                    )
                }
                if (backupHost.isNotBlank()) {
                    finalUploadHost = backupHost
                    response = trackUploadRequest.sendRequest(finalUploadHost, jsonArray.toString())
                }
            }
        }
        // response is the last one sent, whether primary or backup.
        val bodyStr = String(response.body, Charsets.UTF_8)

        var result: Boolean = false
        try {
            // Success needs both a successful HTTP response and a JSON body whose code is 200; a
            // body that fails to parse counts as failure.
            if (response.isSuccessful && SafeJsonObject.parse(bodyStr).getInt("code") == 200) {
                result = true
            }
        } catch (e: Exception) {
            LogManager.logger().error("UploadTask", LogManager.getStackTraceString(e))
        }

        LogManager.logger().info(
            "TrackUpload",
            "appId=[$appId], dataType=[${eventEntityClass.simpleName}]" +
                    ", size=[${listData.size}], result=[code:${response.code}, msg:" +
                    "\"${response.message}\"] uploadHost=[$finalUploadHost]"
        )

        return result
    }



    /**
     * Records that decrypt to null or empty, or whose JSON fails, are skipped. The array can
     * therefore be shorter than listData or even empty, yet a successful send still deletes every
     * row in listData.
     */
    fun packEvents(configValue: Long, listData: List<UploadRecord>): JSONArray {
        val jsonArray = JSONArray()
        listData.forEach {
            val decryptString: String? = decryptEventData(it)
            if (decryptString.isNullOrEmpty()) {
                return@forEach
            }
            try {
                val json = parseTrackJson(decryptString, configValue)
                if (json != null) {
                    jsonArray.put(json)
                }
            } catch (e: Exception) {
                LogManager.logger().error("UploadTask", LogManager.getStackTraceString(e))
                return@forEach
            }
        }
        return jsonArray
    }


    fun decryptEventData(item: UploadRecord): String? {
        val s = SystemClock.elapsedRealtime()
        // Decrypts the stored data with this appId's key, according to the record's encryptType.
        val decryptString = AesCipherUtils.decryptWithFallback(
            item.data,
            IdentityStore.getInstance(appId).encryptKey(),
            item.encryptType
        )
        LogManager.logger().debug(
            "TrackUpload",
            "appId=[$appId], dataType=[${eventEntityClass.simpleName}] event " +
                    "data do AES Decode spends time=${SystemClock.elapsedRealtime() - s}"
        )

        if (decryptString.isNullOrEmpty()) {
            LogManager.logger().debug(
                "TrackUpload",
                "appId=[$appId], dataType=[${eventEntityClass.simpleName}] decryptData is null}"
            )
        }
        return decryptString
    }

    fun parseTrackJson(trackData: String, configValue: Long): JSONObject? {
        return runCatching {
            val dataJson = JSONObject(trackData)
            val dataHead = dataJson.optJSONObject("head")
            val dataBody = dataJson.optJSONObject("body")
            if (dataHead != null && dataBody != null) {
                // Moves $event_access from body to head. optString gives an empty string when the
                // key is absent, and the body copy is always removed when present. If the head
                // already has its own value, it keeps it.
                val eventAccString = dataBody.optString("\$event_access")
                if (eventAccString.isNotEmpty()) {
                    dataBody.remove("\$event_access")
                }
                if (!dataHead.has("\$event_access") && eventAccString.isNotEmpty()) {
                    dataHead.put("\$event_access", eventAccString)
                }

                // head_switch defaults to 0 when missing and goes with configValue into the head
                // fields.
                val headSwitch = dataBody.optLong("head_switch")
                EventJsonBuilder.appendSecondaryFields(
                    dataHead,
                    configValue,
                    headSwitch
                )
            }

            LogManager.logger().debug(
                "TrackUpload",
                "appId=[$appId], dataType=[${eventEntityClass.simpleName}] dataJson=${
                    JsonUtils.formatJson(
                        dataJson
                    )
                }"
            )
            // A JSON object without a head or body is returned as parsed; only a parse exception
            // yields null.
            dataJson
        }.getOrElse { e ->
            LogManager.logger().error("UploadTask", LogManager.getStackTraceString(e))
            null
        }
    }

    private fun recordUploadStats(listData: List<UploadRecord>, dataType: Int) {
        // Submits one balance event per batch, carrying dataType as interval and each row's
        // eventTime, only when the balance switch is on.
        if (remoteConfigManager.isBalanceSwitch) {
            val dataMonitorProperty = BalanceEvent.obtain().apply {
                this.interval = dataType
                this.otherTimes = mutableListOf<Long>().apply {
                    listData.forEach {
                        this.add(it.eventTime)
                    }
                }
            }
            this.statsRecorder.submit(dataMonitorProperty)
        }
    }

    fun ensureConfigLoaded() {
        // Loads configuration only when none is current, before the upload loop runs.
        if (AppRuntime.configStore().currentConfig() == null) {
            AppRuntime.configStore().loadConfig()
        }
    }
}
