/*
 * Declares satellite call, message and guide switches as Boolean flows and picks one
 * implementation for them. The companion loads the first service-loaded implementation on the
 * first read of features and falls back to DisabledFeatures, whose flows all hold false. isEnabled
 * is a separate constant flag. SatelliteManagerHelper answers support from the platform
 * telephony-satellite system feature.
 */
package app.satellite

import android.content.pm.PackageManager
import com.oplus.sos.utils.ServiceLoaderUtil
import satellite.AppContextHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Satellite feature switches, each exposed as a Flow<Boolean>.
 */
internal interface SatelliteFeatures {

    /**
     * 返回卫星呼叫功能是否可用
     */
    fun callSupported(): Flow<Boolean>

    /**
     * 返回卫星发短信功能是否可用
     */
    fun messageSupported(): Flow<Boolean>

    /**
     * 返回卫星引导页是否可用
     */
    fun guideEnabled(): Flow<Boolean>

    companion object {
        // 优先使用服务加载的实现，否则使用全部关闭的默认实现
        private val lazyFeatures: Lazy<SatelliteFeatures> = lazy {
            // Runs once, on the first read of features; later reads return the same instance.
            ServiceLoaderUtil.loadFirstService(SatelliteFeatures::class.java) ?: DisabledFeatures()
        }
        private val enabled: Boolean = false

        val features: SatelliteFeatures
            get() = lazyFeatures.value
        val isEnabled: Boolean
            get() = enabled
    }

    /**
     * The platform's own satellite telephony: where the device has it, call states over the
     * satellite come through TelephonyManager.
     */
    object SatelliteManagerHelper {
        /**
         * Re-queried from the package manager on every read, not cached.
         */
        val isSupported: Boolean
            get() = AppContextHolder.appContext.packageManager
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SATELLITE)
    }

    /**
     * Each call returns a new flow that holds false.
     */
    class DisabledFeatures : SatelliteFeatures {
        override fun callSupported(): Flow<Boolean> {
            return MutableStateFlow(false)
        }
        override fun messageSupported(): Flow<Boolean> {
            return MutableStateFlow(false)
        }
        override fun guideEnabled(): Flow<Boolean> {
            return MutableStateFlow(false)
        }
    }
}
