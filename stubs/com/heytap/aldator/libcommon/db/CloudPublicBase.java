package com.heytap.aldator.libcommon.db;

import app.calradex.dao.CloudSliceRuleDao;
import dao.TrackDao;

/** Stand-in for the sync SDK's shared database: slice rules and telemetry besides the file tables. */
public abstract class CloudPublicBase extends CloudDataBase {
    public abstract CloudSliceRuleDao getSliceRuleDao();

    public abstract TrackDao getTrackDao();
}
