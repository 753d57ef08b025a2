/*
 * Combined callback for ready, state and call-state events, plus connection failure, disconnection
 * and device handoff.
 */
package satellite2

interface SatelliteListener : ReadyListener, StateListener, CallStateListener {
    fun onConnectFailed()
    fun setDevice(device: SatelliteDevice)
    fun onDisconnected()
}
