package com.oplus.evolution;

/**
 * Stand-in for the vendor satellite SDK's ready info (com.oplus.evolution.SatelliteReadyInfo): the
 * slot of the SIM the satellite serves and the position the modem has fixed, with its time.
 */
public class SatelliteReadyInfo {
    public final int slotId;
    public final double equipmentLati;
    public final double equipmentLong;
    public final long equipmentLocationTime;

    public SatelliteReadyInfo(int slotId, double equipmentLati, double equipmentLong, long equipmentLocationTime) {
        this.slotId = slotId;
        this.equipmentLati = equipmentLati;
        this.equipmentLong = equipmentLong;
        this.equipmentLocationTime = equipmentLocationTime;
    }
}
