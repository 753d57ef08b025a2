/*
 * Mutable coordinate pair with provider, accuracy (NaN when unset) and an integer key.
 */
package app.location

open class LatLng @JvmOverloads constructor(var latitude: Double = 0.0, var longitude: Double = 0.0,
		var provider: String? = "",
		var accuracy: Float = Float.NaN,
		var key: Int = 0) {
	companion object

}
