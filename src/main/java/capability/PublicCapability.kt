package capability

import android.os.Bundle

/**
 * A capability the app offers the system's voice assistant, which reaches it through
 * PublicCapabilityContentProvider.call: it claims the methods it answers and answers them with a
 * result bundle. Implementations are found through ServiceLoader.
 */
interface PublicCapability {
    fun canHandle(method: String): Boolean

    fun handle(method: String, arg: String?, extras: Bundle?): Bundle?
}
