/*
 * Defines enable, reset, state and active queries for a controller, shared through a lazily loaded
 * service instance that may be null.
 */
package device

import com.oplus.sos.utils.ServiceLoaderUtil

interface Controller {

    companion object {

        private val lazyInstance =
                lazy { ServiceLoaderUtil.loadFirstService(Controller::class.java) }

        val instance: Controller? by lazyInstance

    }

    fun setEnabled(enabled: Boolean)

    fun reset()

    fun getState(): Int

    /**
     * 是否启用
     */
    fun isActive(): Boolean


}
