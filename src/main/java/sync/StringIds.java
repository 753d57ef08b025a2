package sync;

import com.oplus.sos.R;

/**
 * Strings of the cloud sync screens (R.string).
 */
public final class StringIds {
    private StringIds() {
    }

    public static final int cloudSyncSettingTitle = R.string.cloud_sync_setting_title;
}
