/*
 * Keeps two local config files, emergency numbers and consulate protection numbers, in step with
 * versions delivered through a config provider. updateAppConf registers this receiver for the
 * update-success broadcast and runs both tasks once. Later broadcasts run only the tasks whose
 * config name appears in the broadcast's list. Each task fetches the XML, compares its version
 * with the file under /data/user_de/0, writes it only when it is newer, maintains a backup copy,
 * reloads the matching parser, and reports elapsed time to statistics. The consulate task is
 * skipped whenever BuildFlags.skipConsulateUpdate is set.
 */
package com.oplus.sos.romupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.TimeFormatUtils;
import com.oplus.sos.utils.OsVersionUtils;
import com.oplus.sos.utils.FileUtil;
import com.oplus.sos.utils.ReceiverCompat;

import app.config.AppConfUpdateHelper;
import app.config.ConsulateProtectionNumberConfigParser;
import app.config.EmergencyNumberConfigParser;

import satellite.BuildFlags;

import app.sos.emergency.ConfigFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import sos.statistics.SosStatistics;

public class AppConfUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "AppConfUpdateReceiver";

    /**
     * An AsyncTask that does its work in doInBackground; the Context must be the first argument
     * passed to execute, because it is read from params[0].
     */
    public static class ConsulateNumberUpdateTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSConsulateRomUpdateTask doInBackground");
            long start = System.currentTimeMillis();
            String configXml = AppConfUpdateHelper.getDataFromProvider(context, "comm_sos_consulate_protection_number_config");
            String configXmlLocal = FileUtil.fileToString(new File("/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config.xml"), null);
            // With no provider data, the task ends without writing a file or reporting statistics.
            if (configXml == null) {
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "romUpdateXml is null");
                return null;
            }
            int romUpdate;
            int localXml;
            // Both version strings are parsed as ints; a non-numeric version ends the task before
            // anything is written.
            try {
                romUpdate = Integer.parseInt(AppConfUpdateHelper.getConfigXmlVersion(configXml));
                localXml = Integer.parseInt(AppConfUpdateHelper.getConfigXmlVersion(configXmlLocal));
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "romUpdate = " + romUpdate + ", localXml = " + localXml);
            } catch (NumberFormatException e) {
                LogUtil.logErrorTagged(AppConfUpdateReceiver.TAG, "HandleSOSConsulateRomUpdateTask NumberFormatException");
                return null;
            }
            // The task writes only when the provider version is strictly newer. For example, local
            // 5 against provider 5 is skipped, while provider 6 is written.
            if (localXml >= romUpdate) {
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSConsulateRomUpdateTask local version is newer, no need to update");
                return null;
            }
            boolean convertResult = FileUtil.stringToFile(configXml, "/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config.xml");
            LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSConsulateRomUpdateTask convertResult=" + convertResult);
            // If writing the main file fails, the backup file is copied over the main path, so the
            // main file returns to the last saved copy and the parser is not reloaded.
            if (!convertResult) {
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "backup roll back to main result=" + FileUtil.backupFile("/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config_backup.xml", "/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config.xml"));
            } else {
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSConsulateRomUpdateTask stringConvertToFile succeed");
                // On success, the new main file is first copied to the backup path. The parser
                // then reloads through a ConfigFileProvider whose state is set before loading.
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, " main xml backup result=" + FileUtil.backupFile("/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config.xml", "/data/user_de/0/com.oplus.sos/comm_sos_consulate_protection_number_config_backup.xml"));
                ConfigFileProvider provider = new ConfigFileProvider();
                provider.setState(17000000);
                ConsulateProtectionNumberConfigParser.loadConsulateNumberConfig(context, false, provider);
            }
            // Timing is reported under event id "2113" on both the write-success and write-failure
            // paths, but not on any early return above.
            LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSConsulateRomUpdateTask spent time=" + AppConfUpdateReceiver.reportSpentTime(start, context, "2113") + " ms");
            return null;
        }
    }

    /**
     * Follows the same steps as the consulate task for the emergency-number config, except that
     * the parser call takes no Context and timing is reported under event id "2114".
     */
    public static class EmergencyNumberUpdateTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSEmergencyRomUpdateTask doInBackground");
            long start = System.currentTimeMillis();
            String configXml = AppConfUpdateHelper.getDataFromProvider(context, "comm_sos_emergency_number_config");
            String configXmlLocal = FileUtil.fileToString(new File("/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config.xml"), null);
            if (configXml == null) {
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "romUpdateXml is null");
                return null;
            }
            int romUpdate;
            int localXml;
            try {
                romUpdate = Integer.parseInt(AppConfUpdateHelper.getConfigXmlVersion(configXml));
                localXml = Integer.parseInt(AppConfUpdateHelper.getConfigXmlVersion(configXmlLocal));
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "romUpdate = " + romUpdate + ", localXml = " + localXml);
            } catch (NumberFormatException e) {
                LogUtil.logErrorTagged(AppConfUpdateReceiver.TAG, "HandleSOSEmergencyRomUpdateTask NumberFormatException");
                return null;
            }
            if (localXml >= romUpdate) {
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSEmergencyRomUpdateTask local version is newer, no need to update");
                return null;
            }
            boolean convertResult = FileUtil.stringToFile(configXml, "/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config.xml");
            LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSEmergencyRomUpdateTask convertResult=" + convertResult);
            if (!convertResult) {
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "backup roll back to main result=" + FileUtil.backupFile("/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config_backup.xml", "/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config.xml"));
            } else {
                // The success and rollback steps mirror the consulate task: on success the new
                // file is backed up and then reloaded.
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleRomUpdateTask stringConvertToFile succeed");
                LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, " main xml backup result=" + FileUtil.backupFile("/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config.xml", "/data/user_de/0/com.oplus.sos/comm_sos_emergency_number_config_backup.xml"));
                ConfigFileProvider provider = new ConfigFileProvider();
                provider.setState(17000000);
                EmergencyNumberConfigParser.loadEmergencyNumberConfig(false, provider);
            }
            LogUtil.logDebugTagged(AppConfUpdateReceiver.TAG, "HandleSOSEmergencyRomUpdateTask spent time=" + AppConfUpdateReceiver.reportSpentTime(start, context, "2114") + " ms");
            return null;
        }
    }

    /**
     * Only one action is registered, chosen by OS version, although onReceive accepts both
     * spellings. The sender must hold the given permission for its broadcast to be delivered.
     */
    public static void register(Context context) {
        String action = OsVersionUtils.INSTANCE.isOs22OrLater() ? "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS" : "oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
        IntentFilter filter = new IntentFilter(action);
        ReceiverCompat.registerReceiverWithPermission(context, new AppConfUpdateReceiver(), filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, true);
    }

    /**
     * Run at the app's start: listens for later config updates and takes, off the main thread,
     * any update the provider already holds.
     */
    public static void updateAppConf(Context context) {
        register(context);
        // Both tasks run once at startup, so an update already held by the provider is applied
        // even if no broadcast arrives.
        new EmergencyNumberUpdateTask().execute(context);
        if (!BuildFlags.skipConsulateUpdate) {
            new ConsulateNumberUpdateTask().execute(context);
        }
    }

    /**
     * Returns the elapsed milliseconds for the caller's log. The statistics get "version_before"
     * and "version_after" set to the formatted start and end times, and "receive_time" set to
     * whole seconds truncated, so 2500 ms gives "2".
     */
    private static long reportSpentTime(long startTime, Context context, String eventId) {
        long endTime = System.currentTimeMillis();
        long spentTime = endTime - startTime;
        HashMap<String, String> params = new HashMap<>();
        params.put("version_before", TimeFormatUtils.formatTime(startTime, "yyyy-MM-dd HH:mm:ss"));
        params.put("version_after", TimeFormatUtils.formatTime(endTime, "yyyy-MM-dd HH:mm:ss"));
        params.put("receive_time", String.valueOf(spentTime / 1000L));
        SosStatistics.trackCommon(context, "04", eventId, params);
        return spentTime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.logDebugTagged(TAG, "onReceive::action:" + action);
        // The action is matched case-insensitively against both prefixes.
        if ("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS".equalsIgnoreCase(action) || "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS".equalsIgnoreCase(action)) {
            try {
                ArrayList<String> configList = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");
                // A missing or empty list of updated config names means there is nothing to do.
                if (configList == null || configList.isEmpty()) {
                    return;
                }
                // Each config name is checked on its own, so one broadcast can start both tasks.
                if (configList.contains("comm_sos_emergency_number_config")) {
                    LogUtil.logDebugTagged(TAG, "onReceive list contain comm_sos_emergency_number_config");
                    new EmergencyNumberUpdateTask().execute(context);
                }
                // The consulate task is also held back by the build flag here, matching
                // updateAppConf.
                if (configList.contains("comm_sos_consulate_protection_number_config") && !BuildFlags.skipConsulateUpdate) {
                    LogUtil.logDebugTagged(TAG, "onReceive list contain comm_sos_consulate_protection_number_config");
                    new ConsulateNumberUpdateTask().execute(context);
                }
            } catch (Exception e) {
            }
        }
    }
}
