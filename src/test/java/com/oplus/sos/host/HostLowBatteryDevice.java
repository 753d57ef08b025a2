/*
 * Sets up the phone by writing each piece into Robolectric's shadows of the given app's services.
 * In order, it installs a system UI package whose meta-data carries the feature flag, turns on the
 * messaging feature, adds the SIM with its telephony state, turns on location and sends the
 * battery's sticky broadcast. The steps don't depend on each other, but they must all run before
 * the code under test reads that state.
 */
package com.oplus.sos.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * The phone the low-battery help runs on, as far as Robolectric lacks it: the system UI package
 * that declares the feature (meta-data sos_low_battery_enable), texting, one SIM in slot 0 (subscription 1)
 * ready and in service, location on with its GPS and network providers, and the battery's sticky
 * status: discharging at 4 %.
 */
public final class HostLowBatteryDevice {
    /**
     * The same id serves as the active SIM's id and as the key of the per-subscription
     * TelephonyManager. A lookup by it therefore gets the manager that holds the SIM and service
     * state set below.
     */
    public static final int SUBSCRIPTION_ID = 1;

    private HostLowBatteryDevice() {
    }

    public static void install(Application app) {
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.applicationInfo = new ApplicationInfo();
        systemUi.applicationInfo.packageName = systemUi.packageName;
        // The flag sits in the application's meta-data bundle, so it is found through the
        // installed package's ApplicationInfo rather than as a system feature.
        systemUi.applicationInfo.metaData = new Bundle();
        systemUi.applicationInfo.metaData.putBoolean("sos_low_battery_enable", true);
        shadowOf(app.getPackageManager()).installPackage(systemUi);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);

        SubscriptionInfo sim = SubscriptionInfoBuilder.newBuilder()
                .setId(SUBSCRIPTION_ID).setSimSlotIndex(0).buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sim);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Slot 0 matches the SIM's slot index in its subscription info.
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(inService);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SUBSCRIPTION_ID, telephony);

        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Being sticky, the intent is returned right away to a registerReceiver call with a null
        // receiver. A level of 4 on a scale of 100 reads as 4 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 4)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
