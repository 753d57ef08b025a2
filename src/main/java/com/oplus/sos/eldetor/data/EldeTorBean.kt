/*
 * Holds a person's profile and medical details as twelve strings that default to empty. Gson maps
 * them by their SerializedName keys, and Parcel carries them in one fixed field order. The copy
 * constructor creates an independent instance. Equality and hashing ignore rhBloodType while
 * bloodType is empty.
 */
package com.oplus.sos.eldetor.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class EldeTorBean : Parcelable {
    constructor()

    /**
     * Reads fields in the exact order writeToParcel writes them, and orEmpty turns a null string
     * into "". Adding, removing or reordering a field must change both places together.
     */
    constructor(source: Parcel) {
        name = source.readString().orEmpty()
        height = source.readString().orEmpty()
        weight = source.readString().orEmpty()
        address = source.readString().orEmpty()
        sex = source.readString().orEmpty()
        bloodType = source.readString().orEmpty()
        rhBloodType = source.readString().orEmpty()
        birthDate = source.readString().orEmpty()
        medicalcondition = source.readString().orEmpty()
        medication = source.readString().orEmpty()
        allergies = source.readString().orEmpty()
        remarks = source.readString().orEmpty()
    }

    /**
     * Copies every field, including rhBloodType. Since strings are immutable, later edits to
     * either bean do not affect the other.
     */
    constructor(source: EldeTorBean) {
        name = source.name
        height = source.height
        weight = source.weight
        address = source.address
        sex = source.sex
        bloodType = source.bloodType
        rhBloodType = source.rhBloodType
        birthDate = source.birthDate
        medicalcondition = source.medicalcondition
        medication = source.medication
        allergies = source.allergies
        remarks = source.remarks
    }

    /**
     * The JSON keys are fixed by these annotations, so renaming a property does not change the
     * stored key.
     */
    @SerializedName("name")
    var name = ""
    @SerializedName("height")
    var height = ""
    @SerializedName("weight")
    var weight = ""
    @SerializedName("address")
    var address = ""
    @SerializedName("sex")
    var sex = ""
    @SerializedName("bloodType")
    var bloodType = ""
    @SerializedName("rhBloodType")
    var rhBloodType = ""
    @SerializedName("birthDate")
    var birthDate = ""
    @SerializedName("medicalcondition")
    var medicalcondition = ""
    @SerializedName("medication")
    var medication = ""
    @SerializedName("allergies")
    var allergies = ""
    @SerializedName("remarks")
    var remarks = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EldeTorBean

        if (name != other.name) return false
        if (height != other.height) return false
        if (weight != other.weight) return false
        if (address != other.address) return false
        if (sex != other.sex) return false
        if (bloodType != other.bloodType) return false
        // rhBloodType counts only when a blood type is set. bloodType is already known to be equal
        // here, so checking this side alone is enough. For example, two beans with bloodType ""
        // and rhBloodType "+" versus "-" are equal.
        if (bloodType.isNotEmpty()) {
            if (rhBloodType != other.rhBloodType) return false
        }
        if (birthDate != other.birthDate) return false
        if (medicalcondition != other.medicalcondition) return false
        if (medication != other.medication) return false
        if (allergies != other.allergies) return false
        if (remarks != other.remarks) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + weight.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + sex.hashCode()
        result = 31 * result + bloodType.hashCode()
        // Matches the equals rule, so beans that differ only in rhBloodType with an empty
        // bloodType get the same hash.
        result = 31 * result + (if (bloodType.isNotEmpty()) rhBloodType.hashCode() else 0)
        result = 31 * result + birthDate.hashCode()
        result = 31 * result + medicalcondition.hashCode()
        result = 31 * result + medication.hashCode()
        result = 31 * result + allergies.hashCode()
        result = 31 * result + remarks.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the contract the Parcel constructor reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(height)
        writeString(weight)
        writeString(address)
        writeString(sex)
        writeString(bloodType)
        writeString(rhBloodType)
        writeString(birthDate)
        writeString(medicalcondition)
        writeString(medication)
        writeString(allergies)
        writeString(remarks)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EldeTorBean> =
            object : Parcelable.Creator<EldeTorBean> {
                // Delegates to the Parcel constructor, so the field order is defined there and in
                // writeToParcel.
                override fun createFromParcel(source: Parcel): EldeTorBean =
                    EldeTorBean(source)

                override fun newArray(size: Int): Array<EldeTorBean?> =
                    arrayOfNulls(size)
            }
    }
}
