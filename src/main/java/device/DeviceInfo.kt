package device

/**
 * Read-only device attributes supplied by implementations.
 */
interface DeviceInfo {
    fun getType(): Int

    fun getName2(): String

    fun getVersion(): String

    fun isEnabled(): Boolean

    fun getLevel(): Int
}
