package satellite2

interface SatelliteDevice {
    val isSupportOnDevice: Boolean
    fun release()
}
