package com.oplus.compat.app;

/**
 * Stand-in for the vendor compat library's callback for process changes (foreground activities and
 * services, process death).
 */
public interface ProcessObserverNative {
    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities);

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes);

    void onProcessDied(int pid, int uid);
}
