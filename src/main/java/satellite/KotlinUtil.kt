package satellite

/**
 * The satellite capabilities, read by SatelliteFeatureSupport. The satellite radio is the
 * device's (a system feature); the others follow [BuildFlags.isSatellite]: a build without
 * satellite hardware has no satellite module and supports no satellite type. The satellite debug
 * switch is off in a release build.
 */
internal object KotlinUtil {
    /** The debug switch that lets the satellite features be tried on any build. */
    val isSupportSatelliteDebug: Boolean = false

    /** Whether the device's radio has the satellite (Tiantong) feature, as a system feature. */
    val isRadioFeatureSupported: Boolean
        get() = AppContextHolder.appContext.packageManager.hasSystemFeature(RADIO_SATELLITE_FEATURE)

    /** The system feature of a radio with the satellite (Tiantong) feature; the name is chosen here. */
    const val RADIO_SATELLITE_FEATURE = "oplus.hardware.radio.satellite_tiantong"

    /** Whether the satellite module of the device is on. */
    val isSatelliteModuleEnabled: Boolean
        get() = BuildFlags.isSatelliteBuild

    /** The satellite systems the device can use, such as "tiantong" and "beidou". */
    val supportedSatelliteTypes: List<String>
        get() = if (BuildFlags.isSatellite) listOf("tiantong", "beidou") else emptyList()
}
