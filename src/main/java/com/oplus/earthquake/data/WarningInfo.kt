/*
 * Holds one earthquake warning (SDK entity, info data, status code and current address) so it can
 * be passed through a Parcel. The getters return a fixed default instead of failing when entity or
 * infoData is null. writeToParcel and createFromParcel must use the same field order.
 */
package com.oplus.earthquake.data

import android.os.Parcel
import android.os.Parcelable
import com.brivitor.sdk.entity.EarthquakeEntity

data class WarningInfo(
        var entity: EarthquakeEntity? = null,
        var infoData: EarthquakeInfoData? = null,
        var warningStatus: Int = -1,
        var currentAddress: EarthquakeAddress? = null,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Order is entity, infoData, status int, address; createFromParcel reads in this exact
        // order, so reordering or adding a field here must be mirrored there.
        dest.writeParcelable(entity, flags)
        dest.writeParcelable(infoData, flags)
        dest.writeInt(warningStatus)
        dest.writeParcelable(currentAddress, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WarningInfo> {
        override fun createFromParcel(parcel: Parcel): WarningInfo {
            // Positional arguments line up with the constructor: entity, infoData, warningStatus,
            // currentAddress.
            return WarningInfo(
                    parcel.readParcelable(WarningInfo::class.java.classLoader),
                    parcel.readParcelable(WarningInfo::class.java.classLoader),
                    parcel.readInt(),
                    parcel.readParcelable(WarningInfo::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<WarningInfo?> {
            return arrayOfNulls(size)
        }
    }

    // 初始化 entity 默认值，以避免 entity 为空指针问题

    fun getEpicenter(): String {
        return entity?.epicenter ?: ""
    }

    fun getCurIntensity(): Float {
        return entity?.curIntensity ?: 0.0f
    }

    fun getCountDown(): Int {
        return entity?.curCountdown ?: 0
    }

    fun getMagnitude(): Float {
        return entity?.magnitude ?: 0f
    }

    fun getEpicenterDistance(): Float {
        return entity?.curDistance ?: 0f
    }

    fun getDefaultSignature(): List<String> {
        return infoData?.data?.signature ?: emptyList()
    }

    fun getStartAt(): Long {
        // With no entity this returns the time of the call, so two calls can return different
        // values.
        return entity?.startAt ?: System.currentTimeMillis()
    }

    fun getIntensity(): String {
        return entity?.intensity ?: ""
    }

    fun setCountDown(countDown: Int) {
        // When entity is null the countdown is dropped and getCountDown keeps returning 0.
        entity?.apply {
            curCountdown = countDown
        }
    }
}
