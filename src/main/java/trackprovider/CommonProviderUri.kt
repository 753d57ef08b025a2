package trackprovider

import android.net.Uri

/** The address of TrackCommonProvider (as declared in the manifest). */
object CommonProviderUri {
    const val AUTHORITY = "com.oplus.sos.track.common"

    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")
}
