package com.oplus.sos.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoding service, which Robolectric lacks (its Geocoder answers nothing): it knows
 * the places a test names and answers a reverse lookup with the nearest of them. Tests use it with
 * @Config(shadows = HostGeocoder.class).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> PLACES = new ArrayList<>();

    /** A place the service knows: its point and its province, city and district. */
    public static synchronized void place(double latitude, double longitude, String province, String city, String district) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        PLACES.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        synchronized (HostGeocoder.class) {
            List<Address> nearest = new ArrayList<>(PLACES);
            nearest.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
            return new ArrayList<>(nearest.subList(0, Math.min(maxResults, nearest.size())));
        }
    }
}
