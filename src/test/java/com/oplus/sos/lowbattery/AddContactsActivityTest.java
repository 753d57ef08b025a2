/*
 * Exercises the low-battery contact picker end to end: it opens the picker from the settings
 * screen, feeds its result back the way Android would, and checks what LowBatteryUtils has stored.
 * The helpers work in pairs: openPicker clicks the add button, reads the recorded intent and sends
 * settings to the background, and returnToSettings delivers the picker's result and brings
 * settings back. Saved contacts are counted as a set of numbers, and the picker's listener
 * registration is read by reflection.
 */
package com.oplus.sos.lowbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import com.coloros.contacts.common.ContactParcelable;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;
import com.oplus.sos.host.HostLowBatteryDevice;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.location.SosContact;
import satellite.IdRes;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class AddContactsActivityTest {
    private Application app;
    private ActivityController<LowBatterySettingActivity> settings;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        HostLowBatteryDevice.install(app);
        // Granted up front so the screens run without asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    private View settingsView(int id) {
        // The preferences fragment sits in the container with this id; views inside its list are
        // looked up through the list, not through the activity.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(IdRes.preference_setting_key);
        return screen.getListView().findViewById(id);
    }

    /** The settings screen's add button opens the picker, as the screen starts it. */
    private Intent openPicker(int expectedLimit) {
        settingsView(IdRes.addContactButton).performClick();
        // Robolectric records started activities instead of launching them, so the picker's intent
        // is taken from the settings activity's record and the test builds the picker from it.
        Intent pick = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertEquals(AddContactsActivity.class.getName(), pick.getComponent().getClassName());
        // The default is -1, so an intent without the limit extra fails here instead of passing as
        // zero.
        assertEquals(expectedLimit, pick.getIntExtra("recipientLimitNumbers", -1));
        // Pausing and stopping the settings screen mirrors it going behind the picker;
        // returnToSettings restarts it later.
        settings.pause().stop();
        return pick;
    }

    /** Back on the settings screen with the picker's result. */
    private void returnToSettings(Intent pick, Activity picker) {
        assertTrue(picker.isFinishing());
        // Passing the same request intent lets the shadow match the result to the request that
        // started the picker; the code and data are whatever the picker set before finishing.
        shadowOf(settings.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // restart, start and resume bring the screen back as Android does when the picker closes,
        // and settle then lets the screen's background work finish.
        settings.restart().start().resume();
        Screens.settle();
    }

    private static void tick(ListView list, int position) {
        // Idling first lets the list lay out its rows; getChildAt takes a child index, so the
        // adapter position is offset by the first visible position, and the position also serves
        // as the item id.
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
    }

    private Set<String> savedNumbers() {
        Set<String> numbers = new HashSet<>();
        // A set, so a number saved twice counts once and order does not matter; the sizes asserted
        // below are counts of distinct numbers.
        for (SosContact contact : LowBatteryUtils.getContacts(app)) {
            numbers.add(contact.getNumber());
        }
        return numbers;
    }

    /** The listeners that SosContact calls on a contact change. */
    private static Set<?> contactListeners() throws ReflectiveOperationException {
        Field field = SosContact.class.getDeclaredField("listeners");
        // The field is static and private, so it is read with access forced and a null instance.
        field.setAccessible(true);
        return (Set<?>) field.get(null);
    }

    @Test
    public void thePickerAddsFromTheContactsAppAndTicksEmergencyContactsUpToFive() throws Exception {
        MyContactPrefs emergency = new MyContactPrefs(app);
        // Two emergency contacts exist before the settings screen opens; none is saved for low
        // battery yet.
        emergency.addContact(emergency.getContact("13800138000"));
        emergency.addContact(emergency.getContact("13900139000"));
        settings = Robolectric.buildActivity(LowBatterySettingActivity.class, new Intent(app, LowBatterySettingActivity.class)).setup();
        Screens.settle();

        // Ticked emergency contacts are saved by the picker itself (result 2).
        Intent pick = openPicker(5);
        ActivityController<AddContactsActivity> picker = Robolectric.buildActivity(AddContactsActivity.class, pick).setup();
        ListView list = picker.get().findViewById(IdRes.add_contacts_list);
        tick(list, 0);
        picker.get().findViewById(IdRes.confirm_button).performClick();
        assertEquals(2, shadowOf(picker.get()).getResultCode());
        returnToSettings(pick, picker.get());
        // Only the number at row 0 was ticked, so exactly that one is saved.
        assertEquals(Set.of("13800138000"), savedNumbers());
        picker.destroy();
        // After destroy, the picker must be gone from the static listener set, which would
        // otherwise keep the dead activity.
        assertFalse(contactListeners().contains(picker.get()));

        // "Add a new contact" goes to the contacts app with room for as many as the code gives
        // (the emergency-contact maximum, 3, less the 2 emergency contacts); its pick comes back
        // as result 0 and the settings screen keeps it.
        String[][] people = {{"Ann", "13700137001"}, {"Bob", "13700137002"}, {"Cem", "13700137003"}};
        for (int i = 0; i < people.length; i++) {
            // Each pass saves one more contact, so the room passed to the picker falls 4, 3, 2 for
            // the three people.
            pick = openPicker(4 - i);
            picker = Robolectric.buildActivity(AddContactsActivity.class, pick).setup();
            picker.get().findViewById(IdRes.add_new_contact).performClick();
            Intent contactsApp = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
            assertEquals("oppo.intent.action.OPPO_FOR_SMS", contactsApp.getAction());
            // The contacts app is asked for one contact at a time, whatever room the picker has
            // left.
            assertEquals(1, contactsApp.getIntExtra("recipientLimitNumbers", -1));
            ArrayList<ContactParcelable> picked = new ArrayList<>();
            picked.add(new ContactParcelable(people[i][0], people[i][1]));
            // The contacts app's answer reaches the picker as a list of one contact under
            // SELECTED_CONTACTS.
            shadowOf(picker.get()).receiveResult(contactsApp, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("SELECTED_CONTACTS", picked));
            assertEquals(0, shadowOf(picker.get()).getResultCode());
            returnToSettings(pick, picker.get());
            assertTrue(savedNumbers().contains(people[i][1]));
        }
        // One ticked emergency contact plus three people makes four, and the settings list shows
        // the same four rows.
        assertEquals(4, savedNumbers().size());
        assertEquals(4, ((ListView) settingsView(IdRes.contactList)).getAdapter().getCount());

        // With one place left, ticking two would make six: refused, nothing saved.
        pick = openPicker(1);
        picker = Robolectric.buildActivity(AddContactsActivity.class, pick).setup();
        list = picker.get().findViewById(IdRes.add_contacts_list);
        tick(list, 0);
        tick(list, 1);
        picker.get().findViewById(IdRes.confirm_button).performClick();
        assertEquals("Too many contacts selected.", ShadowToast.getTextOfLatestToast());
        // The refused picker stays open and saves nothing, so the count is still four.
        assertFalse(picker.get().isFinishing());
        assertEquals(4, savedNumbers().size());
        // The test expects this second tap on row 0 to clear its tick, leaving one, which fits the
        // single place.
        tick(list, 0);
        picker.get().findViewById(IdRes.confirm_button).performClick();
        returnToSettings(pick, picker.get());
        assertEquals(5, savedNumbers().size());
        // At five saved, the add button is hidden.
        assertEquals(View.GONE, settingsView(IdRes.addContactButton).getVisibility());
    }
}
