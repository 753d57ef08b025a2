/*
 * Connects to one satellite channel and turns its callbacks into a shared flow of SatelliteApiInfo
 * snapshots, which the three feature flows map into booleans. The channel is picked by provider
 * type from the service-loaded implementations. It connects when the first collector arrives and
 * disconnects when the last one leaves, because the flow is shared WhileSubscribed with a replay
 * of one. The callbacks also keep the latest ReadyInfo and the call state per subscription. These
 * feed the location callbacks and call-state listeners registered from outside, and location
 * callbacks added before readiness wait in a set until notifyReady arrives.
 */
package satellite2

import android.content.Context
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ServiceLoaderUtil
import com.oplus.sos.utils.SimInfoManager
import com.oplus.sos.workmode.LocationCallback
import coroutine.AppScope
import app.satellite.SatelliteFeatures
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import satellite.AppContextHolder
import satellite.SatelliteFeatureSupport

/**
 * 卫星管理类
 */
object SatelliteManager : SatelliteFeatures {

    /**
     * Fields stay null until the channel reports them, and callSupported and guideEnabled drop
     * snapshots whose field is still null.
     */
    data class SatelliteApiInfo(
        var api: SatelliteDevice? = null,
        var isSupportOnDevice: Boolean? = null,
        var isEnable: Boolean? = null,
        var isReady: Boolean? = null,
        var isInService: Boolean? = null,
    )

    /**
     * Cleared each time the shared flow starts a new connection, and written under the callbacks
     * lock so that addLocationCallback either queues a callback or sees the value, never neither.
     */
    @Volatile
    private var readyInfo: ReadyInfo? = null

    /**
     * Fixed once at object init: "fake" when isEnabled is true inside SatelliteFeatures.run,
     * otherwise "TianTong"; this is the key looked up in apiMap.
     */
    private val provider: String = SatelliteFeatures.run {
        if (isEnabled) "fake" else "TianTong"
    }

    /**
     * With duplicate types, associateBy keeps the last loaded channel for that key.
     */
    private val apiMap: Map<String, SatelliteChannel> by lazy {
        ServiceLoaderUtil.loadAllServices(SatelliteChannel::class.java).associateBy {
            it.type
        }
    }

    private val callbacks = CopyOnWriteArraySet<LocationCallback>()

    private val listeners = CopyOnWriteArraySet<CallStateListener>()

    /**
     * Subscription id to last reported call state; 0 is read as no state by addCallStateListener
     * and getLastState.
     */
    private val lastStates = ConcurrentHashMap<Int, Int>()

    private val apiInfoFlow by lazy {
        callbackFlow {
            // If apiMap has no entry for provider, channel is null: nothing connects and only the
            // 500 ms timeout sends an all-false snapshot.
            val channel = apiMap[provider]
            // One instance is mutated and re-sent by the device, ready, emergency and network
            // callbacks, so each snapshot carries all fields reported so far.
            val apiInfo = SatelliteApiInfo()
            readyInfo = null
            LogUtil.logDebugTagged("satellite.SatelliteManager", "${channel?.type} start connect")
            channel?.connect(getAppContext(), object : SatelliteListener {
                override fun onConnectFailed() {
                    LogUtil.logDebugTagged("satellite.SatelliteManager", "onConnectFailed")
                    // Failure and disconnect send a fresh all-false snapshot with no api instead
                    // of changing apiInfo.
                    trySend(SatelliteApiInfo(null, false, false, false, false))
                    channel?.disconnect()
                }

                override fun notifyReady(readyInfo: ReadyInfo) {
                    LogUtil.logDebugTagged("satellite.SatelliteManager", "onReady: ${readyInfo.isReady}, hasLocation:${readyInfo.location != null}")
                    apiInfo.isReady = readyInfo.isReady
                    trySend(apiInfo)
                    synchronized(callbacks) {
                        this@SatelliteManager.readyInfo = readyInfo
                    }
                    dispatchLocation()
                }

                override fun setDevice(satelliteApi: SatelliteDevice) {
                    LogUtil.logDebugTagged("satellite.SatelliteManager", "${channel?.type} onConnected: ${satelliteApi.isSupportOnDevice()}")
                    apiInfo.api = satelliteApi
                    apiInfo.isSupportOnDevice = satelliteApi.isSupportOnDevice()
                    trySend(apiInfo)
                }

                override fun onCallStateChanged(state: Int) {
                    // Before any ready report supplies activeSlotId, subId is null and the state
                    // is dropped, not stored.
                    val subId = getSubscriptionId()
                    LogUtil.logDebugTagged("satellite.SatelliteManager", "onCallStateChanged subId:$subId, state: $state")
                    if (subId != null) {
                        lastStates[subId] = state
                        dispatchCallState(state)
                    }
                }

                override fun onEmergencyChanged(enable: Boolean) {
                    LogUtil.logDebugTagged("satellite.SatelliteManager", "onEnableChange:$enable")
                    apiInfo.isEnable = enable
                    trySend(apiInfo)
                }

                override fun onDisconnected() {
                    LogUtil.logDebugTagged("satellite.SatelliteManager", "onDisconnect")
                    trySend(SatelliteApiInfo(null, false, false, false, false))
                }

                override fun onNetworkFirstChanged(supportFirst: Boolean) {
                    LogUtil.logDebugTagged("satellite.SatelliteManager", "onServiceStateChange:$supportFirst")
                    apiInfo.isInService = supportFirst
                    trySend(apiInfo)
                }
            })
            // If setDevice has not arrived within 500 ms, collectors get an all-false snapshot; a
            // later setDevice still fills apiInfo and sends it.
            launch {
                delay(500)
                if (apiInfo.api == null) {
                    LogUtil.logWarnTagged("satellite.SatelliteManager", "after delay, null")
                    trySend(SatelliteApiInfo(null, false, false, false, false))
                } else {
                    LogUtil.logDebugTagged("satellite.SatelliteManager", "after delay, not null")
                }
            }
            // Runs when the producer is cancelled after the last subscriber leaves, releasing the
            // channel connection.
            awaitClose {
                LogUtil.logDebugTagged("satellite.SatelliteManager", "apiInfoFlow awaitClose")
                channel?.disconnect()
            }
        }.shareIn(AppScope, SharingStarted.WhileSubscribed(), 1)
    }

    private fun dispatchCallState(state: Int) {
        if (listeners.isNotEmpty()) {
            // Listeners run in a coroutine on AppScope, not on the channel's callback
            // thread.
            AppScope.launch {
                listeners.forEach {
                    it.onCallStateChanged(state)
                }
            }
        }
    }

    /**
     * readyInfo is read when the coroutine runs, so the location may come from a newer report than
     * the one that triggered it. Callbacks stay registered, so every later notifyReady dispatches
     * to them again.
     */
    private fun dispatchLocation() {
        if (callbacks.isNotEmpty()) {
            AppScope.launch {
                callbacks.forEach {
                    it.onLocation(readyInfo?.location)
                }
            }
        }
    }

    private fun getAppContext(): Context {
        return AppContextHolder.getApplicationContext()
    }

    /**
     * 卫星是否已启用
     */
    override fun callSupported(): Flow<Boolean> {
        return apiInfoFlow.mapNotNull {
            it.isEnable
        }
    }

    /**
     * 卫星是否在服务中
     */
    override fun messageSupported(): Flow<Boolean> {
        // When the feature is unsupported, a single false is emitted and this call never starts
        // the channel connection.
        if (!isSatelliteSupported()) {
            return flowOf(false)
        }
        return apiInfoFlow.map {
            // An unknown null service state becomes false here, while callSupported and
            // guideEnabled skip it.
            it.isInService == true
        }
    }

    /**
     * 设备是否支持卫星
     */
    override fun guideEnabled(): Flow<Boolean> {
        return apiInfoFlow.mapNotNull {
            it.isSupportOnDevice
        }
    }

    /**
     * 已就绪时立即回调位置，否则就绪后再回调
     */
    fun addLocationCallback(
        callback: LocationCallback
    ) {
        LogUtil.logDebugTagged("satellite.SatelliteManager", "startSatelliteLocation has readyInfo: ${readyInfo?.location != null}")
        // If already ready, the callback is invoked at once on the caller's thread and is not
        // stored, so it gets no later locations. Otherwise it is queued for dispatchLocation. The
        // shared lock with notifyReady's assignment keeps a callback from missing both paths.
        synchronized(callbacks) {
            if (readyInfo != null) {
                callback.onLocation(readyInfo?.location)
            } else {
                callbacks.add(callback)
            }
        }
    }

    fun removeLocationCallback(
        callback: LocationCallback
    ) {
        synchronized(callbacks) {
            callbacks.remove(callback)
        }
    }

    fun addCallStateListener(
        subId: Int,
        listener: CallStateListener
    ) {
        // Replays the last non-zero state for that subId synchronously before registering. Later
        // dispatches go to every listener for whichever subscription is active, whatever subId was
        // passed here.
        val lastState = lastStates[subId] ?: 0
        LogUtil.logDebugTagged("satellite.SatelliteManager", "addCallStateChangeListener subId:$subId, lastState:$lastState")
        if (lastState != 0) {
            listener.onCallStateChanged(lastState)
        }
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    /**
     * Null until a ready report arrives; otherwise maps the reported active slot to its
     * subscription id through a new SimInfoManager.
     */
    fun getSubscriptionId(): Int? {
        return readyInfo?.let {
            SimInfoManager().getSubIdForSlot(it.activeSlotId)
        }
    }

    /**
     * Returns 0 when there is no ready report or no state recorded for the active subscription.
     */
    fun getLastState(): Int {
        return getSubscriptionId()?.let {
            lastStates[it]
        } ?: 0
    }

    fun getProviderName(): String {
        return provider
    }

    fun isSatelliteSupported(): Boolean {
        return SatelliteFeatureSupport.isSatelliteTtSupported()
    }

    fun removeCallStateListener(
        listener: CallStateListener
    ) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }
}
