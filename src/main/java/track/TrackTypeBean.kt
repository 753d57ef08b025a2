/*
 * Pairs a track type with a system property string, empty by default.
 */
package track

data class TrackTypeBean(val trackType: Int, val systemProperty: String = "")
