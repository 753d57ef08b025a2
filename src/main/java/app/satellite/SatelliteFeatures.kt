package app.satellite

import com.oplus.sos.utils.ServiceLoaderUtil
import app.flow.e_2
import app.flow.i0_2

/**
 * Satellite feature switches, each exposed as an e_2<Boolean>.
 */
internal interface SatelliteFeatures {

    /**
     * 返回卫星呼叫功能是否可用
     */
    fun callSupported(): e_2<Boolean>

    /**
     * 返回卫星发短信功能是否可用
     */
    fun messageSupported(): e_2<Boolean>

    /**
     * 返回卫星引导页是否可用
     */
    fun guideEnabled(): e_2<Boolean>

    companion object {
        // 优先使用服务加载的实现，否则使用全部关闭的默认实现
        private val lazyFeatures: Lazy<SatelliteFeatures> = lazy {
            // Loaded on first access to features. Later calls reuse the same instance.
            ServiceLoaderUtil.loadFirstService(SatelliteFeatures::class.java) ?: DisabledFeatures()
        }
        private val enabled: Boolean = false

        val features: SatelliteFeatures
            get() = lazyFeatures.value
        val isEnabled: Boolean
            get() = enabled
    }

    /**
     * Fallback when no implementation is loaded. Every feature reports false.
     */
    class DisabledFeatures : SatelliteFeatures {
        override fun callSupported(): e_2<Boolean> {
            return i0_2.a(false)
        }
        override fun messageSupported(): e_2<Boolean> {
            return i0_2.a(false)
        }
        override fun guideEnabled(): e_2<Boolean> {
            return i0_2.a(false)
        }
    }
}
