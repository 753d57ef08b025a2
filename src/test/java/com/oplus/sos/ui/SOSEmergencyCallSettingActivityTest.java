/*
 * Exercises the emergency messages and location settings screen opened by its action intent. setUp
 * grants the permissions, installs a system UI package carrying the sos_low_battery_enable
 * meta-data flag and sends a sticky battery broadcast saying the phone is discharging; that is the
 * device state under which the low-battery entries are expected. The first test walks the consent
 * dialogs, the rule that the send-message switch needs an emergency contact, the send-time choice,
 * two more switches and the share panel, then reopens the screen to see every choice read back.
 * The second test follows the two guide notifications into the screen and checks that they are
 * cleared.
 */
package com.oplus.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.sos.R;
import com.oplus.sos.host.HostContacts;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.autocall.EmergencyNumberRepository;
import sos.notification.LowBatteryNotifier;
import sos.notification.SosNotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class SOSEmergencyCallSettingActivityTest {
    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        HostContacts.install();
        app = RuntimeEnvironment.getApplication();
        // The taps below expect only the named dialogs, with all of these permissions already
        // held.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.SEND_SMS",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.CALL_PHONE",
                "android.permission.READ_PHONE_STATE", "android.permission.POST_NOTIFICATIONS");
        // A device whose system UI offers the low-battery help (its meta-data says so).
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.applicationInfo = new ApplicationInfo();
        systemUi.applicationInfo.packageName = systemUi.packageName;
        systemUi.applicationInfo.metaData = new Bundle();
        systemUi.applicationInfo.metaData.putBoolean("sos_low_battery_enable", true);
        // The flag sits in applicationInfo.metaData of a package named com.android.systemui, so
        // both packageName fields are set before installing it.
        shadowOf(app.getPackageManager()).installPackage(systemUi);
        // The phone runs on its battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /**
     * Finds the settings list by its container id; the cast assumes the activity is a
     * FragmentActivity.
     */
    private static PreferenceFragmentCompat fragmentOf(Activity activity) {
        return (PreferenceFragmentCompat) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.emergency_call_setting_fragment);
    }

    /**
     * Throws a cast error if the key names a preference that is not a switch, and a null pointer
     * error if the key is absent.
     */
    private static boolean on(PreferenceFragmentCompat fragment, String key) {
        return ((SwitchPreferenceCompat) fragment.findPreference(key)).isChecked();
    }

    @Test
    public void aNewUserTurnsOnTheMessagesChoosesWhenAndSharesAndItReadsBack() {
        Activity activity = Screens.open(new Intent("oplus.intent.action.SOS_LOCATION_SHARE"));
        PreferenceFragmentCompat fragment = fragmentOf(activity);
        // The dialog shown on opening must be agreed to before the list is used.
        Screens.tap(Screens.dialog(), "Agree and continue");
        assertEquals(Arrays.asList("Send location to emergency contacts", "When to send", "Emergency alarm assistance",
                "Low battery", "Send location when battery is low", "Share location now"), Screens.titles(fragment.getPreferenceScreen()));

        // Without an emergency contact the switch stays off and the user is sent to add one.
        Screens.tap(fragment.findPreference("pref_key_sos_send_message_merge"));
        // Turning the switch on first asks for consent, then, with no contact saved, offers "Add".
        Screens.tap(Screens.dialog(), "Agree and use");
        Screens.tap(Screens.dialog(), "Add");
        // The Add button must open the contacts settings screen, not turn the switch on.
        assertEquals(EmergencyContactsSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(on(fragment, "pref_key_sos_send_message_merge"));

        EmergencyNumberRepository.getInstance().addMyEmergencyContacts(
                Collections.singletonList(new MyContactPrefs(app).getContact("13800138001")));
        // The contact is saved now and the earlier consent is not asked again, so one tap turns
        // the switch on.
        Screens.tap(fragment.findPreference("pref_key_sos_send_message_merge"));
        assertTrue(on(fragment, "pref_key_sos_send_message_merge"));

        COUIPreference sendTime = fragment.findPreference("pref_key_sos_send_time");
        // Before any choice the summary shows only the default moment.
        assertEquals("After you call an emergency number", sendTime.getAssignment().toString());
        Screens.tap(sendTime);
        Screens.tap(Screens.dialog(), "When the phone has not been used for a long time");
        Screens.tap(Screens.dialog(), "OK");
        // Both chosen moments are joined into one summary, the default first.
        assertEquals("After you call an emergency number, or when the phone has not been used for a long time", sendTime.getAssignment().toString());

        // Alarm assistance needs its own consent, while the low-battery switch below turns on with
        // a single tap.
        Screens.tap(fragment.findPreference("pref_key_alarm_assistance"));
        Screens.tap(Screens.dialog(), "Agree and use");
        assertTrue(on(fragment, "pref_key_alarm_assistance"));
        Screens.tap(fragment.findPreference("switch_key_lowbattery_settings"));
        assertTrue(on(fragment, "switch_key_lowbattery_settings"));

        // "Share location now" opens the share panel with the emergency contact.
        Screens.tap(fragment.findPreference("pref_key_sos_share_immediately"));
        // The panel is a dialog fragment found by its tag; its window's texts must include the
        // saved contact's number.
        DialogFragment panel = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("share_location_dialog");
        assertTrue(Screens.texts(panel.getDialog().getWindow().getDecorView()).contains("13800138001"));
        activity.finish();

        // A new activity instance must read every choice back from storage, not from the finished
        // screen.
        PreferenceFragmentCompat reopened = fragmentOf(Screens.open(new Intent("oplus.intent.action.SOS_LOCATION_SHARE")));
        assertTrue(on(reopened, "pref_key_sos_send_message_merge"));
        assertTrue(on(reopened, "pref_key_alarm_assistance"));
        assertTrue(on(reopened, "switch_key_lowbattery_settings"));
        assertEquals("After you call an emergency number, or when the phone has not been used for a long time",
                ((COUIPreference) reopened.findPreference("pref_key_sos_send_time")).getAssignment().toString());
    }

    @Test
    public void theGuideNotificationsOpenTheScreenAndAreCleared() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        SosNotificationHelper.sendAlarmAssistanceGuideNotification(app);
        // The guide is fetched by the notification id it is posted under.
        Notification guide = shadowOf(notifications).getNotification(1001);
        // The second action is the one titled "Set now".
        Notification.Action setNow = guide.actions[1];
        assertEquals("Set now", setNow.title.toString());
        Activity opened = Screens.open(shadowOf(setNow.actionIntent).getSavedIntent());
        assertTrue(opened instanceof SOSEmergencyCallSettingActivity);
        // Opening the screen from the action must cancel the guide.
        assertNull(shadowOf(notifications).getNotification(1001));

        LowBatteryNotifier.sendLowBatteryGuideNotification(app);
        // The alarm guide is already gone, so the low-battery guide is the first notification.
        Notification lowBattery = shadowOf(notifications).getAllNotifications().get(0);
        // not_remind starts false and must turn true once the low-battery guide has been opened.
        assertFalse(PrefsHelper.getBoolean("not_remind", false));
        opened = Screens.open(shadowOf(lowBattery.contentIntent).getSavedIntent());
        assertTrue(opened instanceof SOSEmergencyCallSettingActivity);
        assertTrue(PrefsHelper.getBoolean("not_remind", false));
        // Opening clears the low-battery guide too, leaving no notification at all.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
