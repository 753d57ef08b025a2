/*
 * Builds an in-memory table of emergency numbers keyed by country ISO code from an XML config. The
 * config is read either from the packaged asset or from a copy under the device-encrypted data
 * directory. initEmergencyNumberConfig decides, with AppConfUpdateHelper, whether the asset must
 * first be copied to data, then calls loadEmergencyNumberConfig, which pulls the XML with the
 * reader's parser and fills the shared static map. All three static methods are synchronized on
 * the class, but the getter hands out the live map that each load clears and refills.
 */
package app.config;

import android.text.TextUtils;

import com.oplus.sos.utils.SOSUtils;
import com.oplus.sos.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.location.SpecialNumberInfo;

import app.autocall.FileResourceReader;

public class EmergencyNumberConfigParser {
    /**
     * Gates the per-attribute debug logs in the parse loop; it is set nowhere here, so those logs
     * stay off.
     */
    private static boolean verboseLogging = false;
    /**
     * Country ISO code mapped to its parsed item; emptied at the start of every load, so a failed
     * load leaves it empty or partly filled.
     */
    private static HashMap<String, SpecialNumberInfo> emergencyItems = new HashMap();

    public EmergencyNumberConfigParser() {
    }

    public static synchronized HashMap<String, SpecialNumberInfo> getEmergencyItems() {
        return emergencyItems;
    }

    /**
     * A successful copy is followed by a parse of the data copy, a failed copy by a parse straight
     * from the asset, and no copy by a parse of the existing data copy.
     */
    public static synchronized void initEmergencyNumberConfig(FileResourceReader fileResourceReader) {
        long startTime = System.currentTimeMillis();
        // A resource id of zero forces the asset to be copied to data before anything else is
        // checked.
        boolean isNeedCopyAssetXmlToData = fileResourceReader.getResourceId() == 0;
        // Only when no copy is already forced and the APK version code has risen does the asset's
        // version get compared with the data copy's.
        if (!isNeedCopyAssetXmlToData && AppConfUpdateHelper.isApkVersionCodeIncreased(fileResourceReader)) {
            if (AppConfUpdateHelper.isAssetVersionNewer(fileResourceReader,
                    "comm_sos_emergency_number_config.xml",
                    "/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config.xml")) {
                isNeedCopyAssetXmlToData = true;
            } else {
                // The data copy is kept, and the reader's state is set to the same value a
                // successful copy sets.
                fileResourceReader.setState(17000000);
            }
        }

        LogUtil.logDebugTagged("EmergencyNumberConfigParser", "initEmergencyNumberConfig isNeedCopyAssetXmlToData = " + isNeedCopyAssetXmlToData);
        if (isNeedCopyAssetXmlToData) {
            boolean result = AppConfUpdateHelper.loadConfigXmlFromAsset(fileResourceReader,
                    "comm_sos_emergency_number_config.xml",
                    "/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config.xml",
                    "/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config_backup.xml");
            LogUtil.logDebugTagged("EmergencyNumberConfigParser", "initEmergencyNumberConfig loadResult:" + result);
            if (result) {
                fileResourceReader.setState(17000000);
                loadEmergencyNumberConfig(false, fileResourceReader);
            } else {
                // The copy failed, so the data file may be absent or stale; parse the asset
                // directly instead.
                loadEmergencyNumberConfig(true, fileResourceReader);
            }
        } else {
            loadEmergencyNumberConfig(false, fileResourceReader);
        }

        long endTime = System.currentTimeMillis();
        LogUtil.logDebugTagged("EmergencyNumberConfigParser", "initEmergencyNumberConfig time=" + (endTime - startTime) + " ms");
    }

    public static synchronized void loadEmergencyNumberConfig(boolean isLoadFromAsset, FileResourceReader fileResourceReader) {
        LogUtil.logDebugTagged("EmergencyNumberConfigParser", "loadEmergencyNumberConfig fromAsset=" + isLoadFromAsset);
        // Cleared before any file is opened, so a null stream or an early failure leaves no
        // entries from a previous load.
        emergencyItems.clear();
        InputStream inputStream = null;
        try {
            if (!isLoadFromAsset) {
                try {
                    inputStream = fileResourceReader.openFile("/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config.xml");
                } catch (IOException e) {
                    // On a failed open, the asset is copied to data again, but that result is only
                    // logged; this pass parses the asset stream regardless.
                    LogUtil.logDebugTagged("EmergencyNumberConfigParser",
                            "load xml from data IOException, load it from asset again loadResult=" +
                                    AppConfUpdateHelper.loadConfigXmlFromAsset(fileResourceReader,
                                            "comm_sos_emergency_number_config.xml",
                                            "/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config.xml",
                                            "/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config_backup.xml"));
                    inputStream = fileResourceReader.openStream("comm_sos_emergency_number_config.xml");
                } finally {
                    LogUtil.logDebugTagged("EmergencyNumberConfigParser", "inputStream=" + inputStream);
                }
            } else {
                inputStream = fileResourceReader.openStream("comm_sos_emergency_number_config.xml");
            }

            // Returns with the map empty; the finally block still runs, with nothing to close.
            if (inputStream == null) {
                return;
            }

            XmlPullParser parser = fileResourceReader.getXmlParser();
            parser.setInput(inputStream, "UTF-8");
            // Events follow the XmlPullParser constants: 0 is START_DOCUMENT, 1 is END_DOCUMENT
            // and ends the loop, 2 is START_TAG; other events fall through unhandled.
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                switch (eventType) {
                    case 0:
                        LogUtil.logDebugTagged("EmergencyNumberConfigParser", "loadEmergencyNumberConfig START_DOCUMENT");
                        break;
                    case 1:
                        LogUtil.logDebugTagged("EmergencyNumberConfigParser", "loadEmergencyNumberConfig END_DOCUMENT");
                        break;
                    case 2:
                        String sosAttribute;
                        // Only the first attribute's name is captured; it decides whether the
                        // country code is read.
                        int attrCount = parser.getAttributeCount();
                        sosAttribute = "";
                        if (attrCount > 0) {
                            sosAttribute = parser.getAttributeName(0);
                        }

                        if (verboseLogging) {
                            LogUtil.logDebugTagged("EmergencyNumberConfigParser", "tagName:" + parser.getName() + ",  attributeName:" + sosAttribute);
                        }

                        // An item element is read by attribute position: country_iso first,
                        // emergency_number second, emergency_type third. An index past the
                        // attribute count makes getAttributeName throw, which the catch-all below
                        // logs, ending the whole load.
                        if ("emergency_number_item".equals(parser.getName())) {
                            SpecialNumberInfo emergencyNumberItem = new SpecialNumberInfo();
                            // The country code is taken only when it is the first attribute, so an
                            // item with attributes in another order gets no name and is dropped
                            // below.
                            if ("country_iso".equalsIgnoreCase(sosAttribute)) {
                                String countryIso = parser.getAttributeValue((String) null, "country_iso");
                                if (!TextUtils.isEmpty(countryIso)) {
                                    emergencyNumberItem.setName(countryIso);
                                }
                            }

                            String attributeName = parser.getAttributeName(1);
                            if (verboseLogging) {
                                LogUtil.logDebugTagged("EmergencyNumberConfigParser", "the second attributeName::" + attributeName);
                            }

                            if ("emergency_number".equalsIgnoreCase(attributeName)) {
                                String emergenctInfos = parser.getAttributeValue((String) null, "emergency_number");
                                if (verboseLogging) {
                                    LogUtil.logDebugTagged("EmergencyNumberConfigParser", "emergency_number:" + SOSUtils.changePhoneNumber(emergenctInfos));
                                }

                                if (!TextUtils.isEmpty(emergenctInfos)) {
                                    // A value such as "112,911" becomes ["112","911"]; parts are
                                    // not trimmed, so "112, 911" keeps a leading space on the
                                    // second.
                                    emergencyNumberItem.setNumbers(emergenctInfos.split(","));
                                }
                            }

                            String thirdAttributeName = parser.getAttributeName(2);
                            if (verboseLogging) {
                                LogUtil.logDebugTagged("EmergencyNumberConfigParser", "the third attributeName:" + thirdAttributeName);
                            }

                            if ("emergency_type".equalsIgnoreCase(thirdAttributeName)) {
                                String strResourceId = parser.getAttributeValue((String) null, "emergency_type");
                                if (verboseLogging) {
                                    LogUtil.logDebugTagged("EmergencyNumberConfigParser", "emergency_type:" + strResourceId);
                                }

                                if (!TextUtils.isEmpty(strResourceId)) {
                                    // Same comma split as the numbers, with no trimming.
                                    emergencyNumberItem.setResourceIds(strResourceId.split(","));
                                }
                            }

                            // Keyed by country code, so a later item with the same code replaces
                            // the earlier one.
                            if (!TextUtils.isEmpty(emergencyNumberItem.getName())) {
                                emergencyItems.put(emergencyNumberItem.getName(), emergencyNumberItem);
                            } else {
                                LogUtil.logWarnTagged("EmergencyNumberConfigParser", "emergency_number_item country_iso is empty!");
                            }
                        } else if ("rom_update_value".equals(parser.getName())) {
                            // These elements pass settings to the reader instead of adding map
                            // entries: sms_platform_number sets its file path,
                            // emergency_call_number its file name, and other names are ignored.
                            String valueName = parser.getAttributeValue((String) null, "value_name");
                            String value = parser.getAttributeValue((String) null, "value");
                            LogUtil.logDebugTagged("EmergencyNumberConfigParser", "TAG_ROM_UPDATE_VALUE : valueName = " + valueName + "; value = " + value);
                            if (!TextUtils.isEmpty(valueName) && valueName.equals("sms_platform_number")) {
                                fileResourceReader.setFilePath(value);
                            } else if (!TextUtils.isEmpty(valueName) && valueName.equals("emergency_call_number")) {
                                fileResourceReader.setFileName(value);
                            }
                        }
                }
            }
        } catch (XmlPullParserException e) {
            LogUtil.logErrorTagged("EmergencyNumberConfigParser", "XmlPullParserException" + e);
        } catch (IOException e) {
            LogUtil.logErrorTagged("EmergencyNumberConfigParser", "IOException" + e);
        } catch (Exception e) {
            LogUtil.logErrorTagged("EmergencyNumberConfigParser", "Exception" + e);
        } finally {
            try {
                // Closed here on every path, including the early return for a null stream.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtil.logErrorTagged("EmergencyNumberConfigParser", "XmlPullParserException inputStream.close() IOException");
            }
        }
    }
}
