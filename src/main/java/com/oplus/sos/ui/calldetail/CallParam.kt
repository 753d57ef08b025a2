/*
 * Bundles a number to dial, a display name and an emergency type code into one value that can be
 * sent in a Parcel. Equality and hashing cover all three fields, so two instances holding the same
 * values are interchangeable.
 */
package com.oplus.sos.ui.calldetail

import android.os.Parcel
import android.os.Parcelable

class CallParam(val dialNumber: String, val name: String, val emergencyType: Int) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The fields are written in a fixed order, and createFromParcel reads them back in that
        // same order; changing the order on either side breaks decoding.
        dest.writeString(dialNumber)
        dest.writeString(name)
        dest.writeInt(emergencyType)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallParam) return false
        if (dialNumber != other.dialNumber) return false
        if (name != other.name) return false
        if (emergencyType != other.emergencyType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialNumber.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + emergencyType
        return result
    }

    override fun toString(): String {
        return "CallParam(dialNumber=$dialNumber, name=$name, emergencyType=$emergencyType)"
    }



    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallParam> = CallParamCreator()
    }

    class CallParamCreator : Parcelable.Creator<CallParam> {
        override fun createFromParcel(parcel: Parcel): CallParam {
            // Both strings come from non-null properties, so the non-null assertions hold for any
            // parcel that writeToParcel produced.
            return CallParam(parcel.readString()!!, parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<CallParam?> {
            return arrayOfNulls(size)
        }
    }
}
