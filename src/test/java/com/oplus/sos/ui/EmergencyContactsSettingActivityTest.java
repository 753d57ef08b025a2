/*
 * Checks the emergency contacts settings screen. Contacts are added through a picker, one is
 * deleted, and the lock-screen switch is turned off, and all of it must show again after
 * reopening. Exceeding the limit of three contacts and adding a duplicate number are each answered
 * by a toast. When only the platform phone picker resolves, a contact is added from the returned
 * contact URI. setUp empties the app-wide contact repository, since it outlives a single test, and
 * sets its flag. The pick helper stands in for the external picker: it adds the contacts to the
 * host store, taps add, checks the request and returns the chosen contacts as the result.
 */
package com.oplus.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import app.autocall.ContactEntry;
import app.autocall.EmergencyNumberRepository;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import com.coloros.contacts.common.ContactParcelable;
import com.oplus.sos.R;
import com.oplus.sos.host.HostContacts;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsSettingActivityTest {

    @Before
    public void setUp() throws InterruptedException {
        HostKeyStore.install();
        HostContacts.install();
        Application app = RuntimeEnvironment.getApplication();
        // Reading contacts is granted up front, so the screen can look up picked contacts.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        // The app's stores outlive a test in this JVM: each test starts from a new user's state.
        EmergencyNumberRepository contacts = EmergencyNumberRepository.getInstance();
        for (ContactEntry contact : contacts.getMyContactList()) {
            // runBlocking calls the Kotlin suspend function from Java. The lambda receives the
            // scope and the continuation, which is passed on as removeMyEmergencyContact's last
            // argument, and each removal finishes before the next.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> contacts.removeMyEmergencyContact(contact, done));
        }
        // The flag is set back to true before every test.
        contacts.setContactFlag(true);
    }

    private static Activity openContacts() {
        return Screens.open(new Intent("oplus.intent.action.EMERGENCY_CONTACTS_SETTING"));
    }

    private static PreferenceFragmentCompat fragmentOf(Activity activity) {
        // The contacts list lives in the fragment at R.id.subSettingFragment.
        return (PreferenceFragmentCompat) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.subSettingFragment);
    }

    private static PreferenceGroup contactsOf(PreferenceFragmentCompat fragment) {
        // The group holds one row per contact plus the add row, so two contacts give a count of 3.
        return fragment.findPreference("pref_emergency_contacts_category");
    }

    /** Taps "add", and answers the contacts app's picker with the given contacts. */
    private static void pick(Activity activity, ContactParcelable... contacts) {
        for (ContactParcelable contact : contacts) {
            // The contacts go into the host store first, so lookups by number find them once they
            // are returned.
            HostContacts.add(contact.getName(), contact.getPrimaryPhone());
        }
        contactsOf(fragmentOf(activity)).findPreference("pref_add_emergency_contacts").performClick();
        Screens.settle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request must use the action of the contacts app's multi-select picker.
        assertEquals("oppo.intent.action.OPPO_FOR_SMS", request.intent.getAction());
        // The picked contacts are returned as a parcelable ArrayList under "SELECTED_CONTACTS".
        Intent picked = new Intent().putParcelableArrayListExtra("SELECTED_CONTACTS", new ArrayList<>(Arrays.asList(contacts)));
        // receiveResult delivers the result to the activity as if the picker had returned it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);
        Screens.settle();
    }

    @Test
    public void addTwoContactsDeleteOneAndTheListAndLockScreenSwitchReadBack() {
        Activity activity = openContacts();
        PreferenceFragmentCompat fragment = fragmentOf(activity);
        assertEquals("Emergency contacts", activity.getTitle().toString());

        pick(activity, new ContactParcelable("Alice", "13800138001"), new ContactParcelable("Bob", "13800138002"));
        // Two contacts plus the add row make 3 rows.
        Screens.waitFor(() -> contactsOf(fragment).getPreferenceCount() == 3);
        assertEquals("Emergency contacts added.", ShadowToast.getTextOfLatestToast());
        // The contacts appear in the order they were picked, between the category title and the
        // add row, with the switch last.
        assertEquals(Arrays.asList("Emergency contacts", "Alice", "Bob", "Add emergency contact", "Show on lock screen"),
                Screens.titles(fragment.getPreferenceScreen()));

        // Deleting goes through the delete button inside Alice's row, not through the preference
        // itself.
        Screens.row(fragment, "Alice").findViewById(R.id.sos_contacts_setting_en_item_delete_id).performClick();
        Screens.waitFor(() -> contactsOf(fragment).getPreferenceCount() == 2);
        // The repository holds one contact after the delete, not just the list on screen.
        assertEquals(1, EmergencyNumberRepository.getInstance().getMyContactList().size());

        SwitchPreferenceCompat lockScreen = fragment.findPreference("pref_key_contacts_allow_unlocked_viewing");
        assertTrue(lockScreen.isChecked());
        lockScreen.performClick();
        // The switch change is applied asynchronously, so the test waits for it.
        Screens.waitFor(() -> !lockScreen.isChecked());
        activity.finish();

        // After reopening, the list and the switch must come from storage.
        PreferenceFragmentCompat reopened = fragmentOf(openContacts());
        Screens.waitFor(() -> contactsOf(reopened).getPreferenceCount() == 2);
        assertEquals(Arrays.asList("Emergency contacts", "Bob", "Add emergency contact", "Show on lock screen"),
                Screens.titles(reopened.getPreferenceScreen()));
        assertFalse(((SwitchPreferenceCompat) reopened.findPreference("pref_key_contacts_allow_unlocked_viewing")).isChecked());
    }

    @Test
    public void pastTheMaximumOrAlreadyInTheListTheCodeAnswersWithItsToasts() {
        Activity activity = openContacts();
        PreferenceFragmentCompat fragment = fragmentOf(activity);
        pick(activity, new ContactParcelable("Alice", "13800138001"));
        Screens.waitFor(() -> contactsOf(fragment).getPreferenceCount() == 2);

        // The same digits written with spaces count as the same number: the toast says nothing was
        // added, and the list stays at 1.
        pick(activity, new ContactParcelable("Alice again", "138 0013 8001"));
        assertEquals("No new emergency contacts were added.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, EmergencyNumberRepository.getInstance().getMyContactList().size());

        // One saved contact plus three offered is 4, over the limit of 3. Only two are added,
        // giving 3 contacts and 4 rows.
        pick(activity, new ContactParcelable("Bob", "13800138002"), new ContactParcelable("Carol", "13800138003"),
                new ContactParcelable("Dan", "13800138004"));
        Screens.waitFor(() -> contactsOf(fragment).getPreferenceCount() == 4);
        assertEquals("You can add up to 3 emergency contacts.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, EmergencyNumberRepository.getInstance().getMyContactList().size());

        contactsOf(fragment).findPreference("pref_add_emergency_contacts").performClick();
        Screens.settle();
        // At the limit, tapping add starts no picker and only shows the limit toast.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("You can add up to 3 emergency contacts.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheContactsAppThePhonePickerAddsTheContact() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an intent that nothing resolves fails. Only the phone
        // picker below is registered, so the code must fall back to it.
        shadowOf(app).checkActivities(true);
        Intent phonePicker = new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/phone_v2");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.contacts";
        picker.activityInfo.name = "com.android.contacts.PhonePicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(phonePicker, picker);
        // The returned URI is the picked contact, handed back as the result's data.
        Uri erin = HostContacts.add("Erin", "13800138005");

        Activity activity = openContacts();
        PreferenceFragmentCompat fragment = fragmentOf(activity);
        contactsOf(fragment).findPreference("pref_add_emergency_contacts").performClick();
        Screens.settle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("vnd.android.cursor.dir/phone_v2", request.intent.getType());
        // The result carries only the contact URI, so the number has to be read from the host
        // store.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(erin));

        Screens.waitFor(() -> contactsOf(fragment).getPreferenceCount() == 2);
        assertEquals(Arrays.asList("Emergency contacts", "Erin", "Add emergency contact", "Show on lock screen"),
                Screens.titles(fragment.getPreferenceScreen()));
        // The stored entry carries the number read through that URI.
        assertEquals("13800138005", EmergencyNumberRepository.getInstance().getMyContactList().get(0).getNumber2());
    }
}
