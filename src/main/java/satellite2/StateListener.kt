/*
 * Callback contract for changes to the emergency and network-first boolean flags.
 */
package satellite2

interface StateListener {
    fun onEmergencyChanged(value: Boolean)
    fun onNetworkFirstChanged(value: Boolean)
}
