/*
 * Loads the consulate protection number config into an in-memory map from country ISO code to
 * CountryInfo, and forwards a global hotline value to SOSUtils.
 * initConsulateProtectionNumberConfig first decides whether the bundled asset must be copied to
 * the data path, using AppConfUpdateHelper's version checks. It then calls
 * loadConsulateNumberConfig, which reads from the data file or the asset and walks the XML events.
 * Start tags named consulate_protection_item become map entries, and consulate_protection_value
 * tags go to handleRomUpdateValue. Both public methods are synchronized on this object, so a load
 * and its map clear do not interleave between them.
 */
package app.config

import android.content.Context
import android.text.TextUtils
import app.autocall.FileResourceReader
import app.location.CountryInfo
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSUtils
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object ConsulateProtectionNumberConfigParser {
    private const val ROM_UPDATE_VALUE_GLOBAL_SOS_NUMBER_NAME: String = "hot_line_global_number"
    private const val TAG: String = "ConsulateProtectionNumberConfigParser"
    private const val TAG_CONSULATE_PROTECTION_ITEM: String = "consulate_protection_item"
    private const val TAG_ROM_UPDATE_VALUE: String = "consulate_protection_value"

    /**
     * Shared result of the most recent load: it is cleared at the start of each
     * loadConsulateNumberConfig and filled during parsing. A later item with the same country ISO
     * replaces the earlier one.
     */
    @JvmStatic
    val consulateNumbers: HashMap<String, CountryInfo> =
        HashMap<String, CountryInfo>()

    /**
     * Acts only on a value_name equal to hot_line_global_number; any other value_name is logged
     * and ignored.
     */
    private fun handleRomUpdateValue(xmlPullParser: XmlPullParser, context: Context) {
        val valueName = xmlPullParser.getAttributeValue(null, "value_name")
        val value = xmlPullParser.getAttributeValue(null, "value")
        LogUtil.logDebugTagged(
            TAG,
            "TAG_ROM_UPDATE_VALUE : valueName = " + valueName + "; value = " + value
        )
        if (!TextUtils.isEmpty(valueName) && (valueName == ROM_UPDATE_VALUE_GLOBAL_SOS_NUMBER_NAME)) {
            if (!TextUtils.isEmpty(value)) {
                SOSUtils.updateSOSHotLineNumbers(context, value)
            } else {
                // An empty value attribute still triggers an update, with this fixed string in
                // place of the missing value.
                SOSUtils.updateSOSHotLineNumbers(context, "1060000000000")
            }
        }
    }

    /**
     * Copies the asset to data when getResourceId() is 0. It also copies when the recorded code is
     * below the fixed value and the asset's version beats the data file's. For example, recorded
     * 16000000 with asset 5 and data 4 copies, while asset 4 and data 4 only records the state. A
     * recorded value of 17000000 or more loads straight from data.
     */
    @JvmStatic
    @Synchronized
    fun initConsulateProtectionNumberConfig(
        context: Context,
        configFileProvider: FileResourceReader
    ) {
        val currentTimeMillis: Long = System.currentTimeMillis()
        var needCopyAssetXmlToData: Boolean = configFileProvider.getResourceId() == 0
        if (!needCopyAssetXmlToData && AppConfUpdateHelper.isApkVersionCodeIncreased(
                configFileProvider
            )
        ) {
            if (AppConfUpdateHelper.isAssetVersionNewer(
                    configFileProvider,
                    "comm_sos_consulate_protection_number_config.xml",
                    "/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config.xml"
                )
            ) {
                needCopyAssetXmlToData = true
            }
            // When the code increased but the data file is at least as new, the state is recorded
            // here so later runs skip the version comparison.
            if (!needCopyAssetXmlToData) {
                configFileProvider.setState(17000000)
            }
        }
        LogUtil.logDebugTagged(
            TAG, "initConsulateProtectionNumberConfig isNeedCopyAssetXmlToData = " + needCopyAssetXmlToData
        )
        if (needCopyAssetXmlToData) {
            val loadConfigXmlFromAsset: Boolean =
                AppConfUpdateHelper.loadConfigXmlFromAsset(
                    configFileProvider,
                    "comm_sos_consulate_protection_number_config.xml",
                    "/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config.xml",
                    "/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config_backup.xml"
                )
            LogUtil.logDebugTagged(
                TAG,
                "initConsulateProtectionNumberConfig loadResult:$loadConfigXmlFromAsset"
            )
            // After a successful copy the state is recorded and the fresh data file is parsed.
            // After a failed copy the asset itself is parsed, so the map still gets filled.
            if (loadConfigXmlFromAsset) {
                configFileProvider.setState(17000000)
                loadConsulateNumberConfig(context, false, configFileProvider)
            } else {
                loadConsulateNumberConfig(context, true, configFileProvider)
            }
        } else {
            loadConsulateNumberConfig(context, false, configFileProvider)
        }
        LogUtil.logDebugTagged(
            TAG,
            "initConsulateProtectionNumberConfig time=" + (System.currentTimeMillis() - currentTimeMillis) + " ms"
        )
    }

    /**
     * fromAsset false reads the data file and falls back to the asset if opening it throws
     * IOException. Every exception is logged, not thrown, and the stream is closed in finally.
     */
    @JvmStatic
    @Synchronized
    fun loadConsulateNumberConfig(
        context: Context,
        fromAsset: Boolean,
        configFileProvider: FileResourceReader
    ) {
        var inputStream: InputStream? = null
        LogUtil.logDebugTagged(TAG, "loadConsulateNumberConfig fromAsset = $fromAsset")
        // The clear comes first, so an early return leaves the map empty. A parse error leaves
        // only the items read before it.
        consulateNumbers.clear()
        try {
            if (!fromAsset) {
                try {
                    inputStream =
                        configFileProvider.openFile("/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config.xml")
                } catch (e: IOException) {
                    // Evaluating the log message re-runs the asset-to-data copy before the asset
                    // is opened directly; the state is not recorded on this path.
                    LogUtil.logDebugTagged(
                        TAG,
                        "load xml from data IOException, load it from asset again loadResult=" + AppConfUpdateHelper.loadConfigXmlFromAsset(
                            configFileProvider,
                            "comm_sos_consulate_protection_number_config.xml",
                            "/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config.xml",
                            "/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config_backup.xml"
                        )
                    )
                    inputStream =
                        configFileProvider.openStream("comm_sos_consulate_protection_number_config.xml")
                }
            } else {
                inputStream =
                    configFileProvider.openStream("comm_sos_consulate_protection_number_config.xml")
            }
            LogUtil.logDebugTagged(TAG, "inputStream = $inputStream")
            if (inputStream == null) {
                return
            }
            val xmlPullParser: XmlPullParser = configFileProvider.getXmlParser()
            // The parser comes from the reader and reads the stream as UTF-8; parseDocument starts
            // from its current event type.
            xmlPullParser.setInput(inputStream, "UTF-8")
            parseDocument(xmlPullParser.getEventType(), xmlPullParser, context)
        } catch (e: XmlPullParserException) {
            LogUtil.logErrorTagged(TAG, "XmlPullParserException$e")
        } catch (e: IOException) {
            LogUtil.logErrorTagged(TAG, "IOException$e")
        } catch (e: Exception) {
            LogUtil.logErrorTagged(TAG, "Exception$e")
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    LogUtil.logErrorTagged(
                        TAG,
                        "XmlPullParserException inputStream.close() IOException"
                    )
                }
            }
        }
    }

    /**
     * Walks the parser until END_DOCUMENT (1), logging START_DOCUMENT (0) and handling START_TAG
     * (2). All other events are skipped.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    private fun parseDocument(
        eventType: Int,
        xmlPullParser: XmlPullParser,
        context: Context
    ) {
        var currentEventType: Int = eventType
        while (1 != currentEventType) {
            when (currentEventType) {
                0 -> LogUtil.logDebugTagged(
                    TAG, "loadConsulateProtectionNumberConfig START_DOCUMENT"
                )

                2 -> {
                    // The first attribute's name, or an empty string when the tag has no
                    // attributes, is what parseConsulateItem checks for country_iso.
                    val attributeName =
                        if (xmlPullParser.getAttributeCount() > 0) xmlPullParser.getAttributeName(
                            0
                        ) else ""
                    LogUtil.logDebugTagged(TAG, "tagName:" + xmlPullParser.getName() + ",  attributeName:" + attributeName)
                    if (TAG_CONSULATE_PROTECTION_ITEM == xmlPullParser.getName()) {
                        parseConsulateItem(attributeName, xmlPullParser)
                    } else if (TAG_ROM_UPDATE_VALUE == xmlPullParser.getName()) {
                        handleRomUpdateValue(xmlPullParser, context)
                    }
                }
            }
            currentEventType = xmlPullParser.next()
        }
    }

    /**
     * Builds one CountryInfo from a consulate_protection_item and stores it under its country ISO.
     * Items without a usable ISO are logged and dropped.
     */
    private fun parseConsulateItem(
        attributeName: String,
        xmlPullParser: XmlPullParser
    ): String? {
        val countryInfo: CountryInfo = CountryInfo()
        // The name check is case-insensitive, but the value is then looked up by the exact name
        // country_iso.
        if ("country_iso".equals(attributeName, ignoreCase = true)) {
            val attributeValue = xmlPullParser.getAttributeValue(null, "country_iso")
            if (!TextUtils.isEmpty(attributeValue)) {
                countryInfo.countryCode = attributeValue
            }
        }
        // Index 1 is read unconditionally, so an item with fewer than two attributes throws here.
        // The catch in loadConsulateNumberConfig then ends parsing, keeping the entries added so
        // far.
        val secondAttributeName = xmlPullParser.getAttributeName(1)
        LogUtil.logDebugTagged(TAG, "the second attributeName::$secondAttributeName")
        if ("embassy_number".equals(secondAttributeName, ignoreCase = true)) {
            val embassyNumbers = xmlPullParser.getAttributeValue(null, "embassy_number")
            LogUtil.logDebugTagged(
                TAG, "embassy_number:" + SOSUtils.changePhoneNumber(embassyNumbers)
            )
            if (!TextUtils.isEmpty(embassyNumbers)) {
                // Splits on every comma with no limit, so "123,456" gives two entries and "123,"
                // gives "123" plus an empty string.
                countryInfo.countryCodes =
                    Regex(",").split(embassyNumbers!!, 0).toTypedArray()
            }
        }
        if (!TextUtils.isEmpty(countryInfo.countryCode)) {
            consulateNumbers[countryInfo.countryCode!!] = countryInfo
        } else {
            LogUtil.logWarnTagged(
                TAG, "embassy_number_item country_iso is empty!"
            )
        }
        return secondAttributeName
    }
}
