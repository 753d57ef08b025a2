/*
 * Resolves an upper-case region code: normalizeRegion keeps a supported input region, otherwise it
 * falls back to getRegion, which prefers the region mark over the user region code.
 */
package track

import android.util.Log
import track2.RegionConfig
import util.RegionSource
import java.util.Locale

object TrackApiHelper {

    private var TAG = "Track.TrackApiHelper"

    /**
     * Trims and upper-cases input first, so " cn " is checked as "CN".
     */
    fun normalizeRegion(regionMark: String): String {
        val trimmed = regionMark.trim()
        val upper = trimmed.uppercase(Locale.getDefault())
        if (RegionConfig.supportedRegions().contains(upper)) {
            return upper
        }
        // Unsupported input falls back to the device region, which may be empty.
        val region = getRegion().trim()
        return region.uppercase(Locale.getDefault())
    }

    /** 获取区域编码 */
    fun getRegion(): String {
        val source = RegionSource
        val regionMark = source.regionMark()
        if (regionMark.isNotEmpty()) {
            Log.v(TAG, "==== getRegion【$regionMark】 from RegionMark")
            return regionMark
        }
        val region = source.userRegionCode()
        if (region.isNotEmpty()) {
            Log.v(TAG, "==== getRegion【$region】 from UserRegionCode")
            return region
        }
        // Both sources empty yields an empty string.
        return ""
    }

}
