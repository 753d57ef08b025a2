package com.oplus.evolution;

/**
 * Stand-in for the vendor satellite SDK's service state (com.oplus.evolution.SatelliteServiceState):
 * whether the satellite is in service.
 */
public class SatelliteServiceState {
    public final boolean isInservice;

    public SatelliteServiceState(boolean isInservice) {
        this.isInservice = isInservice;
    }
}
