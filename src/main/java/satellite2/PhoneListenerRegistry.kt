/*
 * Keeps one signal-state listener per subscription id and forwards call-state events from
 * SatelliteManager to them. A single shared callback is registered on every setListener call and
 * is unregistered only when the map becomes empty.
 */
package satellite2

import device.ListenerRegistry
import device.SignalStateListener
import java.util.concurrent.ConcurrentHashMap

class PhoneListenerRegistry : ListenerRegistry {

    private val listeners = ConcurrentHashMap<Int, SignalStateListener>()

    // Forwards call state changes to the listener of the current subscription
    private val callStateListener = object : CallStateListener {
        override fun onCallStateChanged(value: Int) {
            SatelliteManager.getSubscriptionId()?.let {
                // Only the listener for the subscription that SatelliteManager currently reports
                // is notified; the listeners for other ids get nothing.
                getListener(it)?.onCallStateChanged(value, "")
            }
        }
    }

    override fun setListener(subscriptionId: Int, listener: SignalStateListener) {
        listeners[subscriptionId] = listener
        SatelliteManager.addCallStateListener(subscriptionId, callStateListener)
    }

    override fun clear() {
        // Copies the keys into a set first, so removal works from a fixed snapshot; the last
        // removal also unregisters the shared callback.
        listeners.keys.toSet().forEach { removeListener(it) }
    }

    override fun getListener(subscriptionId: Int): SignalStateListener? {
        return listeners[subscriptionId]
    }

    override fun removeListener(subscriptionId: Int) {
        listeners.remove(subscriptionId)
        // The callback stays registered while any subscription still has a listener.
        if (listeners.isEmpty()) {
            SatelliteManager.removeCallStateListener(callStateListener)
        }
    }
}
