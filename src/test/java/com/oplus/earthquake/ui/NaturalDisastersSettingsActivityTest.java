/*
 * Walks one user through the earthquake settings screen, from first use to switching the warning
 * off. Before the screen opens, the phone gets a usable camera flash and the test server publishes
 * signature version 3. Turning the warning on and agreeing must register for pushes, report the
 * switch in the track log and store the signatures. It must also fetch them with a single request,
 * schedule the NTP job and reveal three more entries. The flash, slight-warning and level values
 * chosen next must still show when the screen is opened again. Turning the warning off must cancel
 * the job and stop a pushed quake from posting notification 101.
 */
package com.oplus.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.garberex.appcompat.preference.COUIMenuPreference;
import androidx.preference.TwoStatePreference;

import com.brivitor.sdk.utils.PreferencesHelper;
import com.oplus.sos.host.EarthquakeTestEnvironment;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostPushPlatform;
import com.oplus.sos.host.Screens;

import app.push.PushUtils;
import earthquake.warning.EarthquakeSettingPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import server.EarthquakeServer;

/**
 * The test application supplies the earthquake server that publishes the signatures and records
 * the requests checked below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EarthquakeTestEnvironment.class)
public class NaturalDisastersSettingsActivityTest {
    /** The NTP time-sync job that turning the warning on schedules. */
    private static final int NTP_JOB = 2020042214;

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /** The settings screen, opened as the main screen's entry opens it. */
    private static PreferenceFragmentCompat openSettings() {
        // The screen is opened by its action string rather than by class, so the intent filter
        // that maps the action to the activity takes part as well.
        Activity activity = Screens.open(new Intent("oppo.intent.action.SOS_NATURAL_DISASTERS_SETTING"));
        // The fragment is fetched from the earthquake_settings_id container, and the cast expects
        // a preference fragment there.
        return (PreferenceFragmentCompat) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(com.oplus.earthquake.R.id.earthquake_settings_id);
    }

    @Test
    public void turningTheWarningOnRegistersForPushesAndTheSettingsKeepTheirValues() {
        Application app = RuntimeEnvironment.getApplication();
        HostPhone.setUp();
        // The camera permission, the flash feature and camera "0" whose characteristics report a
        // flash give the phone a usable flash; the entry list checked after switching on expects
        // "Flashlight alert".
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
        EarthquakeServer server = EarthquakeTestEnvironment.server();
        // Version 3 lists one district with one agency; the waits below expect exactly that
        // version number and that agency name to be stored.
        server.publishSignatures(3, "{\"data\":[{\"district\":\"Sichuan\",\"code\":\"510000\",\"signs\":[\"Sichuan Earthquake Agency\"]}]}");

        // A new user: only the demo and the switch show. Turning it on asks to agree to the
        // statement, then registers for pushes and fetches the government signatures.
        PreferenceFragmentCompat settings = openSettings();
        assertEquals(Arrays.asList("Try the alarm", "Earthquake warning"), Screens.titles(settings.getPreferenceScreen()));
        TwoStatePreference warning = settings.findPreference("pref_key_earthquake_warning");
        Screens.tap(warning);
        Screens.tap(Screens.dialog(), "Agree and use");
        // The switch is awaited rather than read at once, so the test still passes if it turns
        // checked after the tap has returned.
        Screens.waitFor(warning::isChecked);
        assertTrue(PushUtils.isRegistered());
        assertTrue(new EarthquakeSettingPref().isEarthquakeWarningOn());
        // The switch is stored where the app's observer watches it, which reports it.
        assertTrue(HostPhone.waitFor(() -> ShadowLog.getLogsForTag("Track.TrackEvent").stream()
                .anyMatch(log -> log.msg.contains("\"earthquake_switch\":\"on\"")), 5000));
        // Each wait gives up after 5000 ms and returns false, and assertTrue turns that into a
        // failure.
        assertTrue(HostPhone.waitFor(() -> PreferencesHelper.INSTANCE.getInt("gov_signature_version_for_test", 0) == 3, 5000));
        assertTrue(PreferencesHelper.INSTANCE.getString("gov_signature_list_key_for_test", "").contains("Sichuan Earthquake Agency"));
        // The server must have seen exactly one signature request, recorded as 0.
        assertEquals(Collections.singletonList(0), server.signatureRequests());
        // A pending NTP job shows that turning the warning on scheduled the time sync; after
        // switching off the same lookup must return null.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(NTP_JOB));
        // The three extra entries appear only once the warning is on; before that the list held
        // just the demo and the switch.
        assertEquals(Arrays.asList("Try the alarm", "Earthquake warning", "Flashlight alert", "Warnings of slight earthquakes", "Warning level"),
                Screens.titles(settings.getPreferenceScreen()));

        // The flash on, slight warnings off, warning level 3.
        TwoStatePreference flash = settings.findPreference("pref_key_warning_flash");
        TwoStatePreference weak = settings.findPreference("pref_key_earthquake_weak");
        // The slight-warning switch starts checked, so the single tap below turns it off.
        assertTrue(weak.isChecked());
        Screens.tap(flash);
        Screens.tap(weak);
        COUIMenuPreference level = settings.findPreference("pref_key_intensity_threshold");
        Screens.tap(level);
        // Picking "Intensity 3 and above" is stored as the float 3.0, which the reopened menu
        // preference shows as the string "3.0".
        Screens.tap(Screens.dialog(), "Intensity 3 and above");
        EarthquakeSettingPref saved = new EarthquakeSettingPref();
        assertTrue(saved.isWarningFlashEnabled());
        assertFalse(saved.isWeakNotificationEnabled());
        assertEquals(3.0f, saved.getIntensityThreshold(), 0f);

        // Opened again, the screen shows what was set.
        settings.requireActivity().finish();
        // A new activity and fragment are built here, so the checks show the values were stored
        // and not merely kept by the old views.
        PreferenceFragmentCompat again = openSettings();
        assertTrue(((TwoStatePreference) again.findPreference("pref_key_earthquake_warning")).isChecked());
        assertTrue(((TwoStatePreference) again.findPreference("pref_key_warning_flash")).isChecked());
        assertFalse(((TwoStatePreference) again.findPreference("pref_key_earthquake_weak")).isChecked());
        assertEquals("3.0", ((COUIMenuPreference) again.findPreference("pref_key_intensity_threshold")).getValue());

        // Turning it off asks first, then stops taking the warning pushes (the push registration
        // stays for the cloud sync) and drops the time sync.
        Screens.userPause();
        Screens.tap(again.findPreference("pref_key_earthquake_warning"));
        // Tapping the switch only opens a confirmation; the warning is turned off when "Turn off"
        // is tapped.
        Screens.tap(Screens.dialog(), "Turn off");
        assertFalse(((TwoStatePreference) again.findPreference("pref_key_earthquake_warning")).isChecked());
        assertFalse(new EarthquakeSettingPref().isEarthquakeWarningOn());
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(NTP_JOB));
        // The phone is then subscribed in Sichuan and a magnitude 5.0 quake at its own coordinates
        // is delivered; with the warning off, no notification with id 101 may appear.
        HostPushPlatform.subscribedPhoneAt(30.66, 104.06, "Sichuan", "Chengdu", "Wuhou");
        HostPushPlatform.deliver(HostPushPlatform.quake(4002L, 5.0, 30.66, 104.06, System.currentTimeMillis()));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101));
    }
}
