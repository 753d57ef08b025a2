/*
 * Keeps the set of enabled track types as a bit mask and as a fixed-width binary string.
 * trackTypeArray lists each type's bit and an optional system setting that controls it. The
 * effective mask merges three sources: bits set from system settings, the user's stored choices,
 * and a stored mask of the types the user has explicitly set, which overrides the system value for
 * those bits. initTrackType must run first, since it sets the width used for padding and the upper
 * bound for valid types. setTrackTypeEnable writes the user choices to LocalSettings, and
 * checkTrackType or getTrackTypeBinary recompute the string from them.
 */
package app.device.util

import android.provider.Settings
import android.text.TextUtils
import app.storage2.LocalSettings
import app.track.AppRuntime
import track.TrackTypeBean
import java.util.concurrent.atomic.AtomicBoolean

class TrackTypeConfig {

    companion object TrackTypeHelper {

        /**
         * Both stay 0 until initTrackTypeDefaults runs; with the three entries below they become 7
         * (1|2|4) and 3.
         */
        var trackTypesDecimalDefault: Int = 0
        var trackTypesMaxBinaryFigures: Int = 0

        val trackTypeArray = arrayOf(
            TrackTypeBean(
                trackType = 1
            ), // default track type, not bound to any system setting
            TrackTypeBean(
                trackType = 2,
                systemProperty = "oplus_customize_cta_user_experience",
            ),
            TrackTypeBean(
                trackType = 4,
                systemProperty = "oplus_customize_system_stable_plan_switch",
            )
        )

        private var trackTypeBinary = ""
        private var systemTrackType:Int = -1
        private var userDecimal:Int = -1
        private var userInitDecimal:Int = -1

        /**
         * Set to false after the first system read on OS versions other than 11.3, so there the
         * system settings are read once per process by checkTrackType.
         */
        private var osVersionPending: AtomicBoolean = AtomicBoolean(true)

        private val  isOsVersion11_3:Boolean by lazy {
            DeviceInfo.isOsVersion11_3()
        }

        /**
         * Effective mask is user | (~userInit & system). Example with defaults user = 1, userInit
         * = 1: setting for type 2 is 1 and for type 4 is 0 gives system = 2, so 1 | (~1 & 2) = 3,
         * which becomes "11" and then "011".
         */
        fun checkTrackType() {

            if (isOsVersion11_3) {
                systemTrackType = readSystemTrackTypeDecimal()
            }
            else if (osVersionPending.get()) {
                systemTrackType = readSystemTrackTypeDecimal()
                osVersionPending.set(false)
            }
            LogManager.getLogger().debug("TrackTypeHelper", "checkTrackType systemTrackType[$systemTrackType]")

            val base = Integer.toBinaryString(getUserDecimal() or (getUserInitDecimal().inv() and systemTrackType))
            setTrackTypeBinary(appendTrackTypeToMaxFigures(base))
            LogManager.getLogger().debug("TrackTypeHelper", "checkTrackType trackTypeBinary[$trackTypeBinary]")
        }

        /**
         * Same formula as checkTrackType but reads the system settings on every call, whatever the
         * OS version, and caches the string in trackTypeBinary.
         */
        private fun buildTrackTypeBinary():String {
            val readSystemTrackTypeDecimal = readSystemTrackTypeDecimal()
            val userDecimal = getUserDecimal()
            val userInitDecimal = getUserInitDecimal()
            val userDecimalResult = readSystemTrackTypeDecimal and userInitDecimal.inv() or userDecimal

            var trackTypeBinary = Integer.toBinaryString(userDecimalResult)
            trackTypeBinary = appendTrackTypeToMaxFigures(trackTypeBinary)
            this.trackTypeBinary = trackTypeBinary
            LogManager.getLogger().debug("TrackTypeHelper", "getTrackTypeBinary trackTypeBinary[${this.trackTypeBinary}]")
            return this.trackTypeBinary
        }

        /**
         * Read from storage once, then served from the field; -1 marks "not loaded". The default
         * is the OR of types with no system setting, 1 with the array below.
         */
        private fun getUserInitDecimal(): Int {
            val userHasInitDecimal: Int
            if (userInitDecimal == -1) {
                var trackTypeDecimal = 0
                for (trackTypeItem in trackTypeArray) {
                    if (trackTypeItem.systemProperty.isEmpty()) {
                        trackTypeDecimal = trackTypeDecimal or trackTypeItem.trackType
                    }
                }
                userHasInitDecimal = LocalSettings.getInstance().getInt("TRACK_TYPES_USER_HAS_INIT", trackTypeDecimal)
                userInitDecimal = userHasInitDecimal
            }
            else {
                userHasInitDecimal = userInitDecimal
            }
            return userHasInitDecimal
        }

        /**
         * Unlike getUserInitDecimal, this reads storage on every call and refreshes the cached
         * field.
         */
        private fun getUserDecimal(): Int {
            var trackTypesUserDecimal = 0
            for (trackTypeItem in trackTypeArray) {
                if (trackTypeItem.systemProperty.isEmpty()) {
                    trackTypesUserDecimal = trackTypesUserDecimal or trackTypeItem.trackType
                }
            }
            val userDecimal = LocalSettings.getInstance().getInt("TRACK_TYPES_USER_DECIMAL", trackTypesUserDecimal)
            setUserDecimal(userDecimal)
            return userDecimal
        }

        private fun setUserDecimal(g1: Int) {
            this.userDecimal = g1
        }

        private fun initTrackTypeDefaults() {
            var result = 0
            var trackTypeDecimalDefaultStr = StringBuffer()
            for (trackTypeItem in trackTypeArray) {
                trackTypeDecimalDefaultStr.append("1")
                result = result or trackTypeItem.trackType
            }
            this.trackTypesDecimalDefault = result
            trackTypesMaxBinaryFigures = trackTypeArray.size
            LogManager.getLogger().debug("TrackTypeHelper", "initTrackTypeDefaultParams TRACK_TYPES_DECIMAL_DEFAULT[$trackTypesDecimalDefault]" +
                    ", TRACK_TYPES_MAX_BINARY_FIGURES[$trackTypesMaxBinaryFigures]")
        }

        /**
         * Type 1 has no system setting, so its bit is never set here; it comes only from the user
         * mask.
         */
        private fun readSystemTrackTypeDecimal(): Int {
            var result = 0
            for (trackTypeItem in trackTypeArray) {
                if (trackTypeItem.systemProperty.isNotEmpty()) {
                    var i = readSystemSetting(trackTypeItem.systemProperty)
                    LogManager.getLogger().debug("TrackTypeHelper",
                        "getSystemTrackTypeDecimalRealTime systemProperty=[${trackTypeItem.systemProperty}]" +
                                " trackType=[${trackTypeItem.trackType}] property=[$i]" )
                    // result is passed as the accumulator, so bits merged for earlier properties
                    // are kept.
                    result = mergeTrackBits(i, result, trackTypeItem.trackType)
                }
                LogManager.getLogger().debug("TrackTypeHelper",
                    "getSystemTrackTypeDecimalRealTime trackTypeDecimal=[$result]" )
            }
            LogManager.getLogger().debug("TrackTypeHelper", "getSystemTrackTypeDecimalRealTime trackTypeDecimal is $result" )
            return result
        }

        // Unset (-3) or enabled (1) sets the bit, disabled (0) or any other value clears it.
        private fun mergeTrackBits(
            property: Int,
            accumulated: Int,
            trackType: Int
        ): Int {
            return when (property) {
                -3, 1 -> {
                    accumulated or trackType
                }
                0 -> {
                    accumulated and trackType.inv()
                }
                else -> {
                    accumulated and trackType.inv()
                }
            }
        }

        fun getTrackTypeBinary():String {
            return buildTrackTypeBinary()
        }

        fun initTrackType() {
            initTrackTypeDefaults()
        }

        /**
         * The rightmost character maps to trackTypeArray[0]. Example: "011" yields [1, 2]. A
         * string whose length differs from the array size yields an empty list.
         */
        fun parseTrackTypeList(base: String): MutableList<Int> {
            val trackTypes = mutableListOf<Int>()

            if (base.length != trackTypeArray.size) {
                LogManager.getLogger().debug("TrackTypeHelper", "parasTrackTypeList() sp binary length not match trackTypeArray size")
                return trackTypes
            }
            for (i in base.length - 1 downTo 0) {
                val trackTypeBean = trackTypeArray[base.length - 1 - i]
                if (base[i].toString() == "1") {
                    trackTypes.add(trackTypeBean.trackType)
                }
            }
            LogManager.getLogger().debug("TrackTypeHelper", "parasTrackTypeList() trackTypes=${trackTypes}")
            return trackTypes

        }

        private fun setTrackTypeBinary(e: String) {
            this.trackTypeBinary = e
        }

        /**
         * -3 means "not found": Settings.Global is tried first, then Settings.System. An empty key
         * or an exception also returns -3, which mergeTrackBits treats as enabled.
         */
        private fun readSystemSetting(key: String?): Int {
            var result = -3
            if (TextUtils.isEmpty(key)) {
                return result
            }
            try {
                val runtime = AppRuntime
                result = Settings.Global.getInt(runtime.getContext().contentResolver, key, result)
                if (result == -3) {
                    return Settings.System.getInt(runtime.getContext().contentResolver, key, result)
                }
                return result
            }
            catch (th: Exception) {
                LogManager.getLogger().error("TrackTypeHelper", th.toString())
                return result
            }
        }

        /**
         * Adds the type's bits to the explicitly-set mask and persists it, so from then on those
         * bits ignore the system setting.
         */
        private fun saveUserInitDecimal(trackType: Int) {
            setUserInitDecimal(trackType or getUserInitDecimal())
            LocalSettings.getInstance().putInt("TRACK_TYPES_USER_HAS_INIT", getUserInitDecimal())
            LogManager.getLogger().debug("TrackTypeHelper", "userInitDecimal : " + getUserInitDecimal())
        }

        private fun setUserInitDecimal(h: Int) {
            this.userInitDecimal = h
        }

        /**
         * Left-pads with zeros to trackTypesMaxBinaryFigures. A string already that long or longer
         * is returned as is, and a width of 0 means no padding.
         */
        private fun appendTrackTypeToMaxFigures(
            trackTypeBinary: String
        ): String {
            if (trackTypeBinary.length < trackTypesMaxBinaryFigures) {
                val stringBuffer = StringBuffer(trackTypeBinary)
                while (stringBuffer.length < trackTypesMaxBinaryFigures) {
                    stringBuffer.insert(0, "0")
                }
                LogManager.getLogger().debug(
                    "TrackTypeHelper",
                    "appendTrackTypeToMaxFigures : $stringBuffer"
                )
                return stringBuffer.toString()
            }
            return trackTypeBinary
        }

        /**
         * Accepts any value from 1 to the OR of all types, e.g. 1..7. A combined value such as 6
         * therefore passes and changes both bits 2 and 4.
         */
        private fun isValidTrackType(trackType: Int): Boolean {
            val trackTypesDecimalDefault = trackTypesDecimalDefault
            return trackType in 1..trackTypesDecimalDefault
        }

        /**
         * Example: stored user mask 1 with enable(4, true) stores 5 and adds 4 to the
         * explicitly-set mask. Before initTrackType the valid range is empty, so every call
         * returns early.
         */
        fun setTrackTypeEnable(trackType: Int, enable: Boolean) {
            LogManager.getLogger().debug(
                "TrackTypeHelper",
                "setTrackTypeEnable trackType[$trackType], enable[$enable]"
            )
            if (!isValidTrackType(trackType)) {
                LogManager.getLogger().debug("TrackTypeHelper", "setTrackTypeEnable types[$trackType] is invalid")
                return
            }
            val userSpTrackTypes = getUserDecimal()
            LogManager.getLogger().debug(
                "TrackTypeHelper",
                "setTrackTypeEnable userSpTrackTypes[$userSpTrackTypes]"
            )

            val trackTypesUserDecimal = if (enable) userSpTrackTypes or trackType else userSpTrackTypes and trackType.inv()
            LocalSettings.getInstance().putInt("TRACK_TYPES_USER_DECIMAL", trackTypesUserDecimal)
            setUserDecimal(trackTypesUserDecimal)
            saveUserInitDecimal(trackType)
            LogManager.getLogger().debug(
                "TrackTypeHelper",
                "setTrackTypeEnable trackTypesUserDecimal[$trackTypesUserDecimal]"
            )
        }
    }

}
