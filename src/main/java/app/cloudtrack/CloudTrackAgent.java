/*
 * Stores LOG-type events in a content-provider table and uploads them to the server in batches.
 * track hands each event to a background executor, and that task inserts it through
 * TrackUtils.insertTrack. flush, when enabled, schedules uploadTracks on the same executor;
 * uploadTracks reads the batch size from the server config and calls uploadBatch. uploadBatch
 * queries rows, uploads them, deletes what was uploaded and repeats while batches come back full.
 * The DAO is resolved lazily through PublicBaseHolder on the first upload.
 */
package app.cloudtrack;

import android.app.Application;

import com.heytap.aldator.libcommon.config.CloudConfig;
import com.heytap.aldator.libcommon.db.CloudDataBase;
import com.heytap.aldator.libcommon.db.CloudDbType;
import com.heytap.aldator.libcommon.db.CloudPublicBase;
import com.heytap.cloudkit.libcommon.db.track.CloudTrackEntity;
import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;

import aldator.log.AldaTorLog;

import java.util.List;

import executor.BackgroundExecutor;
import appcontext.ContextProvider;
import dao.TrackDao;

public class CloudTrackAgent implements TrackAgent {

    /**
     * Set by init from the client config and by setEnabled. Only flush checks it, so track still
     * stores events while it is false.
     */
    private boolean enabled;

    private TrackDao getPublicBase() {
        return PublicBaseHolder.publicBase;
    }

    private static void insertEvent(CloudTrackEvent event) {
        TrackUtils.insertTrack(event);
    }

    /**
     * Without forceUpload, a batch is sent only once the table holds at least minUploadCount rows.
     * With it, whatever rows exist are sent, even if there are fewer.
     */
    private void uploadTracks(boolean forceUpload) {
        int minUploadCount;
        CloudServerConfig serverConfig = ContextProvider.getServerConfig();
        if (serverConfig == null) {
            // Fallback batch size used when no server config is available.
            minUploadCount = 300;
        } else {
            minUploadCount = serverConfig.minUploadCount;
        }
        if (forceUpload) {
            uploadBatch(minUploadCount);
        } else {
            int queryCount = getPublicBase().count();
            AldaTorLog.debug("CloudTrack", "commit queryCount = " + queryCount +
                    ",minTrackUploadCount = " + minUploadCount);
            if (queryCount >= minUploadCount) {
                uploadBatch(minUploadCount);
            }
        }
    }

    private void uploadBatch(int minUploadCount) {
        // Reads at most minUploadCount rows, filtered by the ordinal of TrackType.LOG.
        List<CloudTrackEntity> list = getPublicBase().queryTracks(TrackType.LOG.ordinal(), minUploadCount);
        AldaTorLog.debug("CloudTrack", "query size = " + list.size() + ",minTrackUploadCount = " + minUploadCount);
        if (list.isEmpty()) {
            return;
        }
        boolean uploadResult = TrackUtils.uploadTracks(list);
        AldaTorLog.debug("CloudTrack", "upload result = " + uploadResult);
        if (!uploadResult){
            return;
        }
        // Rows are deleted only after a successful upload, so a failed upload leaves them in place
        // for the next flush.
        int deleteResult = getPublicBase().deleteTracks(list);
        AldaTorLog.debug("CloudTrack", "delete result = " + deleteResult);
        if (deleteResult > 0) {
            // A full batch means more rows may remain, so the method recurses. For example, 700
            // rows with a size of 300 upload as 300, 300, then 100, and the 100-row batch ends the
            // loop. An empty query, a failed upload or a zero delete count also stops it.
            if (list.size() == minUploadCount) {
                uploadBatch(minUploadCount);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void flush(boolean forceUpload) {
        AldaTorLog.debug("CloudTrack", "commit mEnableRequestNet = " + enabled + "forceUpload = " + forceUpload);
        if (!enabled) {
            return;
        }
        BackgroundExecutor.execute(() -> uploadTracks(forceUpload));
    }

    @Override
    public void track(CloudTrackEvent event) {
        BackgroundExecutor.execute(() -> insertEvent(event));
    }

    @Override
    public void init(Application application, boolean debug) {
        CloudConfig cloudConfig = ContextProvider.getConfig();
        if (cloudConfig == null) {
            return;
        }
        enabled = cloudConfig.isEnableRequestNet();
    }


    /**
     * Holder class: its static field opens the public database's track DAO on the first
     * getPublicBase call, not when the agent is created.
     */
    private static class PublicBaseHolder {
        public static final TrackDao publicBase = ((CloudPublicBase) CloudDataBase.getInstance(CloudDbType.PUBLIC)).getTrackDao();
    }
}
