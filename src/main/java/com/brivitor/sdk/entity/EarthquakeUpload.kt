/*
 * Holds one earthquake event record and lets Android pass it between components as a Parcel.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order, so the two must change together. equals and hashCode look only at eventId, so
 * records sharing an id count as duplicates in sets and maps.
 */
package com.brivitor.sdk.entity

import android.os.Parcel
import android.os.Parcelable

class EarthquakeUpload() : Parcelable {
    var type: Int? = null
    var eventId: Long? = null
    var longitude: Float? = null
    var latitude: Float? = null
    var location = ""
    var intensity: Float? = null
    var countdown: Int? = null
    var distance: Float? = null
    var result: Int? = null
    var trigger: Int? = null
    var area: Int? = null
    var scene: Int? = null
    var movement: Int? = null
    var delay: Int? = null

    override fun describeContents() = 0

    /**
     * Two uploads whose eventId is both null also compare equal; any other type falls back to
     * identity and so gives false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is EarthquakeUpload) {
            other.eventId == eventId
        } else {
            super.equals(other)
        }
    }

    /**
     * Kept consistent with equals: a null eventId hashes to 0.
     */
    override fun hashCode() = eventId?.hashCode() ?: 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(type)
        parcel.writeValue(eventId)
        parcel.writeValue(longitude)
        parcel.writeValue(latitude)
        // location uses writeString and is read with readString at the same position; the non-null
        // property means the later !! finds a value.
        parcel.writeString(location)
        parcel.writeValue(intensity)
        parcel.writeValue(countdown)
        parcel.writeValue(distance)
        parcel.writeValue(result)
        parcel.writeValue(trigger)
        parcel.writeValue(area)
        parcel.writeValue(scene)
        parcel.writeValue(movement)
        parcel.writeValue(delay)
    }

    companion object CREATOR : Parcelable.Creator<EarthquakeUpload> {
        override fun createFromParcel(parcel: Parcel) = EarthquakeUpload(parcel)

        override fun newArray(size: Int) = arrayOfNulls<EarthquakeUpload>(size)
    }

    constructor(parcel: Parcel) : this() {
        // writeValue tags each value with its type, so readValue returns boxed Int, Long or Float;
        // as? turns a null or mismatched value into null instead of throwing.
        val intVal = Int::class.java.classLoader
        val longVal = Long::class.java.classLoader
        val floatVal = Float::class.java.classLoader

        type = parcel.readValue(intVal) as? Int
        eventId = parcel.readValue(longVal) as? Long
        longitude = parcel.readValue(floatVal) as? Float
        latitude = parcel.readValue(floatVal) as? Float
        location = parcel.readString()!!
        intensity = parcel.readValue(floatVal) as? Float
        countdown = parcel.readValue(intVal) as? Int
        distance = parcel.readValue(floatVal) as? Float
        result = parcel.readValue(intVal) as? Int
        trigger = parcel.readValue(intVal) as? Int
        area = parcel.readValue(intVal) as? Int
        scene = parcel.readValue(intVal) as? Int
        movement = parcel.readValue(intVal) as? Int
        delay = parcel.readValue(intVal) as? Int
    }
}
