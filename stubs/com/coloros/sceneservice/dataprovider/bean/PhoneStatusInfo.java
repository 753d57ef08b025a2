package com.coloros.sceneservice.dataprovider.bean;

/**
 * Stand-in for the scene service's phone status: the last place the service located the phone
 * (degrees), when it did (ms) and its place names as a JSON object ({"admin":..,"subAdmin":..}).
 */
public class PhoneStatusInfo {
    public double mCurrentLatitude;
    public double mCurrentLongitude;
    public long mLastSuccessfulUpdateLocationTime;
    public String mCurrentLocationInfo;
}
