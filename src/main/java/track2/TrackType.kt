/*
 * Two track types, BIZ and TECH, with integer codes 0 and 1.
 */
package track2

enum class TrackType(val code: Int) {
    BIZ(0),
    TECH(1)
}
