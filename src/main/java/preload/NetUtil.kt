/*
 * Shows a short toast whenever the default network is lost while a fragment is started. register
 * adds a lifecycle observer that registers a NetworkCallback in onStart and unregisters it in
 * onStop. The observer's callback field carries that callback between the two calls, and a null
 * value means nothing is registered.
 */
package preload

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ThreadExceptionHandler
import satellite.StringRes

/**
 * Watches the network for a settings page while it is on screen: the page's online parts
 * (statements, alarm assistance) need it, so the user is told when the network goes away.
 */
object NetUtil {
    private const val TAG = "NetUtil"

    /** Listens between the fragment's onStart and onStop. */
    @JvmStatic
    fun register(fragment: Fragment) {
        // Each call adds a new observer with its own callback, so registering one fragment twice
        // gives two toasts per loss.
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            private var callback: ConnectivityManager.NetworkCallback? = null

            override fun onStart(owner: LifecycleOwner) {
                val context = fragment.context ?: return
                val manager = context.getSystemService(ConnectivityManager::class.java) ?: return
                val networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onLost(network: Network) {
                        LogUtil.logDebugTagged(TAG, "network lost")
                        // onLost runs on a ConnectivityManager thread, so the toast is posted
                        // through mainHandler, using the context captured at onStart.
                        ThreadExceptionHandler.mainHandler.post { showNetworkLost(context) }
                    }
                }
                try {
                    manager.registerDefaultNetworkCallback(networkCallback)
                    // callback is set only after registration succeeds, so onStop never
                    // unregisters a callback the system refused.
                    callback = networkCallback
                } catch (e: RuntimeException) {
                    LogUtil.logErrorTagged(TAG, "registerDefaultNetworkCallback failed, $e")
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                val networkCallback = callback ?: return
                // Clearing the field first makes a second onStop do nothing and lets the next
                // onStart register afresh.
                callback = null
                val manager = fragment.context?.getSystemService(ConnectivityManager::class.java) ?: return
                try {
                    manager.unregisterNetworkCallback(networkCallback)
                } catch (e: RuntimeException) {
                    LogUtil.logErrorTagged(TAG, "unregisterNetworkCallback failed, $e")
                }
            }
        })
    }

    private fun showNetworkLost(context: Context) {
        Toast.makeText(context, StringRes.networkUnavailable, Toast.LENGTH_SHORT).show()
    }
}
