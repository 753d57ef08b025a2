/*
 * Sets up crash collection by registering CrashListener, which turns each crash report into an
 * $app_crash event on the instance for that report's module ID. It installs DefaultThreadConfig on
 * the default IdentityStore when that store has no thread config. It also creates a TaskScheduler
 * for the SDK's own app ID with SdkThreadConfig, which only claims crashes whose stack text
 * contains a fixed package prefix.
 */
package app.track.lifecycle

import crash.ReportUtils
import model.ExtraInfo
import org.json.JSONObject
import app.track.AppRuntime
import track.CrashCallback
import track.IdentityStore
import track.TaskScheduler
import track.ThreadConfig
import app.device.util.DeviceInfo
import app.device.util.EventJsonBuilder
import app.device.util.getLogger
import app.device.util.getStackMsg

/**
 * 初始化 SDK 的生命周期，监听应用的 crash 事件，以及 SDK 自己的 crash 事件
 */
internal object TrackInitializer {
    fun init() {
        //将崩溃收集的回调设置进去
        CrashCallback.register(CrashListener())

        val identityStore = IdentityStore.defaultInstance()
        // With no default instance both calls are skipped, and a config that is already set is
        // kept.
        if (identityStore?.getThreadConfig() == null) {
            identityStore?.setThreadConfig(DefaultThreadConfig())
        }

        TaskScheduler.create(
            AppRuntime.getContext(),
            AppRuntime.SDK_APP_ID
        ).setThreadConfig(SdkThreadConfig())
    }

    class SdkThreadConfig : ThreadConfig {
        override fun shouldCatch(t: Thread, e: Throwable): Boolean {
            val message = e.getStackMsg()
            // Matching is on the whole stack message, so any frame from that package makes the
            // crash count.
            return message.contains("com.oplus.nearx.track")
        }

        override fun getExtraInfo(): ExtraInfo? {
            return null
        }

        override fun getVersion(): String {
            return "3.4.6"
        }
    }

    class DefaultThreadConfig : ThreadConfig {

        override fun getExtraInfo(): ExtraInfo? {
            return null
        }

        override fun shouldCatch(thread: Thread?, e: Throwable?): Boolean {
            // Claims every throwable on any thread.
            return true
        }

        override fun getVersion(): String {
            // Reports the host app's version code as a string.
            return DeviceInfo.getAppVersionCode().toString()
        }
    }

    /**
     * crash 事件监听器
     */
    class CrashListener : CrashCallback() {
        override fun onException(entity: ReportUtils): Boolean {
            // The instance is looked up by the crash's module ID rather than the default instance.
            val track = IdentityStore.getInstance(entity.moduleId)
            val obj = JSONObject()
            EventJsonBuilder.injectAnnotatedFields(entity, obj)
            track.trackEvent("\$preset_event", "\$app_crash", obj)
            getLogger().debug(
                "TrackCrash",
                "recordException----->" + entity.exception
            )
            // Returns true after every crash has been tracked.
            return true
        }
    }
}
