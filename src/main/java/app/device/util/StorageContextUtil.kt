/*
 * Picks the Context used for storage: when the ro.crypto.type system property equals "file",
 * resolveStorageContext returns a device protected storage context, otherwise the caller's own
 * context.
 */
package app.device.util

import android.content.Context
import android.os.Build
import com.heytap.baselib.utils.ClientIdUtils

object StorageContextUtil {

  private val tag = "CommonUtil"

  private val cryptoTypeProperty = "ro.crypto.type"
  private val fileCryptoType = "file"

  fun getClientIdUtils(): ClientIdUtils? {
    return try {
      // Catching Throwable also covers load errors when the ClientIdUtils class is absent at
      // runtime, which yields null instead of a crash.
      ClientIdUtils
    } catch (exception: Throwable) {
      getLogger().d("TrackRecord", "No dependency on ClientId SDK")
      null
    }
  }

  /**
   * Returns a device protected storage context when file based encryption is
   * in use, otherwise the given context.
   */
  fun resolveStorageContext(context: Context): Context {
    getLogger().d(
      tag,
      "currentBuildVersion is ${Build.VERSION.SDK_INT}, isFBEVersion:${isFbeVersion()}"
    )
    return if (isFbeVersion()) {
      return context.createDeviceProtectedStorageContext()
    } else {
      context
    }
  }

  fun isFbeVersion(): Boolean {
    return fileCryptoType == SystemPropertyUtil.get(cryptoTypeProperty)
  }
}
