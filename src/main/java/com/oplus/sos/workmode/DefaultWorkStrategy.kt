/*
 * Default mode-1 WorkStrategy. Each LocationCallback gets its own IStartLocationOnceStrategy,
 * loaded as the first registered service and kept in a concurrent map until stopLocation drops it.
 * Location results reach the caller through a forwarding wrapper, SMS text is returned unchanged,
 * and call state comes from the system TelephonyManager.
 */
package com.oplus.sos.workmode

import app.location.LatLng
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ServiceLoaderUtil
import com.oplus.sos.utils.TelephonyManagerHelper
import device.ListenerRegistry
import java.util.concurrent.ConcurrentHashMap

open class DefaultWorkStrategy : WorkStrategy {
    /**
     * Keyed by the caller's callback object. Two different callbacks get two separate strategy
     * instances, while repeated getCurrentLocation calls with the same callback reuse one.
     */
    private val strategyByCallback = ConcurrentHashMap<LocationCallback, IStartLocationOnceStrategy>()
    private fun getOrCreateStrategy(callback: LocationCallback): IStartLocationOnceStrategy {
        var strategy = strategyByCallback[callback]
        if (strategy == null) {
            // The cast to the non-null type throws if the loader returns null or another type.
            strategy = ServiceLoaderUtil.loadFirstService(IStartLocationOnceStrategy::class.java) as IStartLocationOnceStrategy
            strategyByCallback[callback] = strategy
        }
        return strategy
    }

    override fun stopLocation(callback: LocationCallback) {
        LogUtil.logDebugTagged(
            "satellite.",
            "DefaultWorkStrategy-stopLocation, " + strategyByCallback.size
        )
        strategyByCallback[callback]?.stopLocation(callback)
        // With the entry gone, the next getCurrentLocation for this callback loads a fresh
        // strategy.
        strategyByCallback.remove(callback)
    }

    override fun formatSmsText(text: String, selfNumber: String, sendNumber: String): String {
        return text
    }

    override fun getCurrentLocation(callback: LocationCallback) {
        LogUtil.logDebugTagged(
            "satellite.",
            "DefaultWorkStrategy-getCurrentLocation, " + strategyByCallback.size
        )
        // The inner strategy receives this wrapper object rather than the caller's callback, and
        // the wrapper forwards each location, including null.
        getOrCreateStrategy(callback).getCurrentLocation(object : LocationCallback {
            override fun onLocation(location: LatLng?) {
                callback.onLocation(location)
            }
        })
    }

    override val stateSource: ListenerRegistry = TelephonyManagerHelper()

    override val callState: Int
        get() = TelephonyManagerHelper.getTelephonyManager()?.callState ?: 0

    /**
     * Mode 1 is the key WorkModeManager falls back to when no strategy matches.
     */
    override val mode: Int = 1
}
