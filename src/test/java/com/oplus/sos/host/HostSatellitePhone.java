package com.oplus.sos.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.oplus.evolution.SatelliteProxy;
import com.oplus.evolution.SatelliteReadyInfo;
import com.oplus.sos.SOSHelperApp;

import org.robolectric.RuntimeEnvironment;

import satellite.KotlinUtil;

/**
 * A phone with a satellite radio, as the app finds it when it starts: the radio's system feature,
 * the satellite modem service (the satellite SDK stand-in's modem) and the location permission the
 * user gave long before. Robolectric creates the application before a test runs, so tests name
 * this in @Config(application = HostSatellitePhone.class); it is the app, started on that phone.
 * outOfCoverage() is what happens when the phone leaves the mobile network: no cellular service
 * and no data, the modem turns the satellite mode on and is ready at the position it fixed.
 */
public class HostSatellitePhone extends SOSHelperApp {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).setSystemFeature(KotlinUtil.RADIO_SATELLITE_FEATURE, true);
        SatelliteProxy.install(true);
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        super.onCreate();
    }

    public static SatelliteProxy modem() {
        return SatelliteProxy.service();
    }

    /** The mobile network is lost; the modem goes to satellite mode, ready in slot 0 at the position. */
    public static void outOfCoverage(double latitude, double longitude) {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        ServiceState noService = new ServiceState();
        noService.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf(telephony).setServiceState(noService);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        modem().setModeState(true);
        modem().setServiceState(true);
        modem().setReady(0, new SatelliteReadyInfo(0, latitude, longitude, System.currentTimeMillis()));
    }
}
