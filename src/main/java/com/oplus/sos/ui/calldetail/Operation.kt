/*
 * Describes one step as an integer type plus a Bundle of arguments, with an optional link to the
 * step that follows. A whole chain can therefore be parcelled as one object. Writing and reading
 * walk the chain recursively, and equality and hashing also take in every following step.
 */
package com.oplus.sos.ui.calldetail

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class Operation(val type: Int, val arg: Bundle = Bundle(), var nextOperation: Operation? = null) :
    Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeBundle(arg)

        // A marker of 1 or 0 tells the reader whether another Operation follows. The next step is
        // written inline in the same parcel, so a chain of n steps is nested n levels deep.
        if (nextOperation != null) {
            dest.writeInt(1)
            nextOperation!!.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Operation) return false
        if (type != other.type) return false
        if (arg != other.arg) return false
        if (nextOperation != other.nextOperation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + arg.hashCode()
        result = 31 * result + (nextOperation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Operation(type=$type, arg=$arg, nextOperation=$nextOperation)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Operation> = OperationCreator()
    }

    class OperationCreator : Parcelable.Creator<Operation> {
        override fun createFromParcel(`in`: Parcel): Operation {
            val type: Int = `in`.readInt()
            // The class loader of Operation is passed so that Parcelable values inside the bundle
            // can be resolved. arg is never null when written, which is why the assertion below
            // expects a bundle back.
            val bundle: Bundle? = `in`.readBundle(Operation::class.java.classLoader)
            // Reads the marker that follows the bundle; a 1 decodes the next Operation recursively
            // before this one is built.
            val nextOperation = if (`in`.readInt() == 0) null else CREATOR.createFromParcel(`in`)

            return Operation(type, bundle!!, nextOperation)
        }

        override fun newArray(size: Int): Array<Operation?> {
            return arrayOfNulls(size)
        }
    }
}
