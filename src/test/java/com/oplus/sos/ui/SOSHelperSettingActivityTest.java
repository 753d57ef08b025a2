/*
 * Starts the main settings screen from the package's launch intent and checks what it shows once
 * its background loading ends. startMainScreen polls until the contacts entry has a summary,
 * visibleTitles flattens the preference tree into the titles a user sees, and the test compares
 * those titles and summaries and checks that two entries start the right screens with the right
 * intents.
 */
package com.oplus.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.utils.MyContactPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SOSHelperSettingActivityTest {

    @Before
    public void installDeviceKeyStore() {
        HostKeyStore.install();
    }

    /**
     * Builds the activity with the launch intent as its intent, then waits up to 50 rounds for the
     * contacts summary before returning the main fragment found by its tag.
     */
    private PreferenceFragmentCompat startMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SOSHelperSettingActivity activity = Robolectric.buildActivity(SOSHelperSettingActivity.class, launcher).setup().get();
        // The view model loads contacts and the first-aid card off the main thread.
        for (int i = 0; i < 50 && !hasSummary(activity); i++) {
            waitForBackgroundWork();
        }
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("sos-main-fragment");
    }

    /**
     * Each round sleeps 20 ms so background threads can post their results, then runs everything
     * queued on the main looper; an interrupt is restored rather than dropped.
     */
    private static void waitForBackgroundWork() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * A non-null summary on the contacts entry is the sign that the background load has reached
     * the screen.
     */
    private static boolean hasSummary(SOSHelperSettingActivity activity) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("sos-main-fragment");
        Preference contacts = fragment.findPreference("pref_key_emergency_contacts");
        return contacts.getSummary() != null;
    }

    /**
     * Hidden preferences are skipped with their whole subtree; groups add their children's titles
     * but not their own, and untitled preferences add nothing.
     */
    private static List<String> visibleTitles(PreferenceGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (!preference.isVisible()) {
                continue;
            }
            if (preference instanceof PreferenceGroup) {
                titles.addAll(visibleTitles((PreferenceGroup) preference));
            } else if (preference.getTitle() != null) {
                titles.add(preference.getTitle().toString());
            }
        }
        return titles;
    }

    @Test
    public void theAppStartsOnTheMainSettingsWhoseEntriesSumUpAndOpenTheirScreens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SOSHelperApp);
        MyContactPrefs prefs = new MyContactPrefs(RuntimeEnvironment.getApplication());
        // One saved contact before the screen opens gives the summary "1 contact" checked below.
        prefs.addContact(prefs.getContact("13800138000"));
        PreferenceFragmentCompat fragment = startMainScreen();

        assertEquals(Arrays.asList("SOS with the power button", "Emergency contacts",
                        "Emergency messages and location", "Low battery help", "Medical information",
                        "Earthquake warning", "Consulate protection", "About Emergency SOS"),
                visibleTitles(fragment.getPreferenceScreen()));
        Preference contacts = fragment.findPreference("pref_key_emergency_contacts");
        assertEquals("1 contact", contacts.getSummary().toString());
        assertEquals("Not added", fragment.findPreference("pref_key_first_aid_information").getSummary().toString());

        contacts.performClick();
        // This started intent is checked by its action, while the about entry's is checked by
        // component class name.
        Intent next = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals("oplus.intent.action.EMERGENCY_CONTACTS_SETTING", next.getAction());

        fragment.findPreference("pref_key_sos_about_emergency").performClick();
        next = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals("com.oplus.sos.ui.about.SOSAboutActivity", next.getComponent().getClassName());
        // The about screen learns it was opened from here through the about_from extra.
        assertEquals("sos", next.getStringExtra("about_from"));
    }
}
