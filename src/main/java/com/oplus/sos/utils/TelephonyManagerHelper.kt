/*
 * Keeps at most one call-state listener per key, registered on a TelephonyManager taken from a
 * shared per-key cache. setListener replaces any earlier listener for the key. removeListener
 * unregisters it with LISTEN_NONE before dropping it from the map.
 */
package com.oplus.sos.utils

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import device.ListenerRegistry
import device.SignalStateListener
import java.util.concurrent.ConcurrentHashMap
import satellite.AppContextHolder

class TelephonyManagerHelper : ListenerRegistry {
    private val listeners = ConcurrentHashMap<Int, SignalStateListener>()

    companion object {
        private val managerCache = ConcurrentHashMap<Int, TelephonyManager>()

        fun getTelephonyManager(slot: Int = Int.MAX_VALUE): TelephonyManager? {
            // The key is passed to createForSubscriptionId and the result is cached, so later
            // calls with the same key reuse one manager.
            return managerCache[slot] ?: run {
                val context = AppContextHolder.get()
                val manager = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                    .createForSubscriptionId(slot)
                manager?.let { managerCache[slot] = it }
                manager
            }
        }
    }

    override fun setListener(slot: Int, listener: SignalStateListener) {
        // When no manager is available for the key, nothing is registered or stored.
        getTelephonyManager(slot)?.let { tm ->
            removeListener(slot)
            @Suppress("DEPRECATION")
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
            listeners[slot] = listener
            LogUtil.logDebugTagged("TelephonyManagerHelper", "listen: $slot")
        }
    }

    override fun clear() {
        // Iterates over a copy of the keys while removeListener deletes entries from the map.
        listeners.keys.toSet().forEach { slot -> removeListener(slot) }
    }

    override fun getListener(slot: Int): SignalStateListener? = listeners[slot]

    override fun removeListener(slot: Int) {
        // An unknown key returns here without touching any manager.
        val listener = listeners.remove(slot) ?: return
        getTelephonyManager(slot)?.let { tm ->
            @Suppress("DEPRECATION")
            tm.listen(listener, PhoneStateListener.LISTEN_NONE)
        }
        LogUtil.logDebugTagged("TelephonyManagerHelper", "removeListener: $slot")
    }
}
