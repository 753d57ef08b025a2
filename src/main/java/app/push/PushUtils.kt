/*
 * Wraps PushAgent.instance for init, listener management and registration, and adds an app-side
 * timeout for listeners that extend TimeoutPushListener. registerWithTimeout starts a coroutine on
 * AppScope that reports failure code -9999 after the listener's timeoutMillis. The listener's own
 * success or failure callback cancels it, and so does unregisterWithCancel. The Job is stored on
 * the listener, so each listener has at most one pending timer.
 */
package app.push

import android.content.Context
import com.oplus.sos.utils.LogUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import push.PushAgent
import push.PushListener
import coroutine.AppScope
import sos.prefs.BrivitorPrefs

object PushUtils {

    @JvmStatic
    fun initPush(appContext: Context) {
        // The test-environment flag chooses which appId and appSecret pair init receives.
        val isTestEnv = BrivitorPrefs.isTestEnvironment()
        LogUtil.logDebugTagged("PushUtils", "initPush isTestEnv = $isTestEnv, isDebug = false")
        PushAgent.instance.init(
            appContext,
            PushAppKeys.appId(isTestEnv),
            PushAppKeys.appSecret(isTestEnv),
            1
        )
    }

    @JvmStatic
    fun isRegistered(): Boolean = PushAgent.instance.isRegistered()

    @JvmStatic
    fun unregisterWithCancel(pushListener: PushListener) {
        // Cancelling the job stops a pending timeout from calling onRegisterFailed after
        // unregistering.
        unregisterListener(pushListener)
        if (pushListener is TimeoutPushListener) {
            pushListener.job?.cancel()
            pushListener.job = null
        }
        PushAgent.instance.unregister(false)
    }

    @JvmStatic
    fun registerWithTimeout(pushListener: PushListener) {
        // The listener is added before register so that callbacks from this registration reach it;
        // the custom timer starts only when not already registered.
        registerListener(pushListener)
        PushAgent.instance.setRegisterTimeout(5000)
        if (!PushAgent.instance.isRegistered() && pushListener is TimeoutPushListener) {
            startTimeout(pushListener)
        }
        PushAgent.instance.register()
    }

    @JvmStatic
    fun registerListener(pushListener: PushListener) {
        PushAgent.instance.addListener(pushListener)
    }

    @JvmStatic
    private fun unregisterListener(pushListener: PushListener) {
        PushAgent.instance.removeListener(pushListener)
    }

    private fun startTimeout(listener: TimeoutPushListener) {
        // An active job means a timer is already pending, so repeated calls don't stack timers.
        if (listener.job?.isActive == true) return

        listener.job = AppScope.launch {
            delay(listener.timeoutMillis)
            reportTimeout(listener)
        }
    }

    private fun reportTimeout(listener: TimeoutPushListener) {
        LogUtil.logWarnTagged("PushUtils", "custom failed time out: ${listener.timeoutMillis}")
        listener.onRegisterFailed(-9999, "custom time out")   // 主动回调注册失败
    }

    abstract class TimeoutPushListener : PushListener {

        internal var job: Job? = null

        abstract val timeoutMillis: Long

        private fun cancelTimeOut() {
            job?.cancel()
            job = null
        }

        /**
         * Subclasses overriding these callbacks must call super, or the pending timer is not
         * cancelled.
         */
        override fun onRegisterFailed(code: Int, message: String?) {
            cancelTimeOut()
        }

        override fun onRegisterSuccess(registrationId: String?) {
            cancelTimeOut()
        }
    }

}
