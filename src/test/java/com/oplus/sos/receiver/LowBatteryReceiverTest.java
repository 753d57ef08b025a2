/*
 * Checks the low-battery broadcast receiver: with the switch on and the battery discharging
 * outside the quiet hours, it starts LowBatteryService for a location and posts notification 101,
 * whose content intent and three actions all open LowbatteryPanelActivity with different
 * intentType extras. The second test covers charging and the quiet hours, both of which must post
 * nothing, and a disabled GPS provider, which posts the notification at once with no service.
 * panelIntentType() unwraps a PendingIntent, checks its target activity and returns its type.
 */
package com.oplus.sos.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostLowBatteryDevice;
import com.oplus.sos.lowbattery.LowbatteryPanelActivity;
import com.oplus.sos.service.LowBatteryService;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.PrefsHelper;

import satellite.StringRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        HostLowBatteryDevice.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
                "android.permission.START_ACTIVITIES_FROM_BACKGROUND");
    }

    @Test
    public void theLowBatteryBroadcastPostsTheNotificationWithItsActions() {
        MyContactPrefs contacts = new MyContactPrefs(app);
        contacts.addContact(contacts.getContact("13800138000"));
        contacts.addContact(contacts.getContact("13900139000"));
        LowBatteryUtils.setLowBatterySettingsSwitch(app, true);

        app.sendBroadcast(new Intent("oplus.intent.action.SOS_LOW_BATTERY_NOTIFICATION"));
        ShadowLooper.idleMainLooper();

        // With GPS available, the receiver starts the service, and the notification is read only
        // after the service has had three seconds of idling and a position.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LowBatteryService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LowBatteryService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        assertNotNull(posted);
        assertEquals(app.getString(StringRes.low_battery_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("contentIntent", panelIntentType(posted.contentIntent));
        // The actions are checked by position: Cancel, Edit, Send. Code that picks an action by
        // index depends on this order.
        assertEquals(3, posted.actions.length);
        assertEquals("Cancel", posted.actions[0].title.toString());
        assertEquals("cancelIntent", panelIntentType(posted.actions[0].actionIntent));
        assertEquals("Edit", posted.actions[1].title.toString());
        assertEquals("editIntent", panelIntentType(posted.actions[1].actionIntent));
        assertEquals("Send", posted.actions[2].title.toString());
        assertEquals("sendIntent", panelIntentType(posted.actions[2].actionIntent));
    }

    @Test
    public void theAlertIsSilentWhileChargingOrInItsQuietHoursAndWithoutLocationPostsAtOnce() {
        MyContactPrefs contacts = new MyContactPrefs(app);
        contacts.addContact(contacts.getContact("13800138000"));
        LowBatteryUtils.setLowBatterySettingsSwitch(app, true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // Charging: nothing.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent("oplus.intent.action.SOS_LOW_BATTERY_NOTIFICATION"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(notifications).getNotification(101));

        // Discharging, but inside the no-reminder hours (an hour either side of now, across
        // midnight when it falls there): nothing.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The quiet window runs from an hour before now to an hour after; adding 23 instead of
        // subtracting 1 keeps the value off negatives, so at hour 0 it runs from 23 to 1, and at
        // hour 23 from 22 to 0, across midnight.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PrefsHelper.putInt("preference_key_not_remind_from_time_hour", (hour + 23) % 24);
        PrefsHelper.putInt("preference_key_not_remind_to_time_hour", (hour + 1) % 24);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_switch_key_lowbattery_not_remind_time", true).apply();
        app.sendBroadcast(new Intent("oplus.intent.action.SOS_LOW_BATTERY_NOTIFICATION"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(notifications).getNotification(101));

        // Outside those hours with location off: the notification comes at once, no location
        // is sought.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_switch_key_lowbattery_not_remind_time", false).apply();
        // With the GPS provider off, no service is started and the notification is posted straight
        // away, with Send still at index 2.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent("oplus.intent.action.SOS_LOW_BATTERY_NOTIFICATION"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("sendIntent", panelIntentType(shadowOf(notifications).getNotification(101).actions[2].actionIntent));
    }

    /**
     * Fails unless the wrapped intent targets the panel activity, and returns the intentType extra
     * that tells the panel which action was tapped.
     */
    private static String panelIntentType(PendingIntent pendingIntent) {
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        assertEquals(LowbatteryPanelActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("intentType");
    }
}
