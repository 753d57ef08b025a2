/*
 * Adapts file access for the asset-config loader to Android, with each call resolving the
 * application context again. XML goes through a new platform pull parser, named assets open from
 * the asset manager, and paths open as plain file streams. setState and getResourceId store and
 * read one integer in a private preferences file in device-protected storage. The path and name
 * setters pass their argument to SOSUtils, and getFilePath reports the detected country.
 */
package app.sos.emergency

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.Xml
import app.autocall.FileResourceReader
import app.location.CountryDetector
import com.oplus.sos.utils.SOSUtils
import org.xmlpull.v1.XmlPullParser
import satellite.AppContextHolder
import java.io.FileInputStream
import java.io.InputStream

/**
 * [FileResourceReader] that opens assets and files and keeps the last applied
 * APK version in device-protected shared preferences.
 */
class ConfigFileProvider : FileResourceReader {

    override fun getXmlParser(): XmlPullParser = Xml.newPullParser()

    override fun openStream(fileName: String): InputStream =
        appContext.resources.assets.open(fileName)

    override fun setState(resourceId: Int) {
        getPrefs(appContext)?.edit()?.apply {
            putInt("last_apk_version", resourceId)
            // commit writes synchronously, so the value is saved when setState returns; if the
            // preferences cannot be opened, nothing is written.
            commit()
        }
    }

    /** Current country ISO code. */
    override fun getFilePath(): String =
        CountryDetector.getInstance(appContext).detectCountryIso()

    override fun setFilePath(filePath: String?) =
        SOSUtils.updateSmsPlatformNumber(filePath)

    override fun setFileName(fileName: String) =
        SOSUtils.updateSOSEmergencyCallNumbers(fileName)

    override fun openFile(filePath: String): FileInputStream = FileInputStream(filePath)

    /**
     * Gives 0 when no value was stored or the preferences could not be opened.
     */
    override fun getResourceId(): Int =
        getPrefs(appContext)?.getInt("last_apk_version", 0) ?: 0

    @SuppressLint("ObsoleteSdkInt")
    private fun getPrefs(context: Context): SharedPreferences? = try {
        context.createDeviceProtectedStorageContext()
            .getSharedPreferences("load_asset_config", Context.MODE_PRIVATE)
    } catch (e: Exception) {
        Log.d("ConfigFileProvider", "getSharedPreferences Exception")
        // Returning null lets both callers skip the work instead of failing.
        null
    }

    companion object {
        private val appContext: Application
            get() = AppContextHolder.getApplication()
    }
}
