package app.sync

import com.oplus.sos.R

/** The titles the settings search shows, by entry. */
object SearchLevel {
    const val CLOUD_SYNC = R.string.cloud_sync_setting_title
}
