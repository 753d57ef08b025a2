/*
 * Uploads the stored balance counts and deletes them once the server accepts them. run reads the
 * primary host from remoteConfigManager.appKey and the backup host from BackupDomainConfig.
 * uploadIfNeeded checks the CTA and upload-process gates, reads the three completeness lists and
 * converts them into one JSON body. upload wraps that body with a head, sends it with fallback to
 * the backup host and judges success from the response. Rows stay stored after any failed attempt,
 * so a later task sends them again.
 */
package track.balance

import app.device.util.JsonUtils
import app.device.util.LogManager
import app.device.util.EventJsonBuilder
import app.device.util.BalanceJsonConverter
import app.track.AppRuntime
import com.oplus.nearx.track.internal.remoteconfig.BackupDomainConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigManager
import track.net.TrackResponse
import upload2.BalanceUploadRequest
import track2.SafeJsonObject
import dao.BalanceEventDao
import org.json.JSONObject

/**
 * Description: 监控事件数据库表
 * 1、查询数据，计算上传相关参数
 * 2、请求上传
 * 3、结果响应，如成功，执行删除
 * 4、删除操作
 */
class BalanceUploadTask(
    private val appId: Long,
    private val balanceEventDao: BalanceEventDao,
    private val remoteConfigManager: RemoteConfigManager,
    private val balanceUploadRequest: BalanceUploadRequest
) : Runnable {

    private var uploadHost: String = ""

    private var backUploadHost = ""

    private fun upload(appId: Long, body: JSONObject): Boolean {
        // The request has the shape {head, body}. The head comes from EventJsonBuilder with the
        // balanceHeaderSwitch setting.
        val head =
            EventJsonBuilder.buildConfigJson(appId, remoteConfigManager.balanceHeaderSwitch)
        val data = JSONObject()
        data.put("head", head)
        data.put("body", body)

        // 实际请求使用的地址
        var requestHost = uploadHost
        var result: TrackResponse
        // If the primary host is blank, only the backup is tried. If the primary fails, there is
        // one retry on the backup when it is set. For example, if the primary returns HTTP 500 and
        // the backup is blank, that 500 result is the one judged below.
        if (requestHost.isBlank()) {
            LogManager.getLogger().debug(
                "TrackBalance",
                "appId=[$appId] globalDomain is not configured, use backUploadHost=$backUploadHost"
            )
            requestHost = backUploadHost
            result = balanceUploadRequest.sendRequest(requestHost, data.toString())
        } else {
            result = balanceUploadRequest.sendRequest(requestHost, data.toString())
            if (!result.isSuccessful) {
                LogManager.getLogger().debug(
                    "TrackBalance",
                    "appId[" + appId + "] balance uploadHost=" + uploadHost + " request error " +
                            result.message + ", use backUploadHost=" + backUploadHost
                )
                if (!backUploadHost.isBlank()) {
                    requestHost = backUploadHost
                    result = balanceUploadRequest.sendRequest(requestHost, data.toString())
                }
            }

        }
        LogManager.getLogger().debug(
            "TrackBalance",
            "appId[" + appId + "] " + "balance upload success\t " + body
        )
        LogManager.getLogger().debug(
            "TrackBalance",
            "appId[" + appId + "] " + "balance upload data:\n " + JsonUtils.formatJson(data)
        )
        val responseContent =
            "code=[${result.code}], msg=[${result.message}], body=[${String(result.body)}], uploadHost = [$requestHost]"
        var isSuccess = false
        try {
            // Success needs both a successful HTTP result and a response body whose code field is
            // 200. If reading the body throws, the exception is logged and the result stays false.
            isSuccess = result.isSuccessful && SafeJsonObject.parse(String(result.body)).getInt("code") == 200
        } catch (e: Exception) {
            LogManager.getLogger().warn("TrackBalance", LogManager.getStackTraceString(e))
        }
        LogManager.getLogger().debug(
            "TrackBalance",
            "appId[" + appId + "] " + "balance data upload success:" + isSuccess + "    responseContent:" + responseContent
        )
        return isSuccess
    }

    private fun uploadIfNeeded() {

        // Nothing is queried or sent unless the CTA gate is open and this is the upload process.
        if (!AppRuntime.isCtaOpen()) {
            LogManager.getLogger().debug(
                "TrackBalance",
                "appId[" + appId + "] isCtaOpen(): false"
            )
            return
        }

        if (!AppRuntime.isUploadProcess()) {
            LogManager.getLogger().debug(
                "TrackBalance",
                "upload: appId[" + appId + "] current process isn't upload process"
            )
            return
        }

        val completenessList = balanceEventDao.queryCompleteness()
        val realTimeCompletenessList = balanceEventDao.queryRealtimeCompleteness()
        val hashCompletenessList = balanceEventDao.queryHashCompleteness()

        // The upload goes ahead if any one of the three lists has rows.
        if ((completenessList.isNullOrEmpty())
            && (realTimeCompletenessList.isNullOrEmpty()) &&
            (hashCompletenessList.isNullOrEmpty())
        ) {
            LogManager.getLogger().warn(
                "TrackBalance",
                "appId[" + appId + "] balance data is null, don't upload"
            )
            return
        }

        val dataJSONObject = BalanceJsonConverter.instance.toJson(
            completenessList,
            realTimeCompletenessList,
            hashCompletenessList
        )
        // Rows are removed only when upload returns true. removeCompleteness gets the same lists
        // that were read and sent.
        if (upload(appId, dataJSONObject)) {
            balanceEventDao.removeCompleteness(completenessList)
            balanceEventDao.removeCompleteness(realTimeCompletenessList)
            balanceEventDao.removeCompleteness(hashCompletenessList)
            LogManager.getLogger().debug(
                "TrackBalance",
                "appId[" + appId + "] " + "balance upload&&clear success\t " + dataJSONObject
            )
        }
    }

    override fun run() {
        // A null appKey becomes an empty string, so the blank checks below cover it.
        uploadHost = remoteConfigManager.appKey.orEmpty()
        backUploadHost = BackupDomainConfig.backUploadHost

        // With neither host set, the task asks remoteConfigManager for a config refresh. It then
        // stops without reading or removing any rows.
        if (uploadHost.isNullOrBlank() && backUploadHost.isNullOrBlank()) {
            remoteConfigManager.checkUpdate()
            LogManager.getLogger().warn(
                "TrackBalance",
                "appId[" + appId + "] uploadHost and backUploadHost is blank"
            )
            return
        }
        uploadIfNeeded()
    }


    companion object
}
