package app.sync

import com.oplus.sos.R

/** The preference screens the settings search indexes, by entry. */
object SearchType {
    const val CLOUD_SYNC = R.xml.cloud_dalvetec_preferences
}
