package remote.control

import android.content.Context
import app.device.util.DeviceInfo
import app.device.util.LogManager
import app.track.AppRuntime
import cloudconfig.config.CloudConfigKey
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import track2.BuildMode
import java.io.File
import kotlin.math.abs

/**
 * Abstract base class for remote control management of Track SDK.
 *
 * Manages one CloudConfigCtrl per product:
 * - Lazy creation of the CloudConfigCtrl instance
 * - Environment-specific settings (test/release)
 * - Local asset-based default configuration
 * - Throttled update checks (30-second intervals)
 * - Version updates and shutdown
 *
 * @param T The type of configuration entity this control manages
 * @property productInfo The product key information for configuration management
 */
abstract class ControlBase<T>(protected val productInfo: CloudConfigKey) {

    // Last update check timestamp for throttling
    private var lastCheckTime = 0L

    /**
     * Lazily initialized CloudConfigCtrl instance.
     *
     * Configured with product-specific settings and assets.
     */
    protected val control: CloudConfigCtrl by lazy {
        // Built on first access by any member, including stop() and getStatusMap().
        newCloudConfigCtrl(
                productId = productInfo.getProductId(),
                config = com.oplus.nearx.track.internal.remoteconfig.ProductAppId(productInfo.getAppId()),
                mapper = createServiceMapper(),
                services = listOf(getEntityClass()).toTypedArray()
        )
    }

    /**
     * Maps each service class to this product's config code.
     */
    private fun createServiceMapper(): w6.f_2 = object : w6.f_2 {
        // Every service class maps to the same config code with 1, whatever the class.
        override fun a(service: Class<*>): Pair<String, Int> = Pair(productInfo.getConfigCode(), 1)
    }

    /**
     * Creates a new CloudConfigCtrl instance with product-specific configuration.
     *
     * Configures:
     * - Environment (test/release)
     * - Log level
     * - Asset settings
     * - Service mapping
     * - Feature switch
     *
     * @param context The application context
     * @param productId The product ID for configuration
     * @param config Object built from the product's app id
     * @param mapper Service mapping configuration
     * @param services Service classes to register
     * @return Configured CloudConfigCtrl instance
     */
    private fun newCloudConfigCtrl(
            context: Context = AppRuntime.context,
            productId: String,
            config: com.oplus.nearx.track.internal.remoteconfig.ProductAppId,
            mapper: w6.f_2,
            vararg services: Class<*>
    ): CloudConfigCtrl =
            CloudConfigCtrl.a_2()
                    .a(
                            when (AppRuntime.buildMode()) {
                                // Every mode other than TEST, including unrecognised ones, uses
                                // the release environment.
                                BuildMode.TEST -> t6.f_2.TEST
                                else -> t6.f_2.RELEASE
                            }
                    )
                    .i(LogLevel.LEVEL_VERBOSE)
                    .h(com.oplus.nearx.track.internal.remoteconfig.TrackLogHook())
                    .l(productId)
                    .b(t6.d_2())
                    .e(mapper, *services)
                    .m(
                            a7.a_2(
                                    data_transfer_url = AppRuntime.cloudConfigUrl(),
                                    ext = mapOf("C_OS_VERSION" to (DeviceInfo.getOsVersion() ?: ""))
                            )
                    ).run {
                        // A folder that cannot be listed, or one with no matching files, skips
                        // g(), leaving no local asset defaults.
                        getLocalAssets(context, productId)?.let {
                            if(it.isNotEmpty()) {
                                LogManager.getLogger().d("BaseControl", "productId of [$productId], localAssets is [${it.contentToString()}]!"
                                )
                                g(*it)
                            }
                        }
                        o(f7.a_2(3, 30)).k(FeatureSwitch()).n(config).c(context)
                    }

    /**
     * Retrieves local configuration assets for a specific product.
     *
     * @param context The application context
     * @param productId The product ID to filter assets for
     * @return Array of asset file paths, or null if the asset folder can't be listed
     */
    private fun getLocalAssets(context: Context, productId: String): Array<String>? {
        val defaultAssets = "track_default"
        // Matching is by substring on the full path. For example, with productId "compass_abc",
        // asset "x_abc.json" passes as "track_default/x_abc.json" on Android. removePrefix strips
        // "compass_" only when it is a leading prefix.
        return context.assets.list(defaultAssets)?.map { "$defaultAssets${File.separator}$it" }?.filter { it.contains(productId.removePrefix("compass_"))
            }?.toTypedArray()
    }

    /**
     * Feature switch whose state comes from the runtime settings.
     */
    class FeatureSwitch internal constructor() : i7.b_2 {
        /**
         * Read on every call, so a runtime change takes effect without rebuilding the control.
         */
        override fun a(): Boolean = AppRuntime.isCloudConfigEnabled()
    }

    /**
     * Returns the entity class this control manages.
     *
     * Must be implemented by subclasses to specify their configuration type.
     *
     * @return The configuration entity class
     */
    abstract fun getEntityClass(): Class<*>

    /**
     * Checks for configuration updates with throttling.
     *
     * Implements a 30-second interval between checks to avoid excessive cloud config updates.
     *
     * @return true if the update check was run and succeeded
     */
    fun checkUpdate(): Boolean {
        val currentCheckTime = System.currentTimeMillis()
        // The gap must exceed 30 000 ms, so a gap of exactly 30 000 does not trigger a check. With
        // lastCheckTime starting at 0, the first call always checks. Because abs() is used, a
        // clock moved back by more than 30 s also triggers a check.
        val isTimeToUpdate = abs(currentCheckTime - lastCheckTime) > intervalTime
        LogManager.getLogger().d(
            "BaseControl",
            "[${productInfo.getProductId()}] [${this.javaClass.simpleName}] checkUpdate " +
                "lastCheckTime=$lastCheckTime, " +
                "interval =${abs(currentCheckTime - lastCheckTime)}, " +
                "isTimeToUpdate=$isTimeToUpdate"
        )
        if(isTimeToUpdate) {
            // Recorded before q() runs, so a failed check also blocks further checks for 30 s.
            lastCheckTime = currentCheckTime

            val checkUpdate = control.q()
            if(checkUpdate) {
                LogManager.getLogger().d("BaseControl", "[${productInfo.getProductId()}] [${this.javaClass.simpleName}] checkUpdate productId of [${productInfo.getProductId()}], checkUpdate success!")
            } else {
                LogManager.getLogger().d("BaseControl", "[${productInfo.getProductId()}] [${this.javaClass.simpleName}] checkUpdate productId of [${productInfo.getProductId()}], checkUpdate fail!")
            }
            return checkUpdate
        }
        // A throttled call and a failed check both return false, so callers cannot tell them
        // apart.
        return false
    }

    /**
     * Gets the current status pair from CloudConfigCtrl.
     *
     * @return Pair reported by the CloudConfigCtrl
     */
    fun getStatusMap(): Pair<String, Int> = control.Z()

    /**
     * Updates the version for this product's configuration.
     *
     * @param productId The product ID to update
     * @param version The new version number
     */
    fun updateVersion(productId: String, version: Int) {
        // Calls for another product's id are ignored.
        if(productId == productInfo.getProductId()) {
            control.T(version)
        }
    }

    /**
     * Stops the CloudConfigCtrl instance.
     */
    open fun stop() {
        control.x()
    }

    companion object {
        // Interval for update checks
        private const val intervalTime = 30 * 1000L
    }
}
