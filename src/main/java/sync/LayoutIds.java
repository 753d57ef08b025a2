package sync;

import com.oplus.sos.R;

/**
 * Layouts of the cloud sync screens (R.layout).
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int activityCloudSyncSetting = R.layout.activity_cloud_sync_setting;
}
