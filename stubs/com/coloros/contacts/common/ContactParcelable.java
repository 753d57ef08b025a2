package com.coloros.contacts.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor contacts app's parcel of a picked contact, as it comes back in the
 * "SELECTED_CONTACTS" extra of the contact picker: the contact's name and primary phone number.
 */
public class ContactParcelable implements Parcelable {
    private String name;
    private String primaryPhone;

    public ContactParcelable() {
    }

    public ContactParcelable(String name, String primaryPhone) {
        this.name = name;
        this.primaryPhone = primaryPhone;
    }

    protected ContactParcelable(Parcel in) {
        this.name = in.readString();
        this.primaryPhone = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(primaryPhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactParcelable> CREATOR = new Creator<ContactParcelable>() {
        @Override
        public ContactParcelable createFromParcel(Parcel in) {
            return new ContactParcelable(in);
        }

        @Override
        public ContactParcelable[] newArray(int size) {
            return new ContactParcelable[size];
        }
    };
}
