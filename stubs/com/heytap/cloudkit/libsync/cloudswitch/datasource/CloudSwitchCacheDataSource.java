package com.heytap.cloudkit.libsync.cloudswitch.datasource;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchState;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncState;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncSwitchObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sync SDK's switch store. The switches, the sync state and the last sync time
 * are kept in the app's preferences; observers of a switch hear each change of it.
 */
public final class CloudSwitchCacheDataSource {
    private static final Map<CloudSyncSwitchObserver, String> OBSERVERS = new ConcurrentHashMap<>();

    private CloudSwitchCacheDataSource() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cloud_switch", Context.MODE_PRIVATE);
    }

    public static GetSwitchCacheResult getSwitch(Context context, String switchName) {
        GetSwitchCacheResult result = new GetSwitchCacheResult();
        SharedPreferences prefs = prefs(context);
        result.isSuccess = true;
        if (prefs.contains(switchName)) {
            CloudSwitchState state = new CloudSwitchState();
            state.setSwitchName(switchName);
            state.setSwitchState(prefs.getInt(switchName, 0));
            state.setSwitchUpdateTime(prefs.getLong(switchName + "_time", 0L));
            result.cloudSwitchState = state;
        }
        return result;
    }

    public static boolean setSwitch(Context context, CloudSwitchState state) {
        boolean done = prefs(context).edit()
                .putInt(state.getSwitchName(), state.getSwitchState())
                .putLong(state.getSwitchName() + "_time", state.getSwitchUpdateTime())
                .commit();
        if (done) {
            for (Map.Entry<CloudSyncSwitchObserver, String> entry : OBSERVERS.entrySet()) {
                if (entry.getValue().equals(state.getSwitchName())) {
                    entry.getKey().onSwitchChanged(state.getSwitchState());
                }
            }
        }
        return done;
    }

    public static GetSyncStateCacheResult getSyncState(Context context, String key) {
        GetSyncStateCacheResult result = new GetSyncStateCacheResult();
        result.isSuccess = true;
        result.cloudSyncState = CloudSyncState.of(prefs(context).getInt(key, CloudSyncState.DEFAULT.state));
        return result;
    }

    public static boolean setSyncState(Context context, String key, CloudSyncState state) {
        return prefs(context).edit().putInt(key, state.state).commit();
    }

    public static GetLastSyncTimeCacheResult getLastSyncTime(Context context, String key) {
        GetLastSyncTimeCacheResult result = new GetLastSyncTimeCacheResult();
        result.isSuccess = true;
        result.lastSyncTime = prefs(context).getLong(key, 0L);
        return result;
    }

    public static boolean setLastSyncTime(Context context, String key, long time) {
        return prefs(context).edit().putLong(key, time).commit();
    }

    public static boolean registerSwitchObserver(Context context, String switchName, CloudSyncSwitchObserver observer) {
        OBSERVERS.put(observer, switchName);
        return true;
    }

    public static boolean unRegisterSwitchObserver(Context context, CloudSyncSwitchObserver observer) {
        return OBSERVERS.remove(observer) != null;
    }
}
