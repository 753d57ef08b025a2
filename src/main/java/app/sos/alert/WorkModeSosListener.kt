/*
 * Forwards listener calls for a mode to the stateSource of WorkModeManager's work strategy, doing
 * nothing when either is null. setListener fetches the strategy through the async call tagged with
 * mTag, while get and remove use the synchronous getter.
 */
package app.sos.alert

import com.oplus.sos.workmode.WorkModeManager
import device.ListenerRegistry
import device.SignalStateListener

class WorkModeSosListener(private val mTag: String) : ListenerRegistry {

    override fun setListener(mode: Int, listener: SignalStateListener) {
        WorkModeManager.getWorkStrategyAsync(mTag) {
            it?.stateSource?.setListener(mode, listener)
        }
    }

    override fun clear() {
    }

    override fun getListener(mode: Int): SignalStateListener? {
        var result: SignalStateListener? = null
        WorkModeManager.getWorkStrategy()?.let {
            it.stateSource?.let {
                result = it.getListener(mode)
            }
        }
        return result
    }

    override fun removeListener(mode: Int) {
        WorkModeManager.getWorkStrategy()?.let {
            it.stateSource?.let {
                it.removeListener(mode)
            }
        }
    }
}
