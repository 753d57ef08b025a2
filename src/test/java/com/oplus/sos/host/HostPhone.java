package com.oplus.sos.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The phone the sharing flows run on: the app's permissions granted as the user would grant them
 * (and the background-start permission the system app holds), location services on, a validated
 * mobile data network, one SIM in service (subscription 1 in slot 0, the default for calls and
 * texts) with the phone's messaging app as the default SMS app, and location fixes handed to the
 * app through LocationManager.
 */
public final class HostPhone {
    public static final String MESSAGING_APP = "com.android.mms";

    private HostPhone() {
    }

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS, "android.permission.START_ACTIVITIES_FROM_BACKGROUND");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        shadowOf(subscriptions).setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder
                .newBuilder().setId(1).setSimSlotIndex(0).setNumber("13700137000").buildSubscriptionInfo());
        shadowOf(subscriptions).setPhoneNumber(1, "13700137000");
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(1);
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGING_APP);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(inService);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
    }

    /** A network fix at the given place, as the location provider reports it. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(location);
        settle();
    }

    /** Lets the app's main-thread work and the services it started run once. */
    public static void settle() {
        ShadowLooper.idleMainLooper();
        HostServices.run();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits (in short real sleeps, the app's senders are threads) until the condition holds,
     * running the main looper and started services meanwhile; false after the timeout.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // The emergency-call tests' phone: a SIM in a given country, its number, and reading views.
    public static final int SUB_ID = 1;
    public static final String OWN_NUMBER = "13700137000";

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
