/*
 * Checks the emergency-number detail screen opened from the lock screen. The police number's row
 * asks for the phone permission on the first tap and shows a slide-to-call control once it is
 * granted. Sliding across places the call, and the floating dialer button then opens the system
 * emergency dialer. The private slide helper lays the slider out at a fixed size and feeds it one
 * synthetic drag. Work that finishes off the main thread is awaited in bounded loops.
 */
package com.oplus.sos.ui;

import static com.oplus.sos.host.HostPhone.texts;
import static com.oplus.sos.host.HostPhone.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;

import com.garberex.appcompat.floatingactionbutton.COUIFloatingButton;
import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.ui.customview.SlideActionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallDetailActivityTest {

    @Before
    public void setUp() {
        // Each test starts by installing the host key store.
        HostKeyStore.install();
    }

    private static void slide(View slider) {
        // Without measure and layout the view would have zero size; 600 by 100 gives the drag
        // below a known track.
        slider.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 600, 100);
        // One timestamp serves as the down time of every event, so all four belong to the same
        // gesture.
        long now = SystemClock.uptimeMillis();
        // The drag goes down at x=50, then moves to 300 and to 600, the right edge, and lifts
        // there, with events 50 ms apart.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 600, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 600, 50, 0));
    }

    @Test
    public void onTheLockScreenSlidingANumberCallsItAndTheDialerButtonOpensTheEmergencyDialer() {
        Application app = HostPhone.phoneIn("cn");
        Intent trigger = new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").setPackage(app.getPackageName());
        // The detail screen is reached with the lock-screen start type.
        trigger.putExtra("start_type", "from_key_guard");
        Robolectric.buildActivity(LaunchEmergencyCallActivity.class, trigger).setup();
        Intent detail = shadowOf(app).getNextStartedActivity();
        EmergencyCallDetailActivity screen = Robolectric.buildActivity(EmergencyCallDetailActivity.class, detail).setup().get();
        View numbers = screen.findViewById(R.id.emergency_numbers_container);
        // The number rows are built asynchronously; the loop waits up to 100 rounds for the row
        // tagged "110".
        for (int i = 0; i < 100 && numbers.findViewWithTag("110") == null; i++) {
            waitForBackgroundWork();
        }

        // The first tap asks for the phone permission; the slider comes once it is granted.
        View police = numbers.findViewWithTag("110");
        // The first tap must request the permission and not call.
        police.performClick();
        waitForBackgroundWork();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.CALL_PHONE"), Arrays.asList(request.requestedPermissions));
        SlideActionView slider = police.findViewById(R.id.slide_to_call_content);
        // The slider stays hidden until the permission is granted.
        assertEquals(View.GONE, slider.getVisibility());
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        // 0 is PackageManager.PERMISSION_GRANTED. The shadow grant is made first so that later
        // permission checks agree with this result.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        waitForBackgroundWork();
        // Read again after the grant so the check sees whatever view the row now holds.
        slider = police.findViewById(R.id.slide_to_call_content);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals("Slide to call 110", texts(slider).get(0));
        slide(slider);
        ShadowTelecomManager telecom = shadowOf(app.getSystemService(TelecomManager.class));
        // The call is placed asynchronously, so the loop waits up to 100 rounds for it.
        for (int i = 0; i < 100 && telecom.getAllOutgoingCalls().isEmpty(); i++) {
            waitForBackgroundWork();
        }
        assertEquals("tel:110", telecom.getOnlyOutgoingCall().address.toString());
        // Once the call is placed the slider is hidden again.
        assertEquals(View.GONE, slider.getVisibility());

        // A moment later (taps closer than half a second apart are taken as one) the dialer button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        COUIFloatingButton dialer = screen.findViewById(R.id.dialer_floating_button);
        assertEquals(View.VISIBLE, dialer.getVisibility());
        dialer.getMainFloatingButton().performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals("android.intent.action.DIAL_EMERGENCY", dial.getAction());
        // The intent is aimed at the platform phone package with the emergency dial action.
        assertEquals("com.android.phone", dial.getPackage());
    }
}
