/*
 * Connects to the TianTong satellite service through an EvolutionConnector whose looper belongs to
 * a private HandlerThread. Once a proxy arrives, it hands a SatelliteTTApiImpl to the caller's
 * listener. connect stores the listener, builds the thread and connector if either is missing,
 * then connects with a callback bound to the app's main executor. disconnect quits the thread and
 * releases the device. The connector is kept, so the next connect rebuilds both because the thread
 * reference is null.
 */
package com.oplus.sos.statellite.tt

import android.content.Context
import android.os.HandlerThread
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.SatelliteProxy
import java.util.concurrent.Executor
import satellite2.SatelliteChannel
import satellite2.SatelliteDevice
import satellite2.SatelliteListener

class SatelliteTTSdkConnector : SatelliteChannel {
    private var evolutionConnector: EvolutionConnector? = null
    private var handlerThread: HandlerThread? = null
    override val type: String = "TianTong"
    private fun initHandlerThread() {
        // Any earlier thread is quit before being replaced, so at most one thread is running.
        if (handlerThread != null) {
            handlerThread?.quitSafely()
            handlerThread = null
        }
        handlerThread = HandlerThread("SatelliteTTSdkConnector")
        handlerThread?.start()
    }
    private var connectCallback: SatelliteListener? = null
    override fun connect(context: Context, callback: SatelliteListener) {
        this.connectCallback = callback
        val cxt = context.applicationContext
        // The connector is built on the handler thread's looper. Later connect calls reuse
        // it while that thread is running.
        if (this.evolutionConnector == null || this.handlerThread == null) {
            initHandlerThread()
            // The thread was started just before this, so its looper is available here.
            this.evolutionConnector = EvolutionConnector(cxt, this.handlerThread!!.looper)
        }

        val executor = cxt.mainExecutor
        // Each connect creates a fresh callback bound to the main executor. This executor is also
        // where the device later registers its satellite callbacks.
        val callback = InternalCallback(executor).also { this.internalCallback = it }
        this.evolutionConnector!!.connect(callback)
    }

    override fun disconnect() {
        handlerThread?.quitSafely()
        handlerThread = null
        // The listener is cleared before the device is released, so events from a late connect
        // result reach no listener.
        connectCallback = null
        satelliteApi?.release()
        satelliteApi = null
    }

    private var internalCallback: InternalCallback? = null

    private var satelliteApi: SatelliteDevice? = null

    private inner class InternalCallback(val executor: Executor) : EvolutionConnector.ISatelliteConnectCallback {
        override fun onSatelliteConnectFail() {
            super.onSatelliteConnectFail()
            connectCallback?.onConnectFailed()
        }

        override fun onSatelliteConnected(proxy: SatelliteProxy?) {
            // A null proxy is ignored: no device is created and no failure is reported.
            if (proxy != null) {
                // The one listener serves as the ready, service-state and call-state listener.
                satelliteApi = SatelliteTTApiImpl(proxy, executor,
                    connectCallback, connectCallback, connectCallback)
                connectCallback?.setDevice(satelliteApi!!)
            }
        }

        override fun onSatelliteDisConnected() {
            super.onSatelliteDisConnected()
            connectCallback?.onDisconnected()
        }
    }

    companion object {
        const val TAG = "SatelliteTTSdkConnector"
    }
}
