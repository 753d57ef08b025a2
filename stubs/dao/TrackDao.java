package dao;

import com.heytap.cloudkit.libcommon.db.track.CloudTrackEntity;

import java.util.List;

/** Stand-in for the sync SDK's DAO of telemetry events waiting for upload. */
public interface TrackDao {
    int count();

    List<CloudTrackEntity> queryTracks(int type, int limit);

    int deleteTracks(List<CloudTrackEntity> tracks);
}
