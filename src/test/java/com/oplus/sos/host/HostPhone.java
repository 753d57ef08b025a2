package com.oplus.sos.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone the emergency-call tests run on, as a user has it: a SIM that is ready in slot 0
 * (subscription 1, its own number), a network in the given country, setup complete, and the
 * permissions the user granted. Plus the two things every test of a screen needs: waiting for the
 * app's background work and reading what a view shows.
 */
public final class HostPhone {
    public static final int SUB_ID = 1;
    public static final String OWN_NUMBER = "13700137000";

    private HostPhone() {
    }

    public static Application phoneIn(String countryIso, String... grantedPermissions) {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkCountryIso(countryIso);
        shadowOf(telephony).setSimCountryIso(countryIso);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        // A single-SIM phone: the SIM's and the default subscription's manager are the phone's.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SUB_ID, telephony);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID, telephony);
        SubscriptionInfo sim = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(SUB_ID).setSimSlotIndex(0).setNumber(OWN_NUMBER).setCountryIso(countryIso)
                .buildSubscriptionInfo();
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        subscriptions.setActiveSubscriptionInfos(sim);
        subscriptions.setPhoneNumber(SUB_ID, OWN_NUMBER);
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        shadowOf(app).grantPermissions(grantedPermissions);
        return app;
    }

    /** A validated mobile data connection, and location on with both providers. */
    public static void online(Application app) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** A network fix at the given place, as the location provider reports it. */
    public static void fix(Application app, double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    public static void waitForBackgroundWork() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts a view and its visible children show, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
