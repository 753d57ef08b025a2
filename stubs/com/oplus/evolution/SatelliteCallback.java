package com.oplus.evolution;

/**
 * Stand-in for the vendor satellite SDK's state callback (com.oplus.evolution.SatelliteCallback):
 * the app's callback implements the listeners for the states it wants.
 */
public abstract class SatelliteCallback {
    public interface ServiceStateChangedListener {
        void onServiceStateChanged(SatelliteServiceState state);
    }

    public interface ModeStateChangedListener {
        void onModeStateStateChanged(int devType, boolean enable);
    }

    public interface CallStateChangedListener {
        void onCallStateChanged(int callState);
    }
}
