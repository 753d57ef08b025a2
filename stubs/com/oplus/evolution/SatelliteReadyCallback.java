package com.oplus.evolution;

/**
 * Stand-in for the vendor satellite SDK's ready callback (com.oplus.evolution.SatelliteReadyCallback):
 * state 0 is ready, with the slot and the position in info.
 */
public interface SatelliteReadyCallback {
    void onSatelliteReady(int state, SatelliteReadyInfo info);
}
