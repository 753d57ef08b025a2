package app.track

import android.content.Context
import app.device.util.ProcessUtil
import com.oplus.nearx.track.internal.remoteconfig.IoFileDao
import satellite.AppContextHolder
import track.IdentityStore
import track2.BuildMode

/**
 * The track SDK's process-wide state: the application it runs in and the setup the app gave it
 * in IdentityStore.init (region, report switch, debug mode), from which follow the cloud-config
 * environment, the session timeout and the upload API version.
 */
object AppRuntime {

    /** The SDK's own app id: its global config and its own crashes go under it. */
    const val SDK_APP_ID = 30388L

    private var application: Context? = null

    @Volatile
    private var config: IdentityStore.TrackConfig? = null

    fun init(context: Context, trackConfig: IdentityStore.TrackConfig) {
        application = context.applicationContext ?: context
        config = trackConfig
    }

    /** Before init the SDK runs in the app's own context. */
    @JvmStatic
    fun getContext(): Context = application ?: AppContextHolder.getAppContext()

    @get:JvmName("appContext")
    val context: Context
        get() = getContext()

    fun isReady(): Boolean = config != null

    /** Reporting is on: the app enabled it at init. */
    fun isCtaOpen(): Boolean = config?.enableReport == true

    fun isDebug(): Boolean = config?.debugMode == true

    /** Uploads run in the main process; other processes hand them over through TrackEventProvider. */
    fun isUploadProcess(): Boolean = ProcessUtil.isMainProcess()

    fun getSdkPackageName(): String = "com.oplus.nearx.track"

    fun getRegion(): String = config?.regionMark.orEmpty()

    /** A pause longer than this starts a new session ($app_start). */
    fun getSessionTimeout(): Long = 30_000L

    fun apiVersion(): String = "v1"

    fun buildMode(): BuildMode = if (isDebug()) BuildMode.TEST else BuildMode.RELEASE

    /** Where the cloud-config SDK reports its transfers; none is set up for this app. */
    fun cloudConfigUrl(): String = ""

    /** Cloud config is fetched only while reporting is on. */
    fun isCloudConfigEnabled(): Boolean = isCtaOpen()

    /** The SDK's own global config, loaded before the first upload. */
    fun configStore(): IoFileDao = IoFileDao
}
