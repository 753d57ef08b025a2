/*
 * Runs upload flushes on one dedicated background looper thread. Callers pass Messages whose what
 * selects the flush kind, whose obj holds the appId as a Long and whose arg1 holds the dataType.
 * sendNow and sendDelayed accept only their own set of what values. They drop a message while
 * another with the same what is still queued, and otherwise enqueue it at once or after a delay.
 * WorkerHandler then looks up the appId's uploader through IdentityStore and calls flush with the
 * HASH or TIMING mode code, or calls flushAll. Both send methods share one lock, so the pending
 * check and the enqueue act as one step.
 */
package track.upload

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import app.device.util.LogManager
import track.IdentityStore
import track2.UploadMode

/**
 * 上报消息管理类
 * 用于接收上报FlUSH消息，并且触发上传
 * */
internal class TrackUploadWorker {

    //同步消息锁
    private val lock: Any = Any()
    //消息处理
    private val handler: Handler?

    init {
        // The second argument is the thread priority handed to HandlerThread, and nothing in this
        // class stops the thread once it is started.
        val workerThread = HandlerThread(
            "com.oplus.nearx.track.internal.upload.TrackUploadManager.Worker",
            5
        )
        // start must come before reading looper, because getLooper waits until the started thread
        // has created its Looper.
        workerThread.start()
        // Every message is handled one at a time on this single thread, so flushes sent through
        // this worker never run concurrently with each other.
        handler = WorkerHandler(workerThread.looper)
    }

    /**
     * 立即发送指定appId的FLUSH消息给WorkHandler
     * 已有相同what的消息时忽略，否则将消息按照type分发到对应的处理msg
     * @param msg 要处理的消息
     * */
    fun sendNow(msg: Message) {
        // Holding the lock makes the pending-message check and the enqueue one step across
        // callers, so two threads sending the same what at once cannot both get through.
        synchronized(lock) {
            // Only the five immediate types are dispatched here. A delayed type such as
            // MSG_DELAY_HASH_BIZ matches no branch and is dropped without a log.
            when {
                // Deduplication keys only on what. A queued message of the same type suppresses
                // this one whatever its appId or arg1, and nothing is logged.
                handler?.hasMessages(msg.what) == true -> {
                    // 已有相同what的消息待处理，不再重复发送
                }
                handler == null -> {
                    LogManager.getLogger().warn("Worker", "Dead worker dropping a message: ${msg.what}")
                }
                else -> //正常分发，立即执行
                    when (msg.what) {
                        // 记录哈希指标上传
                        MSG_HASH_BIZ -> {
                            // obj must be a Long appId, because the cast in this log line throws
                            // ClassCastException on the caller's thread before anything is sent.
                            LogManager.getLogger().debug(
                                "Worker",
                                "appId=[" + msg.obj as Long + "] dataType=[${msg.arg1}] 立即发送FLUSH_HASH_BIZ消息" + "---当前线程[${Thread.currentThread()}]"
                            )
                            // After sendMessage the Message belongs to the handler's queue and
                            // must not be reused by the caller.
                            handler.sendMessage(msg)
                        }
                        // 技术指标hash上传
                        MSG_HASH_TECH -> {
                            LogManager.getLogger().debug(
                                "Worker",
                                "appId=[" + msg.obj as Long + "] dataType=[${msg.arg1}] 立即发送FLUSH_HASH_TECH消息" + "---当前线程[${Thread.currentThread()}]"
                            )
                            handler.sendMessage(msg)
                        }
                        // 业务指标即时上传
                        MSG_REALTIME_BIZ -> {
                            LogManager.getLogger().debug(
                                "Worker",
                                "appId=[" + msg.obj as Long + "] dataType=[${msg.arg1}] 立即发送FLUSH_TIMING_BIZ消息" + "---当前线程[${Thread.currentThread()}]"
                            )
                            handler.sendMessage(msg)
                        }
                        // 技术指标即时上传
                        MSG_REALTIME_TECH -> {
                            LogManager.getLogger().debug(
                                "Worker",
                                "appId=[" + msg.obj as Long + "] dataType=[${msg.arg1}] 立即发送FLUSH_TIMING_TECH消息" + "---当前线程[${Thread.currentThread()}]"
                            )
                            handler.sendMessage(msg)
                        }
                        // 上传全部
                        MSG_ALL -> {
                            LogManager.getLogger().debug(
                                "Worker",
                                "appId=[" + msg.obj as Long + "] 立即发送FLUSH_All消息" + "---当前线程[${Thread.currentThread()}]"
                            )
                            // MSG_ALL carries no dataType, so arg1 is not read, and the handler
                            // calls flushAll for the appId.
                            handler.sendMessage(msg)
                        }
                    }
            }
        }
    }

    /**
     * 延迟发送指定appId的FLUSH消息给WorkHandler
     * 已有相同what的消息时忽略，否则将消息按照type分发到对应的处理msg
     * @param msg 要处理的消息
     * @param delay 延时发送的时间
     * */
    fun sendDelayed(msg: Message, delay: Long) {
        synchronized(lock) {
            // Unlike sendNow, a duplicate here is logged as a warning, and the cast in that log
            // line already requires obj to be a Long.
            if (handler?.hasMessages(msg.what) == true) {
                LogManager.getLogger().warn("Worker", "appId=[" + msg.obj as Long + "] mHandler has Messages what: ${msg.what}")
            } else if (handler == null) {
                LogManager.getLogger().warn("Worker", "Dead worker dropping a message: ${msg.what}")
            } else {
                // Only the four delayed types are accepted. Immediate types and MSG_ALL fall to
                // the else branch, where they are logged and dropped.
                when (msg.what) {
                    // 业务指标hash延时上传
                    MSG_DELAY_HASH_BIZ -> {
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId=[" + msg.obj as Long + "] dataType=[${msg.arg1}] 延时${delay}毫秒发送FLUSH_DELAY_HASH_BIZ消息" + "---当前线程[${Thread.currentThread()}]"
                        )
                        // delay is in milliseconds from now on the uptime clock. For example,
                        // delay 3000 runs the message about three seconds later, and until then
                        // any further message with what 1 is dropped. A pending type 1 does not
                        // block type 3, since the two codes differ.
                        handler.sendMessageDelayed(
                            msg,
                            delay
                        )
                    }
                    MSG_DELAY_HASH_TECH -> {
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId=[" + msg.obj as Long + "] dataType=[${msg.arg1}] 延时${delay}毫秒发送FLUSH_DELAY_HASH_TECH消息" + "---当前线程[${Thread.currentThread()}]"
                        )
                        handler.sendMessageDelayed(
                            msg,
                            delay
                        )
                    }
                    MSG_DELAY_REALTIME_BIZ -> {
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId=[" + msg.obj as Long + "] dataType=[${msg.arg1}] 延时${delay}毫秒发送FLUSH_DELAY_TIMING_BIZ消息" + "---当前线程[${Thread.currentThread()}]"
                        )
                        handler.sendMessageDelayed(
                            msg,
                            delay
                        )
                    }
                    MSG_DELAY_REALTIME_TECH -> {
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId=[" + msg.obj as Long + "] dataType=[${msg.arg1}] 延时${delay}毫秒发送FLUSH_DELAY_TIMING_TECH消息" + "---当前线程[${Thread.currentThread()}]"
                        )
                        handler.sendMessageDelayed(
                            msg,
                            delay
                        )
                    }
                    else -> {
                        LogManager.getLogger().warn(
                            "Worker",
                            "Unexpected message received by TrackData worker: $msg"
                        )
                    }
                }
            }
        }
    }

    /**
     * Messages are dispatched on the worker thread in the order the queue releases them.
     */
    private class WorkerHandler internal constructor(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            try {
                // Types 1 to 4 flush with the HASH code, 5 to 8 with the TIMING code, and 10 calls
                // flushAll. The BIZ and TECH variants make identical calls, so only arg1 tells
                // their data apart.
                when (msg.what) {
                    // 真正执行任务
                    // 记录哈希指标上传
                    MSG_DELAY_HASH_BIZ -> {
                        // A non-Long obj makes this cast throw ClassCastException, which the catch
                        // below turns into a warning.
                        val appId: Long = msg.obj as Long
                        val dataType = msg.arg1
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] dataType[$dataType] 执行FLUSH_DELAY_HASH_BIZ上报"
                        )
                        // IdentityStore indexed by appId supplies that app's uploader. For
                        // example, obj 100L with arg1 2 leads to flush(UploadMode.HASH.code, 2) on
                        // app 100's uploader.
                        IdentityStore[appId].uploader().flush(UploadMode.HASH.code, dataType)
                    }
                    // 技术指标hash上传
                    MSG_DELAY_HASH_TECH -> {
                        val appId: Long = msg.obj as Long
                        val dataType = msg.arg1
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] dataType[$dataType] 执行FLUSH_DELAY_HASH_TECH上报"
                        )
                        IdentityStore[appId].uploader().flush(UploadMode.HASH.code, dataType)
                    }
                    MSG_HASH_BIZ -> {
                        val appId: Long = msg.obj as Long
                        val dataType = msg.arg1
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] dataType[$dataType] 执行FLUSH_HASH_BIZ上报"
                        )
                        IdentityStore[appId].uploader().flush(UploadMode.HASH.code, dataType)
                    }
                    // 技术指标hash上传
                    MSG_HASH_TECH -> {
                        val appId: Long = msg.obj as Long
                        val dataType = msg.arg1
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] dataType[$dataType] 执行FLUSH_HASH_TECH上报"
                        )
                        IdentityStore[appId].uploader().flush(UploadMode.HASH.code, dataType)
                    }
                    // 业务指标即时上传
                    MSG_DELAY_REALTIME_BIZ -> {
                        val appId: Long = msg.obj as Long
                        val dataType = msg.arg1
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] dataType[$dataType] 执行FLUSH_DELAY_TIMING_BIZ上报"
                        )
                        // This follows the same path as the hash cases but passes the TIMING mode
                        // code.
                        IdentityStore[appId].uploader().flush(UploadMode.TIMING.code, dataType)
                    }
                    // 技术指标即时上传
                    MSG_DELAY_REALTIME_TECH -> {
                        val appId: Long = msg.obj as Long
                        val dataType = msg.arg1
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] dataType[$dataType] 执行FLUSH_DELAY_TIMING_TECH上报"
                        )
                        IdentityStore[appId].uploader().flush(UploadMode.TIMING.code, dataType)
                    }
                    MSG_REALTIME_BIZ -> {
                        val appId: Long = msg.obj as Long
                        val dataType = msg.arg1
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] dataType[$dataType] 执行FLUSH_TIMING_BIZ上报"
                        )
                        IdentityStore[appId].uploader().flush(UploadMode.TIMING.code, dataType)
                    }
                    // 技术指标即时上传
                    MSG_REALTIME_TECH -> {
                        val appId: Long = msg.obj as Long
                        val dataType = msg.arg1
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] dataType[$dataType] 执行FLUSH_TIMING_TECH上报"
                        )
                        IdentityStore[appId].uploader().flush(UploadMode.TIMING.code, dataType)
                    }
                    MSG_ALL -> {
                        val appId: Long = msg.obj as Long
                        LogManager.getLogger().debug(
                            "Worker",
                            "appId[$appId] " + "执行FLUSH_All上报"
                        )
                        IdentityStore[appId].uploader().flushAll()
                    }
                    else -> {
                        // Unknown what values are logged and ignored rather than thrown.
                        LogManager.getLogger().warn(
                            "Worker",
                            "Unexpected message received by TrackData worker: $msg"
                        )
                    }
                }
            } catch (e: RuntimeException) {
                // Catching RuntimeException keeps the looper alive, because an exception escaping
                // handleMessage would end Looper.loop and the thread, and no later message would
                // run. Throwables that are not RuntimeException, such as Errors, still escape.
                LogManager.getLogger().warn("Worker", "Worker threw an unhandled exception", e)
            }
        }
    }

    /**
     * These are the what codes. hasMessages deduplicates per value, so each value must stay
     * distinct, and sendNow, sendDelayed and WorkerHandler must all agree on them.
     */
    companion object {
        // 消息类型
        const val MSG_DELAY_HASH_BIZ = 1
        const val MSG_DELAY_HASH_TECH = 2
        const val MSG_HASH_BIZ = 3
        const val MSG_HASH_TECH = 4
        const val MSG_DELAY_REALTIME_BIZ = 5
        const val MSG_DELAY_REALTIME_TECH = 6
        const val MSG_REALTIME_BIZ = 7
        const val MSG_REALTIME_TECH = 8
        const val MSG_ALL = 10
    }

}
