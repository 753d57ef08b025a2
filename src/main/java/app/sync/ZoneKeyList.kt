package app.sync

/**
 * Holds a fixed, read-only list of region codes that contains only "cn".
 */
object ZoneKeyList {
    private val regions = listOf("cn")

    fun getRegions(): List<String> = regions
}
