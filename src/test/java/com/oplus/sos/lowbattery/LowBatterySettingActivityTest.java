/*
 * Walks the low-battery settings screen through one user session. The screen is reached from the
 * main settings screen; the test sets the alert switch, the quiet hours, the message and the
 * contacts, sends a text at once, and reopens the screen to see that everything was kept.
 * Activities, the picker and the service are started by the test from the intents Robolectric
 * records, in the order Android would run them.
 */
package com.oplus.sos.lowbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.garberex.appcompat.picker.COUITimeLimitPicker;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;
import com.oplus.sos.host.HostLowBatteryDevice;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.service.LowBatteryService;
import com.oplus.sos.ui.SOSHelperSettingActivity;
import com.oplus.sos.utils.MyContactPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.oplus.sos.R;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.location.SosContact;
import satellite.IdRes;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp", shadows = HostSmsManager.class)
public class LowBatterySettingActivityTest {
    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        HostLowBatteryDevice.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The preferences fragment is found by its container id on the controller passed in, so a
     * fresh controller gives its own fragment.
     */
    private static PreferenceFragmentCompat screen(ActivityController<LowBatterySettingActivity> controller) {
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(IdRes.preference_setting_key);
    }

    private static View row(PreferenceFragmentCompat screen, int id) {
        // Looks only inside the preference list, so views elsewhere in the activity are not found;
        // a missing view fails with its id.
        View view = screen.getListView().findViewById(id);
        assertTrue("no view " + id, view != null);
        return view;
    }

    private ActivityController<LowBatterySettingActivity> open(Intent intent) {
        // setup() runs the activity to resumed, and settle lets its background work catch up
        // before the test touches it.
        ActivityController<LowBatterySettingActivity> controller = Robolectric.buildActivity(LowBatterySettingActivity.class, intent).setup();
        Screens.settle();
        return controller;
    }

    @Test
    public void theSettingsKeepSwitchHoursTextAndContactsAcrossReopening() {
        MyContactPrefs contacts = new MyContactPrefs(app);
        // Three emergency contacts are stored first; the low-battery screen uses none of them
        // until some are picked.
        contacts.addContact(contacts.getContact("13800138000"));
        contacts.addContact(contacts.getContact("13900139000"));
        contacts.addContact(contacts.getContact("13700137000"));

        // The main screen's "Low battery help" entry opens the screen.
        SOSHelperSettingActivity main = Robolectric.buildActivity(SOSHelperSettingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ((PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentByTag("sos-main-fragment"))
                .findPreference("pref_key_lowbattery_help").performClick();
        // The entry starts the screen for a result, so the intent comes from the main activity's
        // record; it is kept for the reopening at the end.
        Intent entry = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<LowBatterySettingActivity> settings = open(entry);
        PreferenceFragmentCompat screen = screen(settings);

        // The alert switch and the no-reminder hours, 22:00 to 7:00.
        screen.findPreference("switch_key_lowbattery_settings").performClick();
        Screens.settle();
        screen.findPreference("pref_switch_key_lowbattery_not_remind_time").performClick();
        Screens.settle();
        // The from picker becomes visible only after its row is tapped, which the next assertion
        // confirms.
        row(screen, R.id.time_picker_not_remind_linear_from).performClick();
        COUITimeLimitPicker from = (COUITimeLimitPicker) row(screen, R.id.time_picker_not_remind_time_from);
        assertEquals(View.VISIBLE, from.getVisibility());
        // 22 is the start hour; the end hour, 7, is set on the second picker below.
        from.setCurrentHour(22);
        row(screen, R.id.time_picker_not_remind_linear_to).performClick();
        ((COUITimeLimitPicker) row(screen, R.id.time_picker_not_remind_time_to)).setCurrentHour(7);

        // The message, through the editor that the edit icon opens.
        row(screen, IdRes.edit_icon).performClick();
        // The editor is the latest dialog shown; its confirm action is a toolbar menu item, fired
        // by id.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(IdRes.low_battery_message_edit_text)).setText("Phone almost dead, call my office.");
        ((COUIToolbar) editor.findViewById(IdRes.low_battery_message_toolbar)).getMenu().performIdentifierAction(IdRes.menu_confirm, 0);
        Screens.settle();

        // Leaving with the help on and nobody to text is stopped by a dialog whose "Add contact"
        // opens the picker; two of the three emergency contacts are ticked there.
        settings.get().onBackPressed();
        // With the help switched on and no contact saved, back shows this dialog instead of
        // finishing.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(settings.get().isFinishing());
        // The positive button is the dialog's add-contact choice; it starts the picker for a
        // result.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertEquals(AddContactsActivity.class.getName(), pick.getComponent().getClassName());
        // No contact is saved yet, so the picker gets all five places.
        assertEquals(5, pick.getIntExtra("recipientLimitNumbers", -1));
        // The settings screen goes to the background before the picker is built, as when one
        // activity covers another.
        settings.pause().stop();
        ActivityController<AddContactsActivity> picker = Robolectric.buildActivity(AddContactsActivity.class, pick).setup();
        ListView list = picker.get().findViewById(IdRes.add_contacts_list);
        Set<String> chosen = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Each click gets a row view built straight from the adapter; the numbers at rows 0
            // and 1 are the ones expected to be saved.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            chosen.add(((SosContact) list.getAdapter().getItem(i)).getNumber());
        }
        picker.get().findViewById(IdRes.confirm_button).performClick();
        // Result 2 means the picker saved the ticks itself, so settings receives that code with no
        // data.
        assertEquals(2, shadowOf(picker.get()).getResultCode());
        assertTrue(picker.get().isFinishing());
        shadowOf(settings.get()).receiveResult(pick, 2, null);
        settings.restart().start().resume();
        Screens.settle();
        // Two rows were ticked, so two contacts are listed.
        assertEquals(2, ((ListView) row(screen, IdRes.contactList)).getAdapter().getCount());

        // "Send now" with the location on texts the two chosen contacts, and only them.
        screen.findPreference("pref_switch_key_lowbattery_location").performClick();
        Screens.settle();
        screen.findPreference("pref_lowbattery_contacts_send_now").performClick();
        // The send-now tap only records a service start; the test reads that intent, checks that
        // its location_type extra is 4, then builds and starts the service itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(4, service.getIntExtra("location_type", -1));
        Robolectric.buildService(LowBatteryService.class, service).create().startCommand(0, 1);
        // Moves the main looper's clock three seconds on before any location fix exists.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the location manager's listeners; the idle after it runs what they
        // post, including the texts.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        Set<String> texted = new HashSet<>();
        // sent() returns a copy of the outbox, oldest first; each text must begin with the
        // low-battery tag, the saved message and the location line.
        for (HostSmsManager.Sent text : HostSmsManager.sent()) {
            texted.add(text.destination);
            assertTrue(text.text, text.text.startsWith("[Low battery help] Phone almost dead, call my office.\nMy location at "));
        }
        // Comparing sets means each chosen contact got at least one text and nobody else got any,
        // so the third emergency contact must be absent.
        assertEquals(chosen, texted);

        // Reopened, the screen shows what was set.
        settings.pause().stop().destroy();
        ActivityController<LowBatterySettingActivity> again = open(entry);
        screen = screen(again);
        assertTrue(((TwoStatePreference) screen.findPreference("switch_key_lowbattery_settings")).isChecked());
        assertTrue(((TwoStatePreference) screen.findPreference("pref_switch_key_lowbattery_location")).isChecked());
        assertTrue(((TwoStatePreference) screen.findPreference("pref_switch_key_lowbattery_not_remind_time")).isChecked());
        // Hour 22 shows as 10:00 PM; 7 is earlier than 22, so the end is shown on the next day.
        assertEquals("10:00 PM", ((TextView) row(screen, R.id.time_picker_not_remind_from_message)).getText().toString());
        assertEquals("7:00 AM next day", ((TextView) row(screen, R.id.time_picker_not_remind_to_message)).getText().toString());
        assertEquals("Phone almost dead, call my office.", ((TextView) row(screen, IdRes.message_content)).getText().toString());
        ListView shown = (ListView) row(screen, IdRes.contactList);
        // The two picked contacts are still listed after reopening.
        assertEquals(2, shown.getAdapter().getCount());
    }
}
