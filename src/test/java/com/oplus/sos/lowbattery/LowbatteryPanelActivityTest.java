/*
 * Checks what each action on the low-battery notification does when tapped, in Robolectric, with
 * outgoing texts recorded through the HostSmsManager shadow. The single test posts the
 * notification with LowBatteryNotifier, picks an action by its title with action(), and launches
 * the panel from that action's saved intent with tap(). When a send needs a location,
 * runLocationServiceUntilFix() runs the LowBatteryService the panel started and feeds it a GPS
 * position, and assertTexted() then checks the texts. The steps share state: HostSmsManager.sent()
 * keeps every text from earlier steps, and the started and stopped service queues are read in
 * order, so the steps cannot be reordered freely.
 */
package com.oplus.sos.lowbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.garberex.appcompat.edittext.COUICardMultiInputView;
import com.garberex.appcompat.panel.COUIPanelFragment;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostLowBatteryDevice;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.service.LowBatteryService;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.MyContactPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import satellite.IdRes;
import satellite.StringRes;
import sos.notification.LowBatteryNotifier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class LowbatteryPanelActivityTest {
    /**
     * Set in setUp before each test and read by every helper, so the helpers only work after setUp
     * has run.
     */
    private Application app;

    @Before
    public void setUp() {
        // The key store and the low-battery device are installed before permissions are granted,
        // so both are in place before any code under test runs; the grants let the app's
        // permission checks pass for SMS, contacts, location, phone state and background activity
        // starts.
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        HostLowBatteryDevice.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
                "android.permission.START_ACTIVITIES_FROM_BACKGROUND");
    }

    /** The user taps a notification action: Android starts the panel with its saved intent. */
    private ActivityController<LowbatteryPanelActivity> tap(PendingIntent action) {
        // The saved intent is the Intent the action's PendingIntent wraps, so this starts the
        // panel as the system would; setup() takes it through create, start and resume, and idling
        // the main looper runs work the panel posted, so a finish or a shown dialog is visible to
        // the caller.
        Intent intent = shadowOf(action).getSavedIntent();
        ActivityController<LowbatteryPanelActivity> controller = Robolectric.buildActivity(LowbatteryPanelActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private Notification.Action action(int notificationId, String title) {
        // When no notification with this id is posted, reading its actions throws a
        // NullPointerException, not the AssertionError below.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notificationId);
        for (Notification.Action action : notification.actions) {
            // Titles are CharSequences that may not be Strings, so contentEquals compares their
            // characters rather than calling equals on a String.
            if (title.contentEquals(action.title)) {
                return action;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /** Android runs the location service the panel started; the phone then gets a GPS fix. */
    private void runLocationServiceUntilFix() {
        // getNextStartedService removes the start it returns from the queue, so each call checks
        // exactly one service start made by the panel, and that start must carry location_type 5.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LowBatteryService.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("location_type", -1));
        // Flags 0 and start id 1; idling the looper for three seconds runs work the service
        // schedules in that window before the position arrives.
        Robolectric.buildService(LowBatteryService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The simulated position goes to the location listeners the service registered, and the
        // idle that follows runs the sends it triggers.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Expects exactly two texts, in the order the contacts were added. Each one starts with the
     * prefix, the message, a newline and the location line, and its map link lists 121.47 first,
     * so the link gives the longitude before the latitude.
     */
    private static void assertTexted(List<HostSmsManager.Sent> texts, String message) {
        assertEquals(2, texts.size());
        assertEquals("13800138000", texts.get(0).destination);
        assertEquals("13900139000", texts.get(1).destination);
        for (HostSmsManager.Sent text : texts) {
            assertTrue(text.text, text.text.startsWith("[Low battery help] " + message + "\nMy location at "));
            assertTrue(text.text, text.text.contains("https://uri.amap.com/marker?position=121.47"));
        }
    }

    @Test
    public void theNotificationActionsSendEditSilenceAndCancel() {
        // Two contacts and the switch turned on are what make the notifier post notification 101
        // with its actions.
        MyContactPrefs contacts = new MyContactPrefs(app);
        contacts.addContact(contacts.getContact("13800138000"));
        contacts.addContact(contacts.getContact("13900139000"));
        LowBatteryUtils.setLowBatterySettingsSwitch(app, true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        String defaultMessage = app.getString(StringRes.lowbattery_message_default);

        // "Send": no screen; the low-battery message with the location goes to both contacts.
        LowBatteryNotifier.sendLowBatteryNotification(app);
        // Send shows no screen: the panel is already finishing. The texts go out only after the
        // service gets a position, and by then notification 101 has been removed.
        ActivityController<LowbatteryPanelActivity> send = tap(action(101, "Send").actionIntent);
        assertTrue(send.get().isFinishing());
        send.destroy();
        runLocationServiceUntilFix();
        assertTexted(HostSmsManager.sent(), defaultMessage);
        assertNull(shadowOf(notifications).getNotification(101));

        // "Edit": the panel shows the message; the user rewrites it and sends.
        LowBatteryNotifier.sendLowBatteryNotification(app);
        // The Edit sheet is looked up by its fragment tag, and its input starts out holding the
        // default message.
        ActivityController<LowbatteryPanelActivity> edit = tap(action(101, "Edit").actionIntent);
        DialogFragment sheet = (DialogFragment) edit.get().getSupportFragmentManager().findFragmentByTag("share_location_dialog");
        EditText message = ((COUICardMultiInputView) sheet.getDialog().findViewById(IdRes.message_input)).getEditText();
        assertEquals(defaultMessage, message.getText().toString());
        message.setText("Battery nearly flat, I am on the last bus home.");
        // Sending goes through the toolbar menu item of the panel fragment inside the sheet;
        // performIdentifierAction returns true only when the item is handled.
        COUIPanelFragment panel = (COUIPanelFragment) sheet.getChildFragmentManager().getFragments().get(0);
        assertTrue(panel.getToolbar().getMenu().performIdentifierAction(IdRes.menuSend, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(edit.get().isFinishing());
        edit.destroy();
        runLocationServiceUntilFix();
        // sent() still holds the two texts from the Send step, so the texts for the edited message
        // start at index 2.
        List<HostSmsManager.Sent> all = HostSmsManager.sent();
        assertTexted(all.subList(2, all.size()), "Battery nearly flat, I am on the last bus home.");

        // "Don't remind me" on the guide shown while the help is off silences the next alert.
        // Posting the guide leaves a main alert still showing with its own tap action.
        LowBatteryNotifier.sendLowBatteryNotification(app);
        // With the switch off, the broadcast posts the guide as notification 102 and leaves alert
        // 101 showing; its content intent still carries the type contentIntent.
        LowBatteryUtils.setLowBatterySettingsSwitch(app, false);
        app.sendBroadcast(new Intent("oplus.intent.action.SOS_LOW_BATTERY_NOTIFICATION"));
        ShadowLooper.idleMainLooper();
        assertEquals("contentIntent", shadowOf(shadowOf(notifications).getNotification(101).contentIntent)
                .getSavedIntent().getStringExtra("intentType"));
        // After Don't remind me, the guide is gone, and a second broadcast does not post it again.
        tap(action(102, "Don't remind me").actionIntent).destroy();
        assertNull(shadowOf(notifications).getNotification(102));
        app.sendBroadcast(new Intent("oplus.intent.action.SOS_LOW_BATTERY_NOTIFICATION"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(102));

        // "Cancel": the notification goes and the low-battery service stops.
        LowBatteryUtils.setLowBatterySettingsSwitch(app, true);
        LowBatteryNotifier.sendLowBatteryNotification(app);
        ActivityController<LowbatteryPanelActivity> cancel = tap(action(101, "Cancel").actionIntent);
        assertTrue(cancel.get().isFinishing());
        assertNull(shadowOf(notifications).getNotification(101));
        // Cancel must stop LowBatteryService; getNextStoppedService removes the stop it returns,
        // in the same way as the started queue.
        assertEquals(LowBatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With the location left out in the settings, "Send" texts at once, without a location.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_switch_key_lowbattery_location", false).apply();
        LowBatteryNotifier.sendLowBatteryNotification(app);
        tap(action(101, "Send").actionIntent).destroy();
        assertNull(shadowOf(app).getNextStartedService());
        all = HostSmsManager.sent();
        assertEquals(6, all.size());
        assertEquals("[Low battery help] " + defaultMessage, all.get(4).text);
        assertEquals("[Low battery help] " + defaultMessage, all.get(5).text);
    }
}
