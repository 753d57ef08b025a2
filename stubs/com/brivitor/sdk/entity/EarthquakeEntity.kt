package com.brivitor.sdk.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Stand-in for the earthquake SDK's warning entity: one earthquake event as seen from the phone's
 * place, built by QuakeManager.createWarningView. curIntensity is null when the phone's place is
 * unknown; curDistance is in km, curCountdown in seconds until the S wave arrives (0 once it has),
 * intensity the intensity as shown (one decimal, "" when unknown).
 */
class EarthquakeEntity(
    var eventId: Long = 0L,
    var update: Int = 0,
    var epicenter: String = "",
    var magnitude: Float = 0f,
    var depth: Float = 0f,
    var longitude: Float = 0f,
    var latitude: Float = 0f,
    var startAt: Long = 0L,
    var updateAt: Long = 0L,
    var curIntensity: Float? = null,
    var curDistance: Float = 0f,
    var curCountdown: Int = 0,
    var intensity: String = "",
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(eventId)
        dest.writeInt(update)
        dest.writeString(epicenter)
        dest.writeFloat(magnitude)
        dest.writeFloat(depth)
        dest.writeFloat(longitude)
        dest.writeFloat(latitude)
        dest.writeLong(startAt)
        dest.writeLong(updateAt)
        dest.writeValue(curIntensity)
        dest.writeFloat(curDistance)
        dest.writeInt(curCountdown)
        dest.writeString(intensity)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "EarthquakeEntity(eventId=$eventId, update=$update, magnitude=$magnitude, " +
            "curIntensity=$curIntensity, curDistance=$curDistance, curCountdown=$curCountdown)"

    companion object CREATOR : Parcelable.Creator<EarthquakeEntity> {
        override fun createFromParcel(parcel: Parcel): EarthquakeEntity = EarthquakeEntity(
            eventId = parcel.readLong(),
            update = parcel.readInt(),
            epicenter = parcel.readString().orEmpty(),
            magnitude = parcel.readFloat(),
            depth = parcel.readFloat(),
            longitude = parcel.readFloat(),
            latitude = parcel.readFloat(),
            startAt = parcel.readLong(),
            updateAt = parcel.readLong(),
            curIntensity = parcel.readValue(Float::class.java.classLoader) as? Float,
            curDistance = parcel.readFloat(),
            curCountdown = parcel.readInt(),
            intensity = parcel.readString().orEmpty(),
        )

        override fun newArray(size: Int): Array<EarthquakeEntity?> = arrayOfNulls(size)
    }
}
