/*
 * Checks that the app's deferred start-up work renews the push registration when the earthquake
 * warning is on. The test switches the warning on, starts the asynchronous initialization and
 * posts an empty main-thread message so the idle point arrives. It then polls, up to five seconds
 * each, for four results: the push registration, a stored register time, a pending job under
 * NTP_JOB, and a tracking log entry reporting the switch as on.
 */
package app.earthquake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;

import app.init.ApplicationInit;
import app.push.PushUtils;
import earthquake.warning.EarthquakeSettingPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeAsyncInitializerTest {
    /**
     * Id of the job the start-up is expected to schedule; the test only checks that a pending job
     * with this id exists.
     */
    private static final int NTP_JOB = 2020042214;

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void theAppsLazyStartRenewsThePushRegistrationOfAnEnabledWarning() {
        // Precondition for the checks below: the warning is on but no registration exists yet, so
        // a registration seen later can only come from the start-up.
        new EarthquakeSettingPref().setWarningEnabled(true);
        assertFalse(PushUtils.isRegistered());
        ApplicationInit.INSTANCE.initializeAsync(RuntimeEnvironment.getApplication());
        // The next start: the main thread goes idle after its first message.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> { });
        assertTrue(HostPhone.waitFor(PushUtils::isRegistered, 5000));
        assertTrue(new EarthquakeSettingPref().getLastRegisterTime() > 0);
        assertTrue(HostPhone.waitFor(() -> RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(NTP_JOB) != null, 5000));
        assertTrue(HostPhone.waitFor(() -> ShadowLog.getLogsForTag("Track.TrackEvent").stream()
                .anyMatch(log -> log.msg.contains("\"earthquake_switch\":\"on\"")), 5000));
    }
}
