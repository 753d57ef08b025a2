package com.oplus.evolution;

import java.util.concurrent.Executor;

/**
 * Stand-in for the device's satellite modem service as the vendor satellite SDK hands it to the
 * app (com.oplus.evolution.SatelliteProxy). One modem per device ({@link #install}, by the host
 * that plays the device) keeps its state: whether the device supports satellite, whether the
 * satellite mode is on, whether it is in service, whether it is ready (with the slot of the SIM it
 * serves and the position it has fixed) and the state of a satellite call. Each change, and the
 * current state on registering, goes to the registered callbacks on the executor given with them.
 */
public class SatelliteProxy {
    /** The device type reported with a mode change: the Tiantong satellite system. */
    public static final int DEV_TYPE_TIANTONG = 0;

    private static SatelliteProxy service;

    private final boolean supported;
    private boolean enabled;
    private SatelliteServiceState serviceState;
    private int readyState = -1;
    private SatelliteReadyInfo readyInfo;
    private int callState;
    private Executor executor = Runnable::run;
    private SatelliteCallback callback;
    private SatelliteReadyCallback readyCallback;

    private SatelliteProxy(boolean supported) {
        this.supported = supported;
    }

    /** The device's modem service, null on a device without one. */
    public static synchronized SatelliteProxy service() {
        return service;
    }

    /** Installs the device's modem service (the host's part). */
    public static synchronized SatelliteProxy install(boolean supported) {
        service = new SatelliteProxy(supported);
        return service;
    }

    public boolean isSatelliteSupport() {
        return supported;
    }

    public synchronized boolean isSatelliteEnable() {
        return enabled;
    }

    public synchronized void registerStatelliteCallback(Executor executor, SatelliteCallback callback) {
        this.executor = executor;
        this.callback = callback;
        reportMode();
        if (serviceState != null) {
            reportServiceState();
        }
        if (callState != 0) {
            reportCallState();
        }
    }

    public synchronized void unregisterSatelliteCallback() {
        callback = null;
    }

    public synchronized void setSatelliteReadyCallback(SatelliteReadyCallback callback) {
        readyCallback = callback;
        if (readyState >= 0) {
            reportReady();
        }
    }

    public synchronized void removeSatelliteReadyCallback() {
        readyCallback = null;
    }

    // The device's side: the modem's state changes.

    public synchronized void setModeState(boolean enable) {
        enabled = enable;
        reportMode();
    }

    public synchronized void setServiceState(boolean inService) {
        serviceState = new SatelliteServiceState(inService);
        reportServiceState();
    }

    /** State 0 is ready, with the slot and the fixed position in info; any other state is not ready. */
    public synchronized void setReady(int state, SatelliteReadyInfo info) {
        readyState = state;
        readyInfo = info;
        reportReady();
    }

    public synchronized void setCallState(int state) {
        callState = state;
        reportCallState();
    }

    private void reportMode() {
        if (callback instanceof SatelliteCallback.ModeStateChangedListener) {
            SatelliteCallback.ModeStateChangedListener listener = (SatelliteCallback.ModeStateChangedListener) callback;
            boolean enable = enabled;
            executor.execute(() -> listener.onModeStateStateChanged(DEV_TYPE_TIANTONG, enable));
        }
    }

    private void reportServiceState() {
        if (callback instanceof SatelliteCallback.ServiceStateChangedListener) {
            SatelliteCallback.ServiceStateChangedListener listener = (SatelliteCallback.ServiceStateChangedListener) callback;
            SatelliteServiceState state = serviceState;
            executor.execute(() -> listener.onServiceStateChanged(state));
        }
    }

    private void reportReady() {
        SatelliteReadyCallback listener = readyCallback;
        if (listener != null) {
            int state = readyState;
            SatelliteReadyInfo info = readyInfo;
            executor.execute(() -> listener.onSatelliteReady(state, info));
        }
    }

    private void reportCallState() {
        if (callback instanceof SatelliteCallback.CallStateChangedListener) {
            SatelliteCallback.CallStateChangedListener listener = (SatelliteCallback.CallStateChangedListener) callback;
            int state = callState;
            executor.execute(() -> listener.onCallStateChanged(state));
        }
    }
}
