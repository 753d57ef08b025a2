package track.upload

import android.os.Message
import app.device.util.LogManager
import java.util.concurrent.Executors
import track.IdentityStore
import track2.UploadMode

/**
 * Sends realtime uploads at once, on a thread of their own, so they never wait behind the delayed
 * timing and hash flushes of TrackUploadWorker. The message carries the app id (obj) and the data
 * type (arg1).
 */
internal class ImmediateMessageSender {

    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "track-realtime-upload") }

    fun send(msg: Message) {
        val appId = msg.obj as Long
        val dataType = msg.arg1
        executor.execute {
            LogManager.getLogger().debug("Worker", "appId[$appId] dataType[$dataType] realtime upload")
            IdentityStore[appId].uploader().flush(UploadMode.REALTIME.code, dataType)
        }
    }
}
