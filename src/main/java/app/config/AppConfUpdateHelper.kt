/*
 * Reads version codes out of XML config files and copies a bundled asset config into a data file
 * plus a backup copy. getConfigXmlVersion pulls the version_code attribute from an XML string.
 * loadXmlVersionCode feeds it the text of either an asset or a data file and turns the result into
 * an Int. isAssetVersionNewer compares the two files on that Int, and loadConfigXmlFromAsset does
 * the copy. getDataFromProvider instead queries a content provider and hands back its XML only
 * when the provider's version is above the one last recorded in default SharedPreferences.
 */
package app.config

import android.content.Context
import android.util.Xml
import androidx.preference.PreferenceManager
import app.autocall.FileResourceReader
import com.oplus.sos.utils.FileUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.OsVersionUtils
import com.oplus.sos.utils.XmlParserUtils
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import org.xmlpull.v1.XmlPullParserException

object AppConfUpdateHelper {
    /**
     * Expects a root appInfos element followed by version elements, and returns the version_code
     * of the last version element in that run. Returns null on empty input, on a parse or IO
     * error, or when no version element follows.
     */
    @JvmStatic
    fun getConfigXmlVersion(version: String?): String? {
        val xmlPullParser = Xml.newPullParser()
        // A null or empty string returns before any parsing, so callers get the same null they get
        // from a parse failure.
        if (version == null || version.length == 0) {
            LogUtil.logErrorTagged("AppConfUpdateHelper", "getConfigXmlVersion xml is null")
            return null
        }
        try {
            xmlPullParser.setInput(StringReader(version))
            XmlParserUtils.expectStartTag(xmlPullParser, "appInfos")
            var versionCode: String? = null
            // After each advance, the loop stops at the first start tag not named version. For
            // appInfos with version(version_code="3") then other, the result is "3".
            while (true) {
                XmlParserUtils.advanceToStartTag(xmlPullParser)
                if ("version" != xmlPullParser.name) {
                    break
                }
                versionCode = xmlPullParser.getAttributeValue(null, "version_code")
            }
            return versionCode
        } catch (e: XmlPullParserException) {
            LogUtil.logErrorTagged("AppConfUpdateHelper", "getConfigXmlVersion failed XmlPullParserException$e")
        } catch (e: IOException) {
            LogUtil.logErrorTagged("AppConfUpdateHelper", "getConfigXmlVersion failed IOException$e")
        } finally {
            LogUtil.logDebugTagged("AppConfUpdateHelper", "getConfigXmlVersion over")
        }
        // Reached only after one of the two catches has logged, so XML that cannot be parsed
        // yields null instead of an exception.
        return null
    }

    /**
     * Returns the xml column of the first provider row matching filterName, but only when that
     * row's integer version column is above the version stored for this filter. Any failure is
     * logged and gives null.
     */
    @JvmStatic
    fun getDataFromProvider(context: Context, filterName: String): String? {
        val projection = arrayOf("xml", "version")
        var versionStr: String? = null
        try {
            val osVersionUtils = OsVersionUtils
            // The OS version check picks which of the two update-list URIs is queried; the
            // projection, selection and columns read are the same for both.
            val uri = if (osVersionUtils.isOs22OrLater()) {
                RomUpdateUris.secondaryUpdateListUri
            } else {
                RomUpdateUris.primaryUpdateListUri
            }
            // filterName is placed directly inside double quotes in the selection, with no
            // selection arguments.
            val query = context.contentResolver.query(
                uri, projection, "filterName=\"" + filterName + "\"", null as Array<String?>?,
                null as String?
            )
            LogUtil.logDebugTagged("AppConfUpdateHelper", "cursor is null? " + (query == null))
            if (query == null) {
                return null
            }
            query.use {
                // Only the first matching row is read; any further rows are ignored.
                if (query.moveToNext()) {
                    val dataVersion = query.getInt(1)
                    val defaultSharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context)
                    val keyBuilder = StringBuilder()
                    keyBuilder.append(OsVersionUtils.getRomVersion())
                    keyBuilder.append("_")
                    keyBuilder.append(OsVersionUtils.sdkInt)
                    keyBuilder.append("_RusDataVersion_")
                    keyBuilder.append(filterName)
                    // The key joins ROM version, SDK level and filterName, so a ROM or SDK change
                    // starts from an empty record. With a ROM version of "V1", SDK 33 and filter
                    // "abc", the key is "V1_33_RusDataVersion_abc".
                    val key = keyBuilder.toString()
                    // A missing key reads as 0, so on the first call any positive provider version
                    // counts as newer.
                    val recordedVersion = defaultSharedPreferences.getInt(key, 0)
                    LogUtil.logDebugTagged("AppConfUpdateHelper", "config is more than record? = " + (dataVersion > recordedVersion))
                    // The comparison is strict, and the new version is stored before the xml is
                    // returned. With 3 stored and 5 in the provider, 5 is saved and the xml
                    // returned; a second call then compares 5 > 5 and returns null.
                    if (dataVersion > recordedVersion) {
                        defaultSharedPreferences.edit().putInt(key, dataVersion).apply()
                        versionStr = query.getString(0)
                    }
                } else {
                    LogUtil.logDebugTagged("AppConfUpdateHelper", "no next cursor")
                }
            }
        } catch (e: Exception) {
            // Any exception here, including one from the provider query, is swallowed and leaves
            // the result null.
            LogUtil.logErrorTagged("AppConfUpdateHelper", "getDataFromProvider error, $e")
        }
        return versionStr
    }

    /**
     * fromAsset selects openStream (asset) or openFile (data path) on the reader. The file text
     * goes through getConfigXmlVersion, and 0 is returned for a missing version, a non-numeric one
     * or any Exception. For version_code="12" the result is 12.
     */
    @JvmStatic
    fun loadXmlVersionCode(configFileProvider: FileResourceReader, xmlName: String, fromAsset: Boolean): Int {
        var value = 0
        var inputStream: InputStream? = null
        try {
            inputStream = if (fromAsset) {
                configFileProvider.openStream(xmlName)
            } else {
                configFileProvider.openFile(xmlName)
            }
            val configXmlVersion = getConfigXmlVersion(
                FileUtil.streamToString(inputStream)
            )
            if (configXmlVersion != null) {
                // A non-numeric version_code throws NumberFormatException here, which the first
                // catch turns into the default 0.
                value = Integer.parseInt(configXmlVersion)
                LogUtil.logDebugTagged("AppConfUpdateHelper", "load versionCodeXml = $value")
            }
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (closeError: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadFromAssert inputStream.close() IOException")
                }
            }
        } catch (e: NumberFormatException) {
            LogUtil.logErrorTagged("AppConfUpdateHelper", "versionCodeXmlStr convert NumberFormatException: $e")
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (closeError: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadFromAssert inputStream.close() IOException")
                }
            }
        } catch (e: IOException) {
            LogUtil.logErrorTagged("AppConfUpdateHelper", "loadFromAssert IOException: $e")
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (closeError: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadFromAssert inputStream.close() IOException")
                }
            }
        } catch (e: Exception) {
            LogUtil.logErrorTagged("AppConfUpdateHelper", "loadFromAssert Exception: $e")
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (closeError: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadFromAssert inputStream.close() IOException")
                }
            }
        } catch (th: Throwable) {
            // Throwables that are not Exceptions, such as Errors, still close the stream and are
            // then rethrown, not converted to 0.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (closeError: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadFromAssert inputStream.close() IOException")
                }
            }
            throw th
        }
        return value
    }

    /**
     * Treats the reader's getResourceId() as the last recorded code and reports an increase when
     * it is below the fixed value 17000000. For example, 16000000 gives true, while 17000000 or
     * more gives false.
     */
    @JvmStatic
    fun isApkVersionCodeIncreased(configFileProvider: FileResourceReader): Boolean {
        val lastAppVersionCode: Int = configFileProvider.getResourceId()
        val currentAppVersionCode: Int = 17000000
        LogUtil.logDebugTagged("AppConfUpdateHelper", "isApkVersionCodeIncreased "
                + " lastAppVersionCode = " + lastAppVersionCode
                + ", currentAppVersionCode = " + currentAppVersionCode)
        return currentAppVersionCode > lastAppVersionCode
    }

    /**
     * Returns true only when the asset's version code is strictly above the data file's. Both
     * reads fall back to 0, so an unreadable data file with an asset version of 4 gives true. An
     * unreadable asset gives false.
     */
    @JvmStatic
    fun isAssetVersionNewer(
        configFileProvider: FileResourceReader,
        assetFileName: String,
        dataFileName: String,
    ): Boolean {
        val assetXmlVersionCode = loadXmlVersionCode(configFileProvider, assetFileName, true)
        val dataXmlVersionCode = loadXmlVersionCode(configFileProvider, dataFileName, false)
        LogUtil.logDebugTagged("AppConfUpdateHelper", "load assetXmlVersionCode = $assetXmlVersionCode, dataXmlVersionCode = $dataXmlVersionCode")
        return assetXmlVersionCode > dataXmlVersionCode
    }

    /**
     * Copies the asset byte for byte into both dataFileName and backUpFileName. It returns true
     * only when the whole copy completes, and false on an empty source or any exception.
     */
    @JvmStatic
    fun loadConfigXmlFromAsset(
        configFileProvider: FileResourceReader,
        assetFileName: String,
        dataFileName: String,
        backUpFileName: String,
    ): Boolean {
        var main: FileOutputStream? = null
        var inputStream: InputStream? = null
        var backup: FileOutputStream? = null
        try {
            inputStream = configFileProvider.openStream(assetFileName)
            val available: Int = inputStream!!.available()
            // A stream that reports zero or fewer available bytes is treated as empty, and the
            // method returns false before either output file is opened.
            if (available <= 0) {
                LogUtil.logWarnTagged("AppConfUpdateHelper", "loadConfigXmlFromAsset length=$available")
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        LogUtil.logErrorTagged("AppConfUpdateHelper", "loadXmlFromAsset  inputStream.close(), IOException")
                    }
                }
                return false
            }
            // Opening these FileOutputStreams truncates any existing data and backup files, so
            // from here on their old contents are gone.
            main = FileOutputStream(dataFileName)
            backup = FileOutputStream(backUpFileName)
            val buffer = ByteArray(1024)
            // Each chunk of up to 1024 bytes goes to the main file and then the backup, so both
            // files get the same byte sequence.
            while (true) {
                val read = inputStream.read(buffer)
                if (read <= 0) {
                    break
                }
                main.write(buffer, 0, read)
                backup.write(buffer, 0, read)
            }
            main!!.flush()
            main!!.close()
            backup!!.flush()
            backup!!.close()
            inputStream!!.close()
            if (main != null) {
                try {
                    main!!.close()
                } catch (e: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadXmlFromAsset  main.close(), IOException")
                }
            }
            if (backup != null) {
                try {
                    backup!!.close()
                } catch (e: IOException) {
                    LogUtil.logWarnTagged("AppConfUpdateHelper", "loadXmlFromAsset  backup.close(), IOException")
                }
            }
            if (inputStream != null) {
                try {
                    inputStream!!.close()
                } catch (e: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadXmlFromAsset  inputStream.close(), IOException")
                }
            }
            return true
        } catch (e: Exception) {
            // An exception at any point, opening the asset included, gives false; bytes already
            // written to the outputs stay in place.
            LogUtil.logErrorTagged("AppConfUpdateHelper", "loadXmlFromAsset Exception")
            return false
        } finally {
            // Runs on every exit path, after the explicit closes above, so each stream is closed
            // again and any IOException from that is only logged.
            if (main != null) {
                try {
                    main!!.close()
                } catch (e: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadXmlFromAsset  main.close(), IOException")
                }
            }
            if (backup != null) {
                try {
                    backup!!.close()
                } catch (e: IOException) {
                    LogUtil.logWarnTagged("AppConfUpdateHelper", "loadXmlFromAsset  backup.close(), IOException")
                }
            }
            if (inputStream != null) {
                try {
                    inputStream!!.close()
                } catch (e: IOException) {
                    LogUtil.logErrorTagged("AppConfUpdateHelper", "loadXmlFromAsset  inputStream.close(), IOException")
                }
            }
        }
    }
}
