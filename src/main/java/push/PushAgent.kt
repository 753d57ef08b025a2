/*
 * Manages push registration through PushApi for one shared instance, and tracks whether a
 * registration is pending, done or failed. init stores the credentials and should come before
 * register, because register passes the stored context, key and secret on to PushApi. register
 * starts PushApi once and sends a request unless registration is done or still pending within its
 * timeout. The callback it creates routes the result to onRegisterResult, which either retries or
 * notifies listeners. addListener, removeListener, register, onRegisterResult and unregister are
 * synchronized on the instance.
 */
package push

import android.content.Context
import pushcallback.PushActionCallback
import pushclient.PushApi
import kotlin.math.abs

class PushAgent {
    private var context: Context? = null
    private var appKey: String? = null
    private var appSecret: String? = null
    private val listeners: HashSet<PushListener> = HashSet()
    private var callback: PushActionCallback? = null
    /**
     * -1 means unlimited retries; otherwise this is the number of retries allowed after a failure.
     * For example, 1 allows one retry, so a second failure is reported to listeners.
     */
    private var maxReTryRegisterTimes = 0
    /**
     * Reset to 0 on each new register request, and incremented in onRegisterResult only when the
     * maximum is not -1.
     */
    private var reTryRegisterTimes = 0
    private var initialized = false
    private var registering = false
    private var registered = false
    /**
     * Kept after success so that listeners added later get onRegisterSuccess at once; cleared by
     * unregister.
     */
    private var registrationId: String? = null
    private var lastRegisterTime = 0L
    /**
     * The default -1 disables the timeout: a pending registration then blocks every new register
     * call until a result arrives.
     */
    private var registerTimeout = -1L

    companion object {
        private var debug = false

        @JvmField
        val instance = PushAgent()

        fun setDebug(debug: Boolean) {
            PushAgent.debug = debug
        }
    }

    @Synchronized
    private fun getListeners(): List<PushListener> {
        // Callers iterate over a snapshot, which addListener or removeListener calls made during
        // notification do not change.
        return ArrayList(listeners)
    }

    private fun notifyRegisterFailed(code: Int, message: String?) {
        getListeners().forEach { it.onRegisterFailed(code, message) }
    }

    private fun notifyRegisterSuccess(registrationId: String?) {
        getListeners().forEach { it.onRegisterSuccess(registrationId) }
    }

    @Synchronized
    fun addListener(listener: PushListener) {
        listeners.add(listener)
        // A listener added after success is told right away, while the lock is still held.
        registrationId?.let {
            listener.onRegisterSuccess(it)
        }
    }

    fun init(context: Context, appKey: String, appSecret: String, maxReTryRegisterTimes: Int = 1) {
        this.context = context
        this.appKey = appKey
        this.appSecret = appSecret
        this.maxReTryRegisterTimes = maxReTryRegisterTimes
    }

    fun isRegistered(): Boolean {
        return registered
    }

    @Synchronized
    fun onRegisterResult(code: Int, message: String?) {
        // A result that arrives with no callback set, such as after unregister, is dropped.
        if (callback == null) {
            PushLogger.debug("PushAgent", "onRegisterResult but callBack is null.message: $message")
            return
        }
        if (code == 0) {
            registering = false
            registered = true
            registrationId = message
            notifyRegisterSuccess(message)
            PushLogger.debug("PushAgent", "onRegister OK.message: $message")
        } else {
            // Retries go through PushApi.retry without resetting the counter; once the limit is
            // reached, registering is cleared so that a later register call can start over.
            if (maxReTryRegisterTimes == -1 || reTryRegisterTimes++ < maxReTryRegisterTimes) {
                PushApi.retry()
            } else {
                registering = false
                notifyRegisterFailed(code, message)
            }
            PushLogger.debug(
                "PushAgent",
                "onRegister Failed: $code;reTryRegisterTimes: $reTryRegisterTimes;maxReTryRegisterTimes: $maxReTryRegisterTimes"
            )
        }
    }

    fun dispatchMessage(sptDataMessage: SptDataMessage) {
        // Messages with null content are offered to no listener; otherwise listeners are asked in
        // HashSet order, not in the order they were added.
        sptDataMessage.content ?: return
        //循环处理，直到消息被消费
        for (listener in getListeners()) {
            if (listener.parseMessage(sptDataMessage)) {
                break
            }
        }
    }

    @Synchronized
    fun register() {
        // PushApi.init runs once per instance, on the first register call, with the debug flag as
        // it is at that moment.
        if (initialized.not()) {
            PushApi.init(context, debug)
            initialized = true
        }
        val currentTime = System.currentTimeMillis()
        PushLogger.debug(
            "PushAgent",
            "register registered: $registered;registering: $registering;registerTimeout: $registerTimeout;lastRegisterTime: $lastRegisterTime"
        )
        // Example: while registering, with registerTimeout 30000 and the last request 40000 ms
        // ago, a new request may start; with the default -1 it may not. abs keeps the elapsed time
        // positive if the clock moved back.
        if (registered.not()
            && (registering.not() || (registerTimeout >= 0 && abs(currentTime - lastRegisterTime) > registerTimeout))
        ) {
            registering = true
            lastRegisterTime = currentTime
            // A new callback replaces any earlier one; onRegisterResult only checks that some
            // callback exists, not which one delivered the result.
            callback = object : PushActionCallback {
                override fun onError(errorCode: Int, message: String) {
                    PushLogger.debug("PushAgent", "onError: $errorCode, $message")
                }

                override fun onUnRegister(code: Int) {
                    PushLogger.debug("PushAgent", "onUnRegister: ${if (code == 0) "OK." else "Failed."}")
                }

                override fun onSetPushTime(code: Int, message: String) {
                    PushLogger.debug("PushAgent", "onSetPushTime: $code, $message")
                }

                override fun onGetNotificationStatus(code: Int, status: Int) {
                    PushLogger.debug("PushAgent", "onGetNotificationStatus: $code, $status")
                }

                override fun onGetPushStatus(code: Int, status: Int) {
                    PushLogger.debug("PushAgent", "onGetPushStatus: $code, $status")
                }

                override fun onRegisterResult(code: Int, message: String?) {
                    this@PushAgent.onRegisterResult(code, message)
                }
            }
            PushLogger.debug("PushAgent", "start register")
            reTryRegisterTimes = 0
            PushApi.register(context, appKey, appSecret, callback)
        }
        PushLogger.debug("PushAgent", "register done")
    }

    @Synchronized
    fun removeListener(listener: PushListener) {
        listeners.remove(listener)
    }

    fun setRegisterTimeout(registerTimeout: Long) {
        this.registerTimeout = registerTimeout
    }

    fun reportEvent(eventId: String, dataMessage: SptDataMessage) {
        // Passes the wrapped DataMessage, not the wrapper, to PushApi.
        PushApi.reportEvent(context, eventId, dataMessage.dataMessage)
    }

    @Synchronized
    fun unregister(clearListeners:Boolean) {
        if (clearListeners) {
            listeners.clear()
        }
        // While listeners remain, unregister does nothing; PushApi is unregistered only if a
        // callback exists, that is, once register has sent a request.
        if (listeners.isEmpty()) {
            callback?.let {
                PushApi.unregister(context, appKey, appSecret, null, it)
                registered = false
                registering = false
                registrationId = null
                callback = null
            }
        }
    }
}
