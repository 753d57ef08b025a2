/*
 * Read-only device description: type, name, version, enabled flag and level.
 */
package device

interface DeviceInfo {
    val type: Int

    val name2: String

    val version: String

    val isEnabled: Boolean

    val level: Int
}
