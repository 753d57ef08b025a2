package satellite

/**
 * The satellite capabilities of this build, read by SatelliteFeatureSupport. They follow
 * [BuildFlags.isSatellite]: a build without satellite hardware has no satellite radio or module
 * and supports no satellite type. The satellite debug switch is off in a release build.
 */
internal object KotlinUtil {
    /** The debug switch that lets the satellite features be tried on any build. */
    val isSupportSatelliteDebug: Boolean = false

    /** Whether the device's radio has the satellite (Tiantong) feature. */
    val isRadioFeatureSupported: Boolean
        get() = BuildFlags.isSatelliteSupported()

    /** Whether the satellite module of the device is on. */
    val isSatelliteModuleEnabled: Boolean
        get() = BuildFlags.isSatelliteBuild

    /** The satellite systems the device can use, such as "tiantong" and "beidou". */
    val supportedSatelliteTypes: List<String>
        get() = if (BuildFlags.isSatellite) listOf("tiantong", "beidou") else emptyList()
}
