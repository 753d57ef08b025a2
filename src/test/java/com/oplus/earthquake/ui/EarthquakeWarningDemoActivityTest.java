/*
 * Opens the natural disasters settings by their intent action, taps the demo row and opens the
 * demo activity it starts. The demo's button plays a ten-second alarm with sound and vibration,
 * and stays disabled until the run ends. Time is advanced on the main looper. The test also checks
 * that the second pager page plays a tone which stops when the pager returns to the first page.
 */
package com.oplus.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.brivitor.sdk.utils.PlaySound;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeWarningDemoActivityTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void theSettingsHeaderOpensTheDemoWhichPlaysTheAlarmForTenSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // Cast to FragmentActivity so the settings fragment can be looked up by its container id.
        FragmentActivity settings = (FragmentActivity) Screens.open(new Intent("oppo.intent.action.SOS_NATURAL_DISASTERS_SETTING"));
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(com.oplus.earthquake.R.id.earthquake_settings_id);
        // Screens.row finds the preference row by its title inside the fragment's list.
        Screens.tap(Screens.row(fragment, "Try the alarm"), "Try the alarm");
        Intent demoIntent = shadowOf(settings).getNextStartedActivity();
        // Only the target class is checked; the same intent is then opened as the demo.
        assertEquals(EarthquakeWarningDemoActivity.class.getName(), demoIntent.getComponent().getClassName());

        Activity demo = Screens.open(demoIntent);
        TextView button = demo.findViewById(com.oplus.earthquake.R.id.action_button);
        assertEquals("Play demo alarm", button.getText().toString());
        Screens.tap(demo.getWindow().getDecorView(), "Play demo alarm");
        assertFalse(button.isEnabled());
        // The pattern accepts 10, 9 or 8 seconds left.
        assertTrue(button.getText().toString(), button.getText().toString().matches("Playing… (10|9|8) s"));
        assertTrue(PlaySound.getInstance(app).isPlaying());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Ten seconds later the alarm ends and the button plays it again.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals("Play demo alarm again", button.getText().toString());
        assertTrue(button.isEnabled());
        assertFalse(PlaySound.getInstance(app).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        // The second page plays the warning tone; leaving the page stops it.
        ViewPager2 pager = demo.findViewById(com.oplus.earthquake.R.id.demo_view_pager);
        // false skips the smooth scroll so the page changes at once; settle then lets the page
        // callbacks run.
        pager.setCurrentItem(1, false);
        Screens.settle();
        // The button still carries the "again" label left by the first run, so the tap finds it by
        // that text.
        Screens.tap(demo.getWindow().getDecorView(), "Play demo alarm again");
        assertTrue(PlaySound.getInstance(app).isPlaying());
        pager.setCurrentItem(0, false);
        Screens.settle();
        assertFalse(PlaySound.getInstance(app).isPlaying());
        assertTrue(button.isEnabled());
    }
}
