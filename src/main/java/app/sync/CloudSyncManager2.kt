/*
 * Defines the cloud sync manager contract and hands out one shared instance, resolved lazily
 * through ServiceLoaderUtil on first access. If no implementation is registered,
 * NoopCloudSyncManager is used instead, so callers always get a non-null object. It reports sync
 * as unavailable, disabled and logged out, and ignores every action. EmptyDataProvider backs its
 * getVersionProvider with a DeviceInfo that is blank and disabled.
 */
package app.sync

import android.app.Application
import android.content.Context
import com.oplus.sos.utils.ServiceLoaderUtil
import device.DeviceInfo
import res.PrefStringRes

interface CloudSyncManager2 {
    companion object {
        @JvmStatic
        val instance: CloudSyncManager2 by lazy {
            // The lookup runs once; later reads of instance return the same object.
            ServiceLoaderUtil.loadFirstService(CloudSyncManager2::class.java) ?: NoopCloudSyncManager()
        }
    }

    fun isSyncing(): Boolean

    fun getAccountId(): String?

    fun onLogin(isLogin: Boolean, accountId: String)

    fun reflection()

    fun init(application: Application)

    fun run(context: Context)

    fun getBackupType(): Int

    fun getVersionProvider(): DeviceInfo

    fun isEnabled(): Boolean

    /** Whether cloud sync can be used on this phone (an account service is there). */
    fun isAvailable(): Boolean

    /** Whether the user's auto-sync switch is on. */
    fun isAutoSyncEnabled(): Boolean

    fun isLoggedIn(): Boolean

    fun isSwitchOn(): Boolean

    fun setSwitchOn(on: Boolean, accountId: String)

    /**
     * 空数据提供器
     */
    class EmptyDataProvider : DeviceInfo {

        // Uses PrefStringRes.NONE, the same value NoopCloudSyncManager returns from getBackupType.
        override val type: Int
            get() = PrefStringRes.NONE

        override val name2: String
            get() = ""

        override val version: String
            get() = ""

        override val isEnabled: Boolean
            get() = false

        override val level: Int
            get() = 0
    }

    /**
     * Every query here answers false, null, NONE or an EmptyDataProvider, and every command
     * returns Unit without side effects.
     */
    class NoopCloudSyncManager : CloudSyncManager2 {
        override fun isSyncing(): Boolean = false

        override fun getAccountId(): String? = null

        override fun onLogin(isLogin: Boolean, accountId: String) = Unit

        override fun reflection() = Unit

        override fun init(application: Application) = Unit

        override fun run(context: Context) = Unit

        override fun getBackupType(): Int = PrefStringRes.NONE

        override fun getVersionProvider(): DeviceInfo = EmptyDataProvider()

        override fun isEnabled(): Boolean = false

        override fun isAvailable(): Boolean = false

        override fun isAutoSyncEnabled(): Boolean = false

        override fun isLoggedIn(): Boolean = false

        override fun isSwitchOn(): Boolean = false

        override fun setSwitchOn(on: Boolean, accountId: String) = Unit
    }
}
