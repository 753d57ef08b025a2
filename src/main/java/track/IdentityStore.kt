package track

import android.app.Application
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import app.device.util.LogManager
import app.device.util.TrackTypeConfig
import app.filter2.TrackEventRecorder
import app.track.AppConfigCache
import app.track.AppRuntime
import app.track.lifecycle.TrackInitializer
import app.track.upload.TrackUploadManager
import app.track.upload.UploadFlusher
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.utils.NetworkUtil
import dao.BalanceEventDao
import dao.TrackEventDao
import factory.StorageFactory
import org.json.JSONObject
import storage.TrackDatabase
import track.balance.BalanceEventHandler
import track2.AppLifeManager
import track2.BackgroundListener

/**
 * The in-tree track SDK, one instance per app id: [trackEvent] hands an event to the recorder,
 * which filters it by the cloud rules and stores it encrypted in this app id's database; the
 * stored count goes to the uploader, which uploads in batches to the statistics server. Each
 * instance also holds the app id's cloud config, its balance reporting and the keys the app set
 * ([StatisticsConfig]). The companion holds the process-wide setup ([init]).
 */
class IdentityStore(val appId: Long) {

    @Volatile
    private var statisticsConfig: StatisticsConfig? = null
    private var threadConfig: ThreadConfig? = null

    private val database by lazy { TrackDatabase.forApp(AppRuntime.getContext(), appId) }
    private val trackEventDao by lazy { TrackEventDao(database) }
    private val remoteConfigManager by lazy {
        RemoteConfigManager(appId).apply { init(AppRuntime.isDebug()) }
    }
    private val recorder by lazy { TrackEventRecorder(appId, trackEventDao, remoteConfigManager) }
    private val uploadManager by lazy { TrackUploadManager(appId, trackEventDao, remoteConfigManager) }
    private val balanceHandler by lazy { BalanceEventHandler(appId, BalanceEventDao(database), remoteConfigManager) }

    val appKey: String get() = statisticsConfig?.appKey.orEmpty()

    val appSecret: String get() = statisticsConfig?.appSecret.orEmpty()

    @Volatile
    private var customClientId = ""

    @Volatile
    private var userId = ""

    fun getCustomClientId(): String = customClientId

    fun setCustomClientId(id: String) {
        customClientId = id
    }

    fun getUserId(): String = userId

    fun setUserId(id: String) {
        userId = id
    }

    fun setStatisticsConfig(config: StatisticsConfig) {
        statisticsConfig = config
        synchronized(IdentityStore) {
            if (defaultAppId == null) {
                defaultAppId = appId
                // The app's own crashes go to its first app id: catch them now that it is known.
                if (initialized) TrackInitializer.init()
            }
        }
        remoteConfigManager.checkUpdate()
    }

    /**
     * Records one event: nothing is recorded before [init] or while reporting is off. Once stored,
     * the count of waiting events decides when the uploader sends them.
     */
    fun trackEvent(eventGroup: String, eventId: String, properties: JSONObject?) {
        if (!AppRuntime.isReady() || !AppRuntime.isCtaOpen()) {
            LogManager.getLogger().debug(TAG, "appId=[$appId] reporting is off, event [$eventGroup/$eventId] dropped")
            return
        }
        recorder.recordEvent(eventGroup, eventId, properties ?: JSONObject()) { bean, count, inserted, _ ->
            if (inserted) uploadManager.flushChecked(count, bean.upload_type, bean.data_type)
        }
    }

    fun getRemoteConfig(): RemoteConfigManager = remoteConfigManager

    fun uploader(): UploadFlusher = uploadManager

    fun balanceEventHandler(): BalanceEventHandler = balanceHandler

    /** Stored events are encrypted with the app secret. */
    fun encryptKey(): String = appSecret

    /** The app's stored channel and custom head (AppConfig); a default one until the app sets them. */
    fun requestAppConfig(callback: (AppConfig) -> Unit) {
        callback(StorageFactory.commonStorage().getAppConfig(appId) ?: AppConfig(appId = appId))
    }

    fun getThreadConfig(): ThreadConfig? = threadConfig

    fun setThreadConfig(config: ThreadConfig) {
        threadConfig = config
        TaskScheduler.create(AppRuntime.getContext(), appId).setThreadConfig(config)
    }

    /** The process-wide setup: region, report switch and debug mode. */
    class TrackConfig private constructor(
        val regionMark: String,
        val enableReport: Boolean,
        val debugMode: Boolean
    ) {
        class TrackConfigBuilder(private val regionMark: String) {
            private var enableReport = false
            private var debugMode = false

            fun setEnableReport(enable: Boolean) = apply { enableReport = enable }

            fun setDebugMode(debug: Boolean) = apply { debugMode = debug }

            fun build() = TrackConfig(regionMark, enableReport, debugMode)
        }
    }

    /** The app's key and secret for the statistics server. */
    class StatisticsConfig private constructor(val appKey: String, val appSecret: String) {
        class StatisticsConfigBuilder(private val appKey: String, private val appSecret: String) {
            fun build() = StatisticsConfig(appKey, appSecret)
        }
    }

    companion object {
        private const val TAG = "IdentityStore"

        private var defaultAppId: Long? = null

        @Volatile
        private var initialized = false

        /**
         * Sets the SDK up once per process: the runtime, the preset events ($app_start, $app_exit,
         * $app_crash) and the uploads when the app goes to the background or the network comes
         * back.
         */
        @JvmStatic
        @Synchronized
        fun init(application: Application, trackConfig: TrackConfig) {
            AppRuntime.init(application, trackConfig)
            if (initialized) return
            initialized = true
            AppLifeManager.instance.register(application)
            AppLifeManager.instance.addListener(object : BackgroundListener {
                override fun onBackground() = flushAllApps { it.isEnableFlush }
            })
            TrackTypeConfig.initTrackType()
            TrackInitializer.init()
            val networkListener = object : NetworkUtil.NetworkConnectListener {
                override fun onNetworkStatusChanged() = flushAllApps { !it.isDisableNetConnectedFlush }
            }
            NetworkUtil.registerNetworkCallback(application, networkListener)
            ContextCompat.registerReceiver(
                application,
                NetworkUtil.NetworkStateReceiver().apply { connectListener = networkListener },
                IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        /** Uploads the stored events of every app id whose cloud config allows this flush. */
        private fun flushAllApps(allowed: (RemoteConfigManager) -> Boolean) {
            AppConfigCache.getAppIds().map { getInstance(it) }
                .filter { allowed(it.remoteConfigManager) }
                .forEach { it.uploader().requestFlushAll() }
        }

        @JvmStatic
        fun getInstance(appId: Long): IdentityStore = AppConfigCache.getEntry(appId)

        operator fun get(appId: Long): IdentityStore = getInstance(appId)

        /** The first app id given a statistics config: the app's own events and crashes go there. */
        fun defaultInstance(): IdentityStore? = defaultAppId?.let { getInstance(it) }

        @JvmStatic
        fun setLogEnabled(enabled: Boolean) {
            LogManager.logger.enabled = enabled
        }

        /** Levels 1 to 5 are verbose to error. */
        @JvmStatic
        fun setLogLevel(level: Int, enabled: Boolean) {
            LogManager.logger.level = (level + 1).coerceIn(Log.VERBOSE, Log.ERROR)
            LogManager.logger.enabled = enabled
        }
    }
}
