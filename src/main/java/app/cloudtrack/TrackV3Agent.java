/*
 * Sends NORMAL events to the statistics SDK behind IdentityStore. init records the application and
 * debug flag and reads the network switch from the client config. checkInit then configures
 * IdentityStore once, and setEnabled, track and init retry it until it succeeds. track runs
 * checkInit, drops the event if the SDK is still uninitialized, and otherwise adds common fields
 * and sends the event on the background executor. flush does nothing.
 */
package app.cloudtrack;

import android.app.Application;
import android.content.Context;

import com.heytap.aldator.libcommon.config.CloudConfig;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;

import aldator.log.AldaTorLog;

import java.util.Map;

import executor.BackgroundExecutor;
import account.AccountManager;
import appcontext.ContextProvider;
import track.IdentityStore;

import org.json.JSONObject;

public class TrackV3Agent implements TrackAgent {

    private boolean enableRequestNet;
    private Application application;
    private boolean debugMode;
    /**
     * Set only after IdentityStore setup completes without an exception, and never reset. After
     * that, setEnabled(false) does not stop track from sending.
     */
    private boolean initialized;

    public TrackV3Agent() {
        AldaTorLog.debug("CloudTrackV3Agent", "CloudTrackV3Agent()");
    }

    /**
     * Runs setup only when networking is enabled, setup has not yet succeeded and init has
     * supplied the application. Calling setEnabled(true) before init therefore logs an error, and
     * setup waits for init.
     */
    private void checkInit() {
        if (!enableRequestNet) {
            return;
        }
        if (initialized) {
            return;
        }
        if (application == null) {
            AldaTorLog.error("CloudTrackV3Agent", "checkInit mApplication is null");
            return;
        }

        try {
            // The device region mark is upper-cased before it configures the SDK.
            String deviceRegionMark = CloudDeviceInfoUtil.getDeviceRegionMark(application).toUpperCase();
            IdentityStore.TrackConfig trackConfig = new IdentityStore.TrackConfig.TrackConfigBuilder(deviceRegionMark)
                    .setEnableReport(true)
                    .setDebugMode(debugMode)
                    .build();
            IdentityStore.init(application, trackConfig);
            IdentityStore.StatisticsConfig statisticsConfig = new IdentityStore.StatisticsConfig.StatisticsConfigBuilder("YOUR_APP_ID", "YOUR_APP_SECRET").build();
            IdentityStore.setLogEnabled(true);
            IdentityStore.getInstance(107600L)
                    .setStatisticsConfig(statisticsConfig);
            IdentityStore.setLogLevel(1, true);
            AldaTorLog.debug("CloudTrackV3Agent", "checkTrackInitIfUninitialized init success");
            initialized = true;
        } catch (Exception exception) {
            // On failure, initialized stays false, so the next setEnabled, track or init call
            // tries again.
            AldaTorLog.error("CloudTrackV3Agent", "checkTrackInitIfUninitialized failed ");
        }
    }

    private static void sendTrack(CloudTrackEvent event) {
        // Uses the same instance key as checkInit, so events reach the instance that received the
        // statistics config.
        IdentityStore instance = IdentityStore.getInstance(107600L);
        Map<String, Object> params = event.getParams();

        Context context = ContextProvider.getContext();
        // Writes into the event's own params map, so the builder's map gains these four keys too.
        params.put("aldator_version", CloudDeviceInfoUtil.getAldaTorVersionName());
        params.put("module_version", CloudDeviceInfoUtil.getIntegrationAppVersionCode(context));
        params.put("reqpkg", context.getPackageName());
        // Login state is sent as 1 or 0.
        params.put("login_status", AccountManager.getInstance().isLogin() ? 1 : 0);

        // The properties are copied into a JSONObject after the common fields are added.
        JSONObject properties = new JSONObject(params);
        instance.trackEvent(event.getCategory(), event.getEventId(), properties);
    }

    public void setEnabled(boolean enabled) {
        this.enableRequestNet = enabled;
        checkInit();
    }

    @Override
    public void flush(boolean forceUpload) {
        // not supported
    }

    @Override
    public void track(CloudTrackEvent event) {
        // A null event is ignored.
        if (event == null) {
            return;
        }
        checkInit();
        if (!initialized) {
            return;
        }
        BackgroundExecutor.execute(() -> sendTrack(event));
    }

    @Override
    public void init(Application application, boolean debug) {
        this.application = application;
        this.debugMode = debug;

        CloudConfig cloudConfig = ContextProvider.getConfig();
        if (cloudConfig == null) {
            return;
        }
        enableRequestNet = cloudConfig.isEnableRequestNet();
        checkInit();
    }
}
