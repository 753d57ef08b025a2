/*
 * Drives the auto-call settings screen as a new user would. The user agrees to the notice and
 * tries to turn auto call on, first with the phone permission refused and then granted. The user
 * then types a number, switches to a saved contact, sets the countdown and the warning tone, and
 * reopens the screen to confirm every choice was kept. setUp installs the key store and the
 * contacts host and grants the read permissions. Three static helpers find the preference fragment
 * and read a row's assignment text or switch state, and every check goes through them.
 */
package com.oplus.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.garberex.appcompat.edittext.COUIInputView;
import com.garberex.appcompat.picker.COUINumberPicker;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.sos.R;
import com.oplus.sos.host.HostContacts;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;
import com.oplus.sos.utils.MyContactPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import app.autocall.EmergencyNumberRepository;

@RunWith(RobolectricTestRunner.class)
public class AutoCallSettingActivityTest {
    /**
     * Robolectric's application, set in setUp; used for the contact store and for granting
     * permissions.
     */
    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        HostContacts.install();
        app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is left out here so the test can see the refusal before granting it later.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE");
    }

    private static PreferenceFragmentCompat fragmentOf(Activity activity) {
        // The settings live in the fragment placed at R.id.auto_call_fragment. Either cast throws
        // if the activity or the fragment is of another kind.
        return (PreferenceFragmentCompat) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.auto_call_fragment);
    }

    private static String assignment(PreferenceFragmentCompat fragment, String key) {
        // String.valueOf turns a null assignment into "null", so an unset row fails the equality
        // check instead of throwing.
        return String.valueOf(((COUIPreference) fragment.findPreference(key)).getAssignment());
    }

    private static boolean on(PreferenceFragmentCompat fragment, String key) {
        // Throws ClassCastException when the key names a row that is not a switch.
        return ((SwitchPreferenceCompat) fragment.findPreference(key)).isChecked();
    }

    @Test
    public void aNewUserTurnsOnAutoCallPicksTheNumberAndCountdownAndTheyReadBack() {
        // The number goes into the emergency repository before the screen opens. The same number
        // is also added to the host contacts under a name, so it can later be chosen by that name.
        EmergencyNumberRepository.getInstance().addMyEmergencyContacts(
                Collections.singletonList(new MyContactPrefs(app).getContact("13800138001")));
        HostContacts.add("Alice", "13800138001");
        Activity activity = Screens.open(new Intent("oplus.intent.action.SOS_AUTO_CALL_SETTING"));
        PreferenceFragmentCompat fragment = fragmentOf(activity);
        // The test answers the dialog shown on first open before it reads any row.
        Screens.tap(Screens.dialog(), "Agree and continue");
        assertEquals("Auto call emergency number", ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
        assertTrue(on(fragment, "pref_key_sos_use_power_btn"));
        assertFalse(on(fragment, "pref_key_sos_auto_call_redundant"));
        // Starting state: power-button SOS on, auto call off, and the number row disabled.
        assertFalse(fragment.findPreference("pref_key_sos_dial_number").isEnabled());

        // Calling needs the phone permission: refused, auto call stays off.
        Screens.tap(fragment.findPreference("pref_key_sos_auto_call_redundant"));
        // Tapping the auto-call switch must ask for CALL_PHONE before anything else.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.CALL_PHONE", request.requestedPermissions[0]);
        // The refusal is delivered by calling onRequestPermissionsResult directly with
        // PERMISSION_DENIED, just as the system would answer the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Screens.settle();
        assertFalse(on(fragment, "pref_key_sos_auto_call_redundant"));
        // The refusal leaves a dialog open, and it is cancelled before the next try.
        Screens.tap(Screens.dialog(), "Cancel");

        // Allowed; leaving the number choice without a number leaves auto call off.
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        Screens.tap(fragment.findPreference("pref_key_sos_auto_call_redundant"));
        // With the permission granted, cancelling the number choice still leaves the switch off.
        Screens.tap(Screens.dialog(), "Cancel");
        assertFalse(on(fragment, "pref_key_sos_auto_call_redundant"));

        Screens.tap(fragment.findPreference("pref_key_sos_auto_call_redundant"));
        // Typing 112 and saving turns auto call on. The number row then reads "Enter a number",
        // and the custom-number row holds 112.
        Screens.tap(Screens.dialog(), "Enter a number");
        ((COUIInputView) Screens.dialog().findViewById(R.id.auto_call_input_view)).getEditText().setText("112");
        Screens.tap(Screens.dialog(), "Save");
        assertTrue(on(fragment, "pref_key_sos_auto_call_redundant"));
        assertEquals("Enter a number", assignment(fragment, "pref_key_sos_dial_number"));
        assertEquals("112", assignment(fragment, "pref_key_custom_phone_number"));

        Screens.tap(fragment.findPreference("pref_key_sos_dial_number"));
        // Picking the saved contact replaces the typed number and hides the custom-number row.
        Screens.tap(Screens.dialog(), "Alice");
        assertEquals("Alice", assignment(fragment, "pref_key_sos_dial_number"));
        assertFalse(fragment.findPreference("pref_key_custom_phone_number").isVisible());

        Screens.tap(fragment.findPreference("pref_key_count_down_before_dial"));
        ((COUINumberPicker) Screens.dialog().findViewById(R.id.number_picker)).setValue(10);
        Screens.tap(Screens.dialog(), "OK");
        // A picker value of 10 reads back as "10 seconds".
        assertEquals("10 seconds", assignment(fragment, "pref_key_count_down_before_dial"));
        Screens.tap(fragment.findPreference("pref_key_sos_play_warning_tone"));
        assertTrue(on(fragment, "pref_key_sos_play_warning_tone"));
        activity.finish();

        // A new activity must show all four values, so they have to be stored outside the finished
        // screen.
        PreferenceFragmentCompat reopened = fragmentOf(Screens.open(new Intent("oplus.intent.action.SOS_AUTO_CALL_SETTING")));
        assertTrue(on(reopened, "pref_key_sos_auto_call_redundant"));
        assertEquals("Alice", assignment(reopened, "pref_key_sos_dial_number"));
        assertEquals("10 seconds", assignment(reopened, "pref_key_count_down_before_dial"));
        assertTrue(on(reopened, "pref_key_sos_play_warning_tone"));
    }
}
