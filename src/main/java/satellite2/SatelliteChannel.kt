/*
 * Connection contract: a typed channel that is connected with a context and listener, then
 * disconnected.
 */
package satellite2

import android.content.Context

interface SatelliteChannel {
    val type: String
    fun connect(context: Context, listener: SatelliteListener)
    fun disconnect()
}
