/*
 * Collects the coordinates of one fix keyed by an integer source, plus provider and accuracy, and
 * builds such records from a platform Location or a LatLng.
 */
package app.location

import android.location.Location

class LocationRecord {

	/** Points keyed by location source. */
	private val points = LinkedHashMap<Int, LatLng>()

	var provider: String? = null

	/**
	 *  unit: 米
	 * -1 means invalid value
	 * **/
	var accuracy: Float = -1f

	fun getPoint(source: Int): LatLng? {
		return points[source]
	}

	fun setPoint(source: Int, latitude: Double, longitude: Double) {
		putPoint(source, LatLng(latitude, longitude))
	}

	fun putPoint(source: Int, latLng: LatLng) {
		// A later point for the same source replaces the earlier one, and keys keep their first
		// insertion order.
		points[source] = latLng
	}

	companion object {

		@JvmStatic
		fun fromLocation(wgsLocation: Location): LocationRecord {
			return LocationRecord().apply {
				// Platform fixes are always stored under source 1.
				setPoint(
						1,
						wgsLocation.latitude,
						wgsLocation.longitude)
				provider = wgsLocation.provider
				// Without accuracy the record keeps -1.
				if (wgsLocation.hasAccuracy()) {
					accuracy = wgsLocation.accuracy
				}
			}
		}

		fun fromLatLng(latLng: LatLng): LocationRecord {
			return LocationRecord().apply {
				setPoint(latLng.key, latLng.latitude, latLng.longitude)
				provider = latLng.provider
				// Copied as is, so an unset LatLng accuracy gives NaN here rather than -1.
				accuracy = latLng.accuracy
			}
		}
	}
}
