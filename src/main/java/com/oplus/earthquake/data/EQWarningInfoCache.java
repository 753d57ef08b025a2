/*
 * Keeps one EarthquakeInfoData in a process-wide singleton, created through a nested holder class
 * when getInstance is first called; JVM class initialization runs that creation once.
 */
package com.oplus.earthquake.data;

public class EQWarningInfoCache {
    /**
     * Null until first set; stored and returned as the same reference.
     */
    private EarthquakeInfoData mEarthquakeInfoData;

    public static EQWarningInfoCache getInstance() {
        return EQWarningInfoCacheInstance.getInstance2();
    }

    private static class EQWarningInfoCacheInstance {
        private static EQWarningInfoCache instance = new EQWarningInfoCache();

        static EQWarningInfoCache getInstance2() {
            return instance;
        }
    }

    public EarthquakeInfoData getEarthquakeInfoData() {
        return mEarthquakeInfoData;
    }

    public void setEarthquakeInfoData(EarthquakeInfoData earthquakeInfoData) {
        this.mEarthquakeInfoData = earthquakeInfoData;
    }
}
