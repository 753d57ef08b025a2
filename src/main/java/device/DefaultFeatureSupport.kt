package device

/**
 * The [FeatureSupport] used when no implementation is registered through ServiceLoader: the
 * feature is not supported, so it is neither available, active, ready nor visible, and its scale
 * is 0.
 */
class DefaultFeatureSupport : FeatureSupport {
    override fun isSupport(): Boolean = false

    override fun isAvailable(): Boolean = false

    override fun isActive(): Boolean = false

    override fun isReady(): Boolean = false

    override fun isVisible(): Boolean = false

    override fun getScale(): Float = 0f
}
