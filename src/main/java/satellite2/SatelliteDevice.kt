/*
 * Device contract that reports whether the feature is supported on the device and can be released.
 */
package satellite2

interface SatelliteDevice {
    fun isSupportOnDevice(): Boolean
    fun release()
}
