/*
 * Serves as the top-level sync agent, delegating the app.agent.SyncAgent contract to a
 * CompositeAgent of the plain and encrypted settings agents, which share one StatisticsAgent.
 * reset and cancel run the composite first and then notify the optional callback of start and end.
 * getSyncTimestamp returns a one-minute delay when the battery is below 5% or the device is hotter
 * than 40 °C. isCancelled reports whether the network is available. The companion stores each
 * SettingSource as an int in SosCloudSyncPrefs, and SettingsSyncManager reads and writes it
 * through there.
 */
package app.sync

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.CancellationSignal
import app.agent.SyncLogger
import app.settings.SettingSource
import com.oplus.sos.cloudsync.statistic.StatisticsAgent
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.NetUtil
import com.oplus.sos.utils.ReceiverCompat
import cloudsync.StatisticsUtils
import satellite.AppContextHolder
import sos.cloudsync.SosCloudSyncPrefs

/**
 * 云同步代理器，用于启停同步、比对云同步数据、更新本地数据、创建备份数据等
 */
class SyncAgent(
    private val context: Context,
    dataProviders: List<SyncDataProvider>,
    statisticsAgent: StatisticsAgent = StatisticsAgent(context),
    private val syncAgentCompose: CompositeAgent = CompositeAgent(
        listOf(
            SettingsSyncAgent(context, dataProviders, statisticsAgent),
            EncryptedSettingsSyncAgent(context, dataProviders, statisticsAgent),
        ),
        statisticsAgent
    ),
    private val callback: SyncAgentCallback? = null,
) : app.agent.SyncAgent by syncAgentCompose {

    /**
     * These keys equal the ones in SettingsSyncManager and EncryptedSettingsProvider, so
     * setSourceTypeAll updates both stores together.
     */
    companion object {
        // 数据同步类型字段名称
        private const val sourceTypeKey = "setting_sync_source_type"
        // 加密数据同步类型字段名称
        private const val sourceTypeKey2 = "setting_encrypt_sync_source_type"


        fun getSourceType(key: String): SettingSource {
            val type = SosCloudSyncPrefs.getInt(key, -1)
            // A missing preference reads as -1 and so maps to DEFAULT, as does any code outside 0
            // to 2.
            return when (type) {
                0 -> SettingSource.LOCAL
                1 -> SettingSource.SERVER
                2 -> SettingSource.SERVER_ERROR
                else -> SettingSource.DEFAULT
            }
        }

        fun setSourceTypeAll(type: Int) {
            // Writes the raw int as is; a value outside 0 to 2 later reads back as DEFAULT.
            putSourceType(sourceTypeKey, type)
            putSourceType(sourceTypeKey2, type)
        }

        private fun putSourceType(key: String, type: Int) {
            SosCloudSyncPrefs.putInt(key, type)
        }

        fun setSourceType(
            key: String,
            sourceType: SettingSource
        ) {
            putSourceType(
                key,
                when (sourceType) {
                    SettingSource.LOCAL -> 0
                    SettingSource.SERVER -> 1
                    SettingSource.SERVER_ERROR -> 2
                    else -> -1
                }
            )
        }
    }

    private fun requireTemper(context: Context): Float {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val intent: Intent? = ReceiverCompat.registerReceiverWithFlags(context, null, filter)
        // A missing intent or extra becomes Int.MAX_VALUE.
        val temperatureRaw: Int = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MAX_VALUE) ?: Int.MAX_VALUE
        if (temperatureRaw == Int.MAX_VALUE) {
            // An unknown temperature returns Float.MAX_VALUE, which exceeds the 40 °C limit, so
            // the sync is delayed.
            return Float.MAX_VALUE
        }
        // The extra is in tenths of a degree, so 385 becomes 38.5.
        val temperatureC = temperatureRaw / 10.0f
        SyncLogger.debug(
            "SOSSyncAgent",
            "Current device temperature: $temperatureC"
        )
        return temperatureC
    }

    override fun reset() {
        syncAgentCompose.reset()

        callback?.onSyncStart()
    }

    override fun getSyncTimestamp(): Long {
        // Battery is checked first; at 3% the call returns 60000 ms without reading the
        // temperature. If the battery service is absent, the battery check is skipped.
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        if (batteryManager != null) {
            val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            if (batteryLevel < 5) {
                StatisticsUtils.trackSyncStep(context, "battery is low")
                return 60 * 1000L
            }
        }

        if (requireTemper(context) > 40.0f) {
            StatisticsUtils.trackSyncStep(context, "temperature is big")
            return 60 * 1000L
        }

        // Zero means no delay.
        return 0L
    }

    /**
     * 判断是否有脏数据
     */
    override fun hasDirtyData(): Boolean {
        return syncAgentCompose.hasDirtyData()
    }

    override fun isCancelled(): Boolean {
        // The return value is the network-available flag itself.
        val flag = NetUtil(AppContextHolder.getApplicationContext()).isNetworkAvailable()

        LogUtil.logDebugTagged("SOSSyncAgent", "needRetryNetworkError isConnectNet:$flag")

        return flag
    }

    override fun cancel(cancel: CancellationSignal) {
        syncAgentCompose.cancel(cancel)

        callback?.onSyncEnd()
    }

    /**
     * Receives onSyncStart after each reset and onSyncEnd after each cancel.
     */
    interface SyncAgentCallback {

        fun onSyncStart()

        fun onSyncEnd()
    }
}
