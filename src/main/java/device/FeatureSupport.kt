/*
 * Queries whether a feature is supported, available, active, ready and visible, plus a scale,
 * through one lazily created shared instance.
 */
package device

import com.oplus.sos.utils.ServiceLoaderUtil

/**
 * 功能支持类接口
 *
 * @see DefaultFeatureSupport
 */
interface FeatureSupport {

    /**
     * 支持功能
     */
    fun isSupport(): Boolean

    /**
     * 支持后，可用
     */
    fun isAvailable(): Boolean

    /**
     * 处于开启状态
     */
    fun isActive(): Boolean

    fun isReady(): Boolean

    fun isVisible(): Boolean

    fun getScale(): Float

    companion object {

        /**
         * Falls back to DefaultFeatureSupport when no service is found, so instance is never null.
         */
        private val lazyInstance = lazy {
            ServiceLoaderUtil.loadFirstService(FeatureSupport::class.java)
                ?: DefaultFeatureSupport()
        }

        val instance: FeatureSupport by lazyInstance
    }

}
