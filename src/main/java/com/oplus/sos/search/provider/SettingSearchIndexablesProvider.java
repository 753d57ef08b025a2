/*
 * Serves settings search with index data for the SOS screens: preference keys to hide, raw
 * entries, and XML preference screens to index. Five static arrays run in parallel. Entry i of
 * searchResources, intentActions, targetClassNames, titleResourceIds and summaryResourceIds all
 * describe one screen, and d walks them together, dropping entries whose feature is off. a
 * combines a fixed hide list with key;enable or key;disable rows computed at query time. Titles
 * resolve through a context switched to the first system locale.
 */
package com.oplus.sos.search.provider;

import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.color.settingslib.provider.ColorSearchIndexableResource;
import com.color.settingslib.provider.ColorSearchIndexablesProvider;
import com.oplus.earthquake.EarthquakeInit;
import com.oplus.sos.ui.AutoCallSettingActivity;
import com.oplus.sos.ui.ConsulateProtectionActivity;
import com.oplus.sos.ui.EmergencyContactsSettingActivity;
import com.oplus.sos.ui.SOSEmergencyCallSettingActivity;
import com.oplus.sos.ui.SOSHelperSettingActivity;
import com.oplus.sos.utils.FeatureUtils;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.OsVersionUtils;
import com.oplus.sos.utils.SOSUtils;

import satellite.ResXml;
import satellite.BuildFlags;
import satellite.SatelliteFeatureSupport;
import satellite.StringRes;

import java.util.ArrayList;
import java.util.Locale;

import device.FeatureSupport;
import device.DeviceInfo;

import app.sync.CloudSyncManager2;

import common.SosIcons;
import common.PrefStringRes;

import indexables.IndexablesColumns;

import app.autocall.AutoCallSettingRepository;

import playservice.GooglePlayUtils;

import app.sos.info.SearchDataHelper;

public class SettingSearchIndexablesProvider extends ColorSearchIndexablesProvider {
    /**
     * Read once at class load; it supplies the class name, action, XML and title id of the last
     * entry in each parallel array, and isEnabled decides in d whether that entry is indexed.
     */
    private static final DeviceInfo featureConfig = CloudSyncManager2.getInstance().getVersionProvider();
    /**
     * Eight entries, one per indexed screen. Entries 1 and 2 open the same activity but keep
     * separate slots, because their titles differ (location share vs emergency call).
     */
    private static final String[] targetClassNames = new String[]{
            SOSHelperSettingActivity.class.getName(),
            SOSEmergencyCallSettingActivity.class.getName(),
            SOSEmergencyCallSettingActivity.class.getName(),
            EarthquakeInit.getActivityName(),
            ConsulateProtectionActivity.class.getName(),
            EmergencyContactsSettingActivity.class.getName(),
            AutoCallSettingActivity.class.getName(),
            featureConfig.getName2()
    };
    /**
     * Besides filling the action column, d compares these strings to spot the natural disasters
     * entry and the featureConfig entry, which it may skip.
     */
    private static final String[] intentActions = new String[]{
            "oppo.intent.action.SOS_SETTING",
            "oplus.intent.action.SOS_LOCATION_SHARE",
            "oplus.intent.action.SOS_LOCATION_SHARE",
            "oppo.intent.action.SOS_NATURAL_DISASTERS_SETTING",
            "oplus.intent.action.CONSULATE_PROTECTION",
            "oplus.intent.action.EMERGENCY_CONTACTS_SETTING",
            "oplus.intent.action.SOS_AUTO_CALL_SETTING",
            featureConfig.getVersion()
    };
    /*
     * 每加一个要搜索的页面，需要修改以下变量
     */
    private static final ColorSearchIndexableResource[] searchResources = {
            new ColorSearchIndexableResource(
                    1,
                    ResXml.sosHelperSettings,
                    null,
                    SosIcons.icon),
            new ColorSearchIndexableResource(
                    2,
                    ResXml.emergencyCallSettings,
                    null,
                    SosIcons.icon),
            new ColorSearchIndexableResource(
                    2,
                    ResXml.emergencyCallSettings,
                    null,
                    SosIcons.icon),
            new ColorSearchIndexableResource(
                    2,
                    EarthquakeInit.getNaturalDisastersXml(),
                    null,
                    SosIcons.icon),
            new ColorSearchIndexableResource(
                    2,
                    ResXml.consulateProtectionSettings,
                    null,
                    SosIcons.icon),
            new ColorSearchIndexableResource(
                    2,
                    ResXml.emergencyContactsSettings,
                    null,
                    SosIcons.icon),
            new ColorSearchIndexableResource(
                    2,
                    ResXml.autoCallSettings,
                    null,
                    SosIcons.icon),
            new ColorSearchIndexableResource(
                    2,
                    featureConfig.getType(),
                    null,
                    SosIcons.icon)
    };
    /**
     * Joined with ";" into the title column when isFlagEnabledM is false. Each row starts with the
     * settings and SOS helper titles and adds the page title; row 0 has only the first two.
     */
    private static final int[][] titleResourceIds = new int[][]{
            new int[]{StringRes.settingsTitle, StringRes.sosHelperTitle},
            new int[]{StringRes.settingsTitle, StringRes.sosHelperTitle, StringRes.locationShareTitle},
            new int[]{StringRes.settingsTitle, StringRes.sosHelperTitle, StringRes.emergencyCallTitle},
            new int[]{StringRes.settingsTitle, StringRes.sosHelperTitle, EarthquakeInit.getNaturalDisastersString()},
            new int[]{StringRes.settingsTitle, StringRes.sosHelperTitle, StringRes.consulateProtectionTitle},
            new int[]{StringRes.settingsTitle, StringRes.sosHelperTitle, StringRes.emergencyContactsTitle},
            new int[]{StringRes.settingsTitle, StringRes.sosHelperTitle, PrefStringRes.autoCallTitle},
            new int[]{StringRes.settingsTitle, StringRes.sosHelperTitle, featureConfig.getLevel()},
    };
    /**
     * Shorter trail used when isFlagEnabledM is true: the SOS title, then the page title. Row 0
     * has the SOS title alone.
     */
    private static final int[][] summaryResourceIds = new int[][]{
            new int[]{PrefStringRes.sosTitle},
            new int[]{PrefStringRes.sosTitle, StringRes.locationShareTitle},
            new int[]{PrefStringRes.sosTitle, StringRes.emergencyCallTitle},
            new int[]{PrefStringRes.sosTitle, EarthquakeInit.getNaturalDisastersString()},
            new int[]{PrefStringRes.sosTitle, StringRes.consulateProtectionTitle},
            new int[]{PrefStringRes.sosTitle, StringRes.emergencyContactsTitle},
            new int[]{PrefStringRes.sosTitle, PrefStringRes.autoCallTitle},
            new int[]{PrefStringRes.sosTitle, featureConfig.getLevel()}
    };

    /**
     * Reported as non-indexable on every query, whatever the device state; filled once by the
     * static block below.
     */
    private static final ArrayList<String> nonIndexableKeys = new ArrayList<>();

    static {
        nonIndexableKeys.add("lowbattery_gif_explain");
        nonIndexableKeys.add("pref_key_lowbattery_detail");
        nonIndexableKeys.add("pref_key_lowbattery_preference_screen");
        nonIndexableKeys.add("pref_lowbattery_edit_message");
        nonIndexableKeys.add("pref_lowbattery_contacts");
        nonIndexableKeys.add("pref_lowbattery_contacts_send_now");
        nonIndexableKeys.add("pref_key_sos_helper_root");
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; returning true reports the provider as loaded.
        return true;
    }

    private static String formatScreenTitleLog(StringBuilder screenTitle) {
        return "getArrayScreenTitle=" + screenTitle;
    }

    /**
     * Resolves each id in order and puts ";" between them but not after the last. For example, ids
     * resolving to A, B, C give "A;B;C", one id gives the bare string, and an empty array gives
     * "".
     */
    private static String joinResourceStrings(Context context, int[] titles) {
        StringBuilder screenTitle = new StringBuilder();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            screenTitle.append(context.getString(titles[i]));
            if (i != length - 1) {
                screenTitle.append(";");
            }
        }
        // The log text is passed as a lambda rather than as a built string.
        LogUtil.logDebugLazy("SettingSearchIndexablesProvider", () -> formatScreenTitleLog(screenTitle));
        return screenTitle.toString();
    }

    /**
     * Returns null when the provider has no context, and d then answers with an empty cursor.
     */
    private Context getQueryContext() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        Configuration configuration = context.getResources().getConfiguration();
        Locale currentLocale = configuration.getLocales().get(0);
        Locale systemLocale = getSystemLocale(context);
        // Compares Locale references, not equals. An equal locale held in another object takes the
        // path below, which still yields a context in that same locale.
        if (systemLocale == currentLocale) {
            return context;
        }
        // Copies the configuration so the provider's own resources stay as they are, then builds a
        // context whose getString resolves in the system locale.
        Configuration targetConfiguration = new Configuration(configuration);
        targetConfiguration.setLocale(systemLocale);
        Context queryContext = context.createConfigurationContext(targetConfiguration);
        LogUtil.logDebugTagged("SettingSearchIndexablesProvider", "getQueryContext return createConfigurationContext");
        return queryContext;
    }

    private boolean isSearchEnabled() {
        // True only when a context exists, the build is an export build or the region is
        // supported, and the default emergency number type is 2. It sets the
        // pref_key_custom_phone_number row in a.
        return getContext() != null
                && (BuildFlags.IS_EXPORT || FeatureUtils.isRegionSupported(getContext()))
                && AutoCallSettingRepository.getInstance().getDefaultEmergencyNumType() == 2;
    }

    /**
     * Builds rows of the form key;state. For example, ("pref_key_alarm_assistance", false) gives
     * "pref_key_alarm_assistance;disable".
     */
    private static String formatKeyState(String key, boolean enabled) {
        return new StringBuilder(key)
                .append(";")
                .append(enabled ? "enable" : "disable")
                .toString();
    }

    private Locale getSystemLocale(Context context) {
        // LocaleManager needs API level 33 or higher. Index 0 of the system locales is the user's
        // first-choice language.
        LocaleManager localeManager = (LocaleManager) context.getApplicationContext().getSystemService(Context.LOCALE_SERVICE);
        return localeManager.getSystemLocales().get(0);
    }

    @Override
    public Cursor a(String[] nonIndexableKeys) {
        LogUtil.logInfoTagged("SettingSearchIndexablesProvider", "queryNonIndexableKeys.");
        Context context = getContext();
        MatrixCursor matrixCursor = new MatrixCursor(IndexablesColumns.NON_INDEXABLES_KEYS_COLUMNS);
        boolean searchFlag = isSearchEnabled();
        boolean isLowBatteryEnabled = LowBatteryUtils.isLowBatteryAvailable(context);
        boolean isLowBatterySwitchEnabled = LowBatteryUtils.isLowBatterySettingsSwitchOn(context);
        // Qualified with the class name because the parameter of the same name would otherwise
        // shadow the static list.
        for (String key : SettingSearchIndexablesProvider.nonIndexableKeys) {
            matrixCursor.addRow(new Object[]{key});
        }
        // If low-battery help is unavailable, its message and switch keys are hidden outright.
        if (!isLowBatteryEnabled) {
            matrixCursor.addRow(new Object[]{"pref_key_lowbattery_message"});
            matrixCursor.addRow(new Object[]{"switch_key_lowbattery_settings"});
        }
        // These two keys also need the switch on. For example, feature available but switch off
        // hides only this pair, and pref_lowbattery_message_content further down reports disable.
        if (!isLowBatteryEnabled || !isLowBatterySwitchEnabled) {
            matrixCursor.addRow(new Object[]{"pref_switch_key_lowbattery_location"});
            matrixCursor.addRow(new Object[]{"pref_switch_key_lowbattery_not_remind_time"});
        }
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_custom_phone_number", searchFlag)});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_alarm_assistance", FeatureUtils.isAlarmAssistanceSupported())});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_longtime_no_used_auto_warning", SatelliteFeatureSupport.isLongTimeUnusedSupported())});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_natural_disasters_warning", !EarthquakeInit.isEarthQuakeWarningDisable())});
        //情报收集要素是否支持
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_collect_personal_info_checklist", !BuildFlags.IS_EXPORT)});
        //第三方收集要素是否支持
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_third_party_info_share_checklist", !BuildFlags.IS_EXPORT)});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_earthquake_warning", !EarthquakeInit.isEarthQuakeWarningDisable())});
        // The flash, weak-quake and intensity-threshold keys share one flag: earthquake warning on
        // and FeatureSupport available. If either fails, all three are disabled.
        boolean canFlash = !EarthquakeInit.isEarthQuakeWarningDisable() && FeatureSupport.Companion.getInstance().isAvailable();
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_warning_flash", canFlash)});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_earthquake_weak", canFlash)});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_intensity_threshold", canFlash)});
        //领区保护
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_consulate_protection", false)});
        // These consular keys, like the one above, are always sent as disable.
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_consulate_protection_root", false)});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_consular_protection_global_hotline", false)});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_consular_protection_number_of_the_local_embassy", false)});
        /*
         * 取决于低电设置项是否隐藏
         * */
        matrixCursor.addRow(new Object[]{formatKeyState("pref_lowbattery_message_content", isLowBatteryEnabled && isLowBatterySwitchEnabled)});
        // Both alert keys follow satellite support.
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_wireless_emergency_alert", SatelliteFeatureSupport.isSatelliteSupported())});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_emergency_alert_history", SatelliteFeatureSupport.isSatelliteSupported())});
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_sos_about_emergency", false)});
        //谷歌服务开关是否可用
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_google_play_function", GooglePlayUtils.isGooglePlayFunctionAvailable(context))});
        /*
        * 允许未解锁查看紧急联系人时 是否可用
        * 视当前紧急联系人数而定
        * */
        matrixCursor.addRow(new Object[]{formatKeyState("pref_key_contacts_allow_unlocked_viewing",SOSUtils.getMyEmergencyContacts().size() > 0)});
        return matrixCursor;
    }

    @Override
    public Cursor b(String[] strings) {
        // SearchDataHelper fills the raw rows, and the logged count is the number of rows it
        // added.
        MatrixCursor matrixCursor = new MatrixCursor(IndexablesColumns.RAW_COLUMNS);
        SearchDataHelper.INSTANCE.fillCursor(matrixCursor);
        LogUtil.logInfoTagged("SettingSearchIndexablesProvider", "queryRawData:" + matrixCursor.getCount());
        return matrixCursor;
    }

    @Override
    public Cursor d(String[] strings) {
        LogUtil.logInfoTagged("SettingSearchIndexablesProvider", "queryXmlResources.");
        MatrixCursor matrixCursor = new MatrixCursor(IndexablesColumns.XML_RES_COLUMNS);
        // Titles are resolved in the first system locale, which may differ from the app's own
        // locale.
        Context context = getQueryContext();
        if (context == null) {
            return matrixCursor;
        }
        boolean isEarthQuakeWarningDisabled = EarthquakeInit.isEarthQuakeWarningDisable();
        // Loops to searchResources.length and indexes the other four arrays by i, so each needs at
        // least as many entries or an ArrayIndexOutOfBoundsException is thrown.
        int length = searchResources.length;
        for (int i = 0; i < length; i++) {
            // The natural disasters screen is left out while earthquake warning is disabled.
            if ("oppo.intent.action.SOS_NATURAL_DISASTERS_SETTING".equals(intentActions[i]) && isEarthQuakeWarningDisabled) {
                continue;
            }
            //本机型未启用该入口时跳过
            if (featureConfig.getVersion().equals(intentActions[i]) && !featureConfig.isEnabled()) {
                continue;
            }
            // Sized to the column list; any slot not set below stays null.
            Object[] ref = new Object[IndexablesColumns.XML_RES_COLUMNS.length];
            ref[0] = searchResources[i].d;
            ref[1] = searchResources[i].m;
            // Picks the trail for each row. For example, for i = 1 with the flag on it joins
            // sosTitle and locationShareTitle, and otherwise settingsTitle, sosHelperTitle and
            // locationShareTitle.
            ref[2] = OsVersionUtils.isFlagEnabledM() ? joinResourceStrings(context, summaryResourceIds[i]) : joinResourceStrings(context, titleResourceIds[i]);
            ref[3] = searchResources[i].i;
            ref[4] = intentActions[i];
            // The fixed package name and the class at the same index i, together with the action
            // at index 4, fill the remaining columns.
            ref[5] = "com.oplus.sos";
            ref[6] = targetClassNames[i];
            matrixCursor.addRow(ref);
        }
        return matrixCursor;
    }
}
