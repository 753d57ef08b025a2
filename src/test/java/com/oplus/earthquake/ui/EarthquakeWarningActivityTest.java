/*
 * Prepares a phone with a torch-capable camera, 80 % battery and the warning flash on, then
 * delivers a strong quake and opens the screen it starts. It checks the screen's text and its
 * alerts: sound at full alarm volume, vibration and a blinking torch. It also checks
 * headset-unplug volume recovery, the delayed close handle and the help, shelter and SOS buttons.
 * A second opening with the battery at 5 % checks that the handle shows at once and the torch
 * stays off. Delays are checked by advancing the main looper with ShadowLooper, not by waiting.
 */
package com.oplus.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.brivitor.sdk.utils.PlaySound;
import com.oplus.sos.host.EarthquakeTestEnvironment;
import com.oplus.sos.host.HostAudio;
import com.oplus.sos.host.HostGeocoder;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostPushPlatform;
import com.oplus.sos.host.Screens;

import earthquake.warning.EarthquakeSettingPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import of.Ids;
import satellite.SoundRes;

/**
 * The HostAudio shadows let the test set and read stream volumes and see which sounds were played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EarthquakeTestEnvironment.class, shadows = {HostGeocoder.class, HostAudio.class, HostAudio.Volume.class})
public class EarthquakeWarningActivityTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    // Returns the text of the TextView with the given id as a plain string for assertions.
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A phone with a camera flash, its battery at 80 %, the warning and its flash switched on. */
    private static Application phoneWithFlash() {
        Application app = RuntimeEnvironment.getApplication();
        HostPushPlatform.subscribedPhoneAt(30.66, 104.06, "Sichuan", "Chengdu", "Wuhou");
        HostAudio.install();
        // The camera permission and the flash system feature are both set, so the screen may drive
        // the torch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Registers camera "0" as having a flash; the torch checks later read the mode of this
        // same id.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
        // A sticky broadcast is held for later receivers, so the screen reads level 80 of scale
        // 100, that is 80 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        new EarthquakeSettingPref().setWarningFlashEnabled(true);
        return app;
    }

    @Test
    public void theWarningScreenAlertsWithVoiceVibrationAndFlashAndOffersHelp() {
        Application app = phoneWithFlash();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The quake is at the phone's longitude and 0.44° of latitude north of it, about 49 km
        // away.
        HostPushPlatform.deliver(HostPushPlatform.quake(2001L, 6.5, 31.1, 104.06, System.currentTimeMillis()));
        assertTrue(HostPhone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        // Turns the started intent into a live, resumed activity.
        Activity screen = Screens.open(shadowOf(app).getNextStartedActivity());

        // What the screen tells: the countdown, where the waves go, the epicenter and the shaking here.
        assertTrue(text(screen, Ids.warningTitle), text(screen, Ids.warningTitle).matches("Shaking arrives in \\d+ s"));
        assertEquals("Earthquake waves are on the way to ChengduWuhou", text(screen, Ids.warningStatus));
        assertEquals("Test county", text(screen, Ids.epicenter));
        assertEquals("Estimated intensity 6.6", text(screen, Ids.intensity));
        assertEquals("6.5", text(screen, Ids.magnitude));
        assertEquals("49 km from the epicenter", text(screen, Ids.epicenterDistance));

        // The alerts: the spoken countdown at full volume, the vibration and the blinking flash.
        assertTrue(PlaySound.getInstance(app).isPlaying());
        // The alarm stream must be at its maximum while the warning plays.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // Two torch readings 500 ms apart must differ, which shows the torch is toggling.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        boolean lit = shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(lit != shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));

        // With a headset the user turned the alarm down; unplugging it brings the warning's volume back.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Lets the headset receiver run before the volume is read.
        HostPhone.settle();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // The close handle shows after five seconds.
        assertNotEquals(View.VISIBLE, screen.findViewById(Ids.closeHandle).getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, screen.findViewById(Ids.closeHandle).getVisibility());

        // Beeping for help loops the alarm sound.
        Screens.tap(screen.getWindow().getDecorView(), "Beep for help");
        assertTrue(HostAudio.played(SoundRes.ALARM_SOUND));

        // No map app: finding a shelter says so. With Amap installed it searches there.
        Screens.tap(screen.getWindow().getDecorView(), "Find a shelter");
        assertEquals("No supported map app is installed", ShadowToast.getTextOfLatestToast());
        // A package with an enabled ApplicationInfo is installed, so the package manager reports
        // it as usable.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new android.content.pm.ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        amap.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(amap);
        Screens.tap(screen.getWindow().getDecorView(), "Find a shelter");
        // Read from the activity's shadow, because this launch comes from the screen, not from the
        // application.
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertTrue(map.getDataString().startsWith("androidamap://poi"));
        // Starting the map app also finishes the warning screen.
        assertTrue(screen.isFinishing());

        // Opened again from the notification, the close handle shows at once; the SOS button
        // starts the emergency call.
        // The battery has fallen below ten percent by then, so the flash stays off.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 100));
        Activity again = Screens.open(new Intent(app, EarthquakeWarningActivity.class).putExtra("source_type", 2));
        assertEquals(View.VISIBLE, again.findViewById(Ids.closeHandle).getVisibility());
        // Three readings over 1.5 s are all off, so the torch never blinks.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertFalse(shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));
        }
        Screens.tap(again.getWindow().getDecorView(), "Emergency call");
        Intent sos = shadowOf(again).getNextStartedActivity();
        assertEquals("oplus.intent.action.LAUNCH_SOS_HELPER", sos.getAction());
        assertEquals("from_earthquake_button", sos.getStringExtra("start_type"));
        assertTrue(again.isFinishing());
    }
}
