package com.oplus.app;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the vendor framework's app-switch service, which tells registered observers when a
 * watched activity or app enters or leaves the front. Here it keeps the registered observers with
 * their filters.
 */
public class OplusAppSwitchManager {
    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();

    private final Map<OnAppSwitchObserver, OplusAppSwitchConfig> observers = new LinkedHashMap<>();

    public interface OnAppSwitchObserver {
        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);

        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);
    }

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer,
            OplusAppSwitchConfig config) {
        observers.put(observer, config);
        return true;
    }

    public synchronized boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return observers.remove(observer) != null;
    }
}
