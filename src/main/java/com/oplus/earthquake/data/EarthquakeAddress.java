package com.oplus.earthquake.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The phone's place for an earthquake warning: the fix (coordinates and fix time) and the
 * province, city and county names the geocoder or the scene service gave for it. The names may be
 * null or "" when no lookup was made. Parcelable, so it travels inside WarningInfo. The checks on
 * it (isValid, isGpsValid, isCountyCityNameEmpty) are the top-level functions of
 * EarthquakeAddress.kt.
 */
public class EarthquakeAddress implements Parcelable {
    public static final Creator<EarthquakeAddress> CREATOR = new Creator<EarthquakeAddress>() {
        @Override
        public EarthquakeAddress createFromParcel(Parcel in) {
            String province = in.readString();
            String city = in.readString();
            String county = in.readString();
            Location location = in.readParcelable(Location.class.getClassLoader());
            return new EarthquakeAddress(province, city, county, location);
        }

        @Override
        public EarthquakeAddress[] newArray(int size) {
            return new EarthquakeAddress[size];
        }
    };

    private String province;
    private String city;
    private String county;
    private Location location;

    /**
     * No place yet: no names and an empty fix (0/0 at time 0), which isValid rejects.
     */
    public EarthquakeAddress() {
        this(null, null, null, null);
    }

    /**
     * A fix whose names are still to be looked up.
     */
    public EarthquakeAddress(Location location) {
        this(null, null, null, location);
    }

    public EarthquakeAddress(String province, String city, String county, Location location) {
        setAddress(province, city, county, location);
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public Location getLocation() {
        return location;
    }

    public void setAddress(String province, String city, String county, Location location) {
        this.province = province;
        this.city = city;
        this.county = county;
        // A missing fix (a test hook may drop it) is kept as an empty one, so getLocation is never
        // null.
        this.location = location != null ? location : new Location("");
    }

    /**
     * Takes a new fix; the names are cleared because they belonged to the old one.
     */
    public void setAddress(Location location) {
        setAddress(null, null, null, location);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeParcelable(location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EarthquakeAddress{province=" + province + ", city=" + city + ", county=" + county
                + ", time=" + location.getTime() + "}";
    }
}
