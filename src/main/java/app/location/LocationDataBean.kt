/*
 * Holds one coordinate fix and its time, defaulting both coordinates to -1000, outside any valid
 * range.
 */
package app.location

data class LocationDataBean(var latitude: Double = -1000.0,
		var longitude: Double = -1000.0,
		var locationTime: Long = 0) {
}
