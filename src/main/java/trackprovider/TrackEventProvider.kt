package trackprovider

import android.net.Uri
import android.os.Bundle
import app.device.util.LogManager
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import track.IdentityStore
import utils.getIntSafely
import utils.getLongSafely

/**
 * Takes the uploads that other processes hand to the upload process (TrackUploadManager):
 * "flushCheck" passes the stored count of an app id's events to its uploader, "flush" uploads all
 * of them.
 */
class TrackEventProvider : BaseStorageProvider() {

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (extras == null) return null
        val appId = extras.getLongSafely("appId")
        LogManager.getLogger().debug("TrackEventProvider", "call $method appId=[$appId]")
        when (method) {
            "flushCheck" -> IdentityStore.getInstance(appId).uploader().flushChecked(
                extras.getIntSafely("num"), extras.getIntSafely("uploadType"), extras.getIntSafely("dataType")
            )
            "flush" -> IdentityStore.getInstance(appId).uploader().requestFlushAll()
        }
        return null
    }

    /** The address of the provider (as declared in the manifest). */
    class Accessor internal constructor() {
        val uri: Uri = Uri.parse("content://com.oplus.sos.track.event")
    }

    companion object {
        @JvmField
        val accessor = Accessor()
    }
}
