/*
 * Tests the boot receiver with the SOS license global setting at 1 and the send-message switch on,
 * while only SMS is granted. The standard boot action, sent to the receiver by class, must enqueue
 * no job. The receiver's own boot action must enqueue job 2021123010 for BootService. Running that
 * job's work by hand must send one restore-defaults broadcast listing the three location
 * permissions the switch lacks, and must leave the receiver disabled.
 */
package com.oplus.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.utils.EmergencyCallSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    /**
     * The id the boot job is enqueued under; it is read from the scheduler both to show no job
     * exists and to find the job to run.
     */
    private static final int JOB_ID = 2021123010;
    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        // SMS is granted, so the test expects the restore broadcast to list only the location
        // permissions, with SEND_SMS absent.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
    }

    @Test
    public void theBootBroadcastReportsTheDeniedPermissionsOfOpenSwitchesAndDisablesTheReceiver() {
        // These two settings make the send-message switch the open switch whose missing
        // permissions the boot work reports.
        Settings.Global.putInt(app.getContentResolver(), "oplus_comm_soshelper_license", 1);
        EmergencyCallSettings.getInstance().setSetting("pref_key_sos_send_message", true);
        // The standard boot broadcast is not the one the receiver waits for.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        // Idling the main looper delivers the broadcast before the scheduler is read.
        ShadowLooper.idleMainLooper();
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(JOB_ID));

        // This broadcast names no class, so it reaches the receiver only through the receiver's
        // intent filter.
        app.sendBroadcast(new Intent("oplus.intent.action.BOOT_COMPLETED"));
        ShadowLooper.idleMainLooper();
        runBootJob();

        List<Intent> restore = restoreBroadcasts();
        assertEquals(1, restore.size());
        // Comparing sets checks the permissions regardless of their order in the extra.
        assertEquals("the message switch lacks the location permissions", new HashSet<>(List.of(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)),
                new HashSet<>(restore.get(0).getStringArrayListExtra("permissions")));
        // A disabled receiver gets no further broadcasts, so the boot work is not repeated.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
    }

    /**
     * The system's part: the job scheduler runs the job the receiver enqueued, which hands
     * BootService its work (JobIntentService.onHandleWork).
     */
    private void runBootJob() {
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(JOB_ID);
        assertNotNull("the boot job is enqueued", job);
        // The job must target BootService, whose work is then run directly.
        assertEquals(new ComponentName(app, BootService.class), job.getService());
        ServiceController<BootService> service = Robolectric.buildService(BootService.class).create();
        // onHandleWork is protected in JobIntentService, so it is called by reflection with an
        // empty intent on a created service, which is destroyed afterwards.
        ReflectionHelpers.callInstanceMethod(service.get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
        service.destroy();
    }

    /**
     * Keeps, in sending order, only the broadcasts the application sent with the restore-defaults
     * action.
     */
    private List<Intent> restoreBroadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("oplus.intent.action.RESTORE_DEFAULT_SETTINGS".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
