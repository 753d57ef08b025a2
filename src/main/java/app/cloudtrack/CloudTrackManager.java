/*
 * Singleton front that fans calls out to two agents: TrackV3Agent for NORMAL events and
 * CloudTrackAgent for every other type. setEnabled and init go to both agents, while flush goes
 * only to the cloud agent. Its own enabled flag starts false and changes only through setEnabled.
 * So flush does nothing until setEnabled(true) has been called, even if init enabled the cloud
 * agent.
 */
package app.cloudtrack;

import android.app.Application;

import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;

import aldator.log.AldaTorLog;

import appcontext.ContextProvider;
import track.TrackLogger;

public class CloudTrackManager implements TrackAgent {

    private boolean enabled = false;
    private final TrackAgent cloudAgent;
    private TrackAgent sdkAgent;

    public static CloudTrackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (sdkAgent != null) {
            sdkAgent.setEnabled(enabled);
        }
        cloudAgent.setEnabled(enabled);
    }

    @Override
    public void flush(boolean forceUpload) {
        AldaTorLog.debug("CloudTrackUtils", "commit enableReport = " + enabled + ",forceUpload = " + forceUpload);
        if (!enabled) {
            return;
        }
        cloudAgent.flush(forceUpload);
    }

    @Override
    public void track(CloudTrackEvent event) {

        // Reportable events are dropped only when a server config exists and its isReport is
        // false. With no config they pass through.
        if (event.isReportable()) {
            CloudServerConfig serverConfig = ContextProvider.getServerConfig();
            if (serverConfig != null && !serverConfig.isReport) {
                return;
            }
        }

        if (event.getType() == TrackType.NORMAL) {
            if (sdkAgent != null) {
                AldaTorLog.debug("CloudTrackManager", "track data by sdk");
                sdkAgent.track(event);
            } else {
                AldaTorLog.debug("CloudTrackManager", "track data by statistics");
            }
        } else {
            cloudAgent.track(event);
        }

    }

    @Override
    public void init(Application application, boolean debug) {
        if (sdkAgent != null) {
            sdkAgent.init(application, debug);
        }
        cloudAgent.init(application, debug);
    }

    public void attachAead(TrackLogger signAead) {
    }

    private CloudTrackManager() {
        sdkAgent = new TrackV3Agent();
        cloudAgent = new CloudTrackAgent();
    }

    /**
     * Holder idiom: the instance and both agents are created on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final CloudTrackManager INSTANCE = new CloudTrackManager();
    }
}
