/*
 * Defines a small fixed set of data-type values, each wrapping a string, that can be passed
 * between Android components as a Parcelable. Lookup by string and iteration both cover only
 * PRIVATE and PUBLIC; CK_SPECIAL is reachable only through its constant.
 */
package com.heytap.cloudkit.libsync.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDataType implements Parcelable {
    private String type;

    private CloudDataType(String str) {
        this.type = str;
    }

    /**
     * Visits PRIVATE then PUBLIC; CK_SPECIAL is never passed to the action.
     */
    public static void forEach(CloudDataTypeAction cloudDataTypeAction) {
        cloudDataTypeAction.forEach(PRIVATE);
        cloudDataTypeAction.forEach(PUBLIC);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return this.type;
    }

    public void readFromParcel(Parcel parcel) {
        this.type = parcel.readString();
    }

    @Override
    public String toString() {
        return " CloudDataType:" + this.type + " ";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.type);
    }

    /**
     * Compares the argument with the constants' strings, so get("public") returns the PUBLIC
     * instance itself. Any other string, including "ck_special", and null all yield null.
     */
    public static CloudDataType get(String str) {
        CloudDataType cloudDataType = PRIVATE;
        if (cloudDataType.type.equals(str)) {
            return cloudDataType;
        }
        CloudDataType cloudDataType2 = PUBLIC;
        if (cloudDataType2.type.equals(str)) {
            return cloudDataType2;
        }
        return null;
    }

    public interface CloudDataTypeAction {
        void forEach(CloudDataType cloudDataType);
    }

    public static final Creator<CloudDataType> CREATOR = new Creator<CloudDataType>() {
        @Override // android.os.Parcelable.Creator
        public CloudDataType createFromParcel(Parcel parcel) {
            return new CloudDataType(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public CloudDataType[] newArray(int i) {
            return new CloudDataType[i];
        }
    };
    public static final CloudDataType PRIVATE = new CloudDataType("private");
    public static final CloudDataType PUBLIC = new CloudDataType("public");
    public static final CloudDataType CK_SPECIAL = new CloudDataType("ck_special");

    /**
     * Unparcelling creates a new instance rather than returning a constant. A received value must
     * therefore be compared by getType, not by ==.
     */
    protected CloudDataType(Parcel parcel) {
        this.type = parcel.readString();
    }
}
