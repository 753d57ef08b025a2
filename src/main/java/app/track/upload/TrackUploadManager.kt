/*
 * Schedules and runs uploads of stored track events for one appId. Uploads run only in the upload
 * process: elsewhere, flushChecked and the flush paths hand the request to that process through a
 * content provider call on TrackEventProvider. In the upload process, flushChecked turns a
 * pending-event count into a worker Message, sent at once or after a remote-config delay. flush
 * and flushAll instead run TrackUploadTask instances directly, once the runtime is ready and a
 * network is connected. Each task is built from an upload mode, a data type and a network type,
 * and the Wi-Fi variants run only when the current connection is Wi-Fi.
 */
package app.track.upload

import android.content.Context
import android.os.Bundle
import android.os.Message
import dao.TrackEventDao
import app.device.util.LogManager
import app.device.util.ProcessUtil
import app.track.AppRuntime
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigManager
import com.oplus.nearx.track.internal.utils.NetworkUtil
import track.upload.ImmediateMessageSender
import track.upload.TrackUploadWorker
import track2.NetworkType
import track2.TrackType
import track2.UploadMode
import trackprovider.TrackEventProvider

/**
 * Holds one appId, plus the DAO and remote config passed to every TrackUploadTask it creates; the
 * remote config also supplies the count and time thresholds used by flushChecked.
 */
class TrackUploadManager(
    private val appId: Long,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigManager
) : UploadFlusher {

    /**
     * Receives the hash, timing and flush-all messages, either right away through sendNow or later
     * through sendDelayed.
     */
    private val delayedSender = TrackUploadWorker()

    /**
     * Receives only the realtime message, which is never delayed.
     */
    private val immediateSender = ImmediateMessageSender()

    /**
     * Read once at construction and used for the contentResolver calls that forward work to the
     * upload process.
     */
    private val context: Context = AppRuntime.context

    /**
     * Uploads one data type in every mode: realtime, timing and hash over any network first, then
     * the Wi-Fi-only timing and hash queues if the device is on Wi-Fi right now.
     */
    private fun uploadAll(dataType: Int) {
        uploadRealtime(dataType)
        uploadTiming(dataType)
        uploadHash(dataType)
        if (NetworkUtil.isWifiNetwork(AppRuntime.context)) {
            uploadTimingWifi(dataType)
            uploadHashWifi(dataType)
        }
    }

    private fun uploadHash(dataType: Int) {
        // A new task is created on every call, and nothing is kept here between calls.
        TrackUploadTask(
            appId,
            UploadMode.HASH.code,
            dataType,
            NetworkType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager
        ).upload()
    }

    private fun uploadHashWifi(dataType: Int) {
        // Same as uploadHash but with the Wi-Fi-only network type; callers run it only after
        // isWifiNetwork returns true.
        TrackUploadTask(
            appId,
            UploadMode.HASH.code,
            dataType,
            NetworkType.NET_TYPE_WIFI,
            trackEventDao,
            remoteConfigManager
        ).upload()
    }

    private fun uploadRealtime(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadMode.REALTIME.code,
            dataType,
            NetworkType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager
        ).upload()
    }

    private fun uploadTiming(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadMode.TIMING.code,
            dataType,
            NetworkType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager
        ).upload()
    }

    private fun uploadTimingWifi(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadMode.TIMING.code,
            dataType,
            NetworkType.NET_TYPE_WIFI,
            trackEventDao,
            remoteConfigManager
        ).upload()
    }

    private fun canUpload(): Boolean {
        // Both a ready runtime and a connected network are required; apply returns the Boolean
        // unchanged, so the debug line is written only when the result is false.
        return (AppRuntime.isReady() && NetworkUtil.isNetworkConnected(AppRuntime.context)).apply {
            if (this.not()) {
                LogManager.logger().debug(TAG, "appId=[$appId], flush isCanUpload:$this")
            }
        }
    }

    private fun isUploadAllowed(): Boolean {
        // Outside the upload process the flush is passed to that process through flushRemote,
        // which sends only the appId, and returning false stops the local caller.
        if (AppRuntime.isUploadProcess().not()) {
            LogManager.logger().debug(TAG, "appId=[$appId] not allow upload in this process, it will be execute in main process")
            flushRemote(appId)
            return false
        }
        return true
    }


    // message codes handled by the upload worker
    private fun sendFlushMessage() {
        Message.obtain().apply {
            // The flush-all message carries only the appId in obj; no data type is set in arg1.
            what = 10
            obj = appId
            delayedSender.sendNow(this)
        }
    }

    private fun sendDelayedTimingMessage(delay: Long, dataType: Int) {
        Message.obtain().apply {
            // BIZ takes the odd code and any other data type the even one. Across these senders,
            // hash uses 1/2 when delayed and 3/4 when sent now, timing uses 5/6 and 7/8, realtime
            // uses 9 and flush-all uses 10.
            what = if (dataType == TrackType.BIZ.code) 5 else 6

            obj = appId
            arg1 = dataType
            delayedSender.sendDelayed(this, delay)
        }
    }

    private fun sendTimingMessage(dataType: Int) {
        Message.obtain().apply {
            what = if (dataType == TrackType.BIZ.code) 7 else 8
            obj = appId
            arg1 = dataType
            delayedSender.sendNow(this)
        }
    }

    private fun sendRealtimeMessage(dataType: Int) {
        Message.obtain().apply {
            what = 9
            obj= appId
            arg1 = dataType
            // Realtime goes to immediateSender rather than delayedSender, and its code does not
            // change with the data type.
            immediateSender.send(this)
        }
    }

    private fun sendDelayedHashMessage(delay: Long, dataType: Int) {
        Message.obtain().apply {
            what = if (dataType == TrackType.BIZ.code) 1 else 2
            obj = appId
            arg1 = dataType
            delayedSender.sendDelayed(this, delay)
        }
    }

    private fun sendHashMessage(dataType: Int) {
        Message.obtain().apply {
            what = if (dataType == TrackType.BIZ.code) 3 else 4
            obj = appId
            arg1 = dataType
            delayedSender.sendNow(this)
        }
    }

    /**
     * Entry point after events are stored: count is compared with a remote-config threshold to
     * choose between sending now and waiting.
     */
    override fun flushChecked(count: Int, uploadType: Int, dataType: Int) {
        LogManager.logger().debug(
            TAG,
            "appId=[$appId] flushChecked count=${count}, uploadType=${uploadType}, dataType=${dataType}, enableUploadProcess=${AppRuntime.isUploadProcess()}"
        )
        // In any other process the same four arguments are forwarded through flushCheckRemote, and
        // nothing is queued here.
        if (AppRuntime.isUploadProcess().not()) {
            flushCheckRemote(appId, count, uploadType, dataType)
            return
        }
        when (uploadType) {
            UploadMode.REALTIME.code -> {
                sendRealtimeMessage(dataType)
            }
            UploadMode.HASH.code -> {
                // Example: with hashUploadIntervalCount 100, a count of 100 or more sends now,
                // while a count of 40 waits hashUploadIntervalTime before the hash upload is
                // triggered.
                if (count >= remoteConfigManager.hashUploadIntervalCount) {
                    LogManager.logger().debug(TAG, "appId=[$appId] dataType[$dataType] 散列满条数触发上报")
                    sendHashMessage(dataType)
                } else {
                    LogManager.logger().debug(
                        TAG,
                        "appId=[$appId] dataType[$dataType] 散列延时触发上报----当前线程：${Thread.currentThread()}"
                    )
                    sendDelayedHashMessage(remoteConfigManager.hashUploadIntervalTime, dataType)
                }
            }
            else -> {
                if (count >= remoteConfigManager.uploadIntervalCount) {
                    LogManager.logger().debug(TAG, "appId=[$appId] dataType[$dataType] 定时满条数触发上报")
                    sendTimingMessage(dataType)
                } else {
                    LogManager.logger().debug(
                        TAG,
                        "appId=[$appId] dataType[$dataType] 定时延时触发上报----当前线程：${Thread.currentThread()}"
                    )
                    sendDelayedTimingMessage(remoteConfigManager.uploadIntervalTime, dataType)
                }
            }
        }

    }

    override fun flush(uploadType: Int, dataType: Int) {
        val isMainProcess = ProcessUtil.isMainProcess()
        LogManager.logger().debug(
            TAG,
            "appId=[$appId] dataType=[$dataType] flush isMainProcess=$isMainProcess, enableUploadProcess =${AppRuntime.isUploadProcess()}, uploadType=${uploadType}"
        )
        // canUpload is checked first, so when there is no network or the runtime is not ready, the
        // request is dropped rather than forwarded to the upload process.
        if (canUpload().not()) {
            return
        }
        if (isUploadAllowed().not()) {
            return
        }
        // Realtime events of this data type are uploaded on every flush, before the mode-specific
        // queue, which is why the REALTIME branch has nothing left to do.
        uploadRealtime(dataType)
        when (uploadType) {
            UploadMode.REALTIME.code -> {
                // nothing
            }
            UploadMode.HASH.code -> {
                uploadHash(dataType)
                if (NetworkUtil.isWifiNetwork(AppRuntime.context)) {
                    uploadHashWifi(dataType)
                }
            }

            UploadMode.TIMING.code -> {
                uploadTiming(dataType)
                if (NetworkUtil.isWifiNetwork(AppRuntime.context)) {
                    uploadTimingWifi(dataType)
                }
            }

            else -> LogManager.logger().error(TAG, "uploadType=[$uploadType] is error")
        }
    }

    /**
     * Only posts code 10 to the worker; unlike flushAll, it does no readiness, network or process
     * check itself.
     */
    override fun requestFlushAll() {
        sendFlushMessage()
    }

    override fun flushAll() {
        LogManager.logger().debug(
            TAG,
            "appId=[$appId] flushAll isMainProcess=${ProcessUtil.isMainProcess()}, enableUploadProcess =${AppRuntime.isUploadProcess()}"
        )
        if (canUpload().not()) {
            return
        }
        if (isUploadAllowed().not()) {
            return
        }
        // BIZ data is uploaded in full before TECH data.
        uploadAll(TrackType.BIZ.code)
        uploadAll(TrackType.TECH.code)
    }


    /**
     * Calls the provider method flushCheck with the keys appId, num, uploadType and dataType,
     * which mirror flushChecked's parameters; the appId parameter shadows the field.
     */
    fun flushCheckRemote(
        appId: Long,
        count: Int,
        uploadType: Int,
        dataType: Int
    ) {

        LogManager.logger().debug(
            TAG,
            "appId=[$appId] flushCheckRemote count=${count}, uploadType=${uploadType}, dataType=${dataType} enableUploadProcess=${AppRuntime.isUploadProcess()}"
        )
        // Any exception from the provider call is caught and only logged at debug level, so the
        // caller cannot tell that the forward failed.
        runCatching {
            context.contentResolver.call(TrackEventProvider.accessor.uri, "flushCheck", null, Bundle().apply {
                putLong("appId", appId)
                putInt("num", count)
                putInt("uploadType", uploadType)
                putInt("dataType", dataType)
            })
        }.onFailure {
            LogManager.logger().debug(TAG, "appId=[$appId] dataType=[$dataType] flushCheckRemote: error=${it}")
        }


    }

    /**
     * Forwards a flush that names only the appId; the mode and data type of the original flush are
     * not sent.
     */
    fun flushRemote(appId: Long) {
        LogManager.logger().debug(TAG, "appId=[$appId] flushRemote")
        runCatching {
            context.contentResolver.call(TrackEventProvider.accessor.uri, "flush", null, Bundle().apply {
                putLong("appId", appId)
            })
        }.onFailure {
            LogManager.logger().debug(TAG, "appId=[$appId] flushRemote: error=${it}")
        }
    }


    companion object {
        private const val TAG = "TrackUploadManager"
    }
}
