package com.oplus.earthquake.data;

/**
 * The place names of the scene service's current location info (PhoneStatusInfo
 * mCurrentLocationInfo, a JSON object): admin is the province, subAdmin the city. Filled by
 * EQWarningUtils.changeGsonToBean; a field missing from the JSON stays null.
 */
public class SmartSceneLocationData {
    private String admin;
    private String subAdmin;

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getSubAdmin() {
        return subAdmin;
    }

    public void setSubAdmin(String subAdmin) {
        this.subAdmin = subAdmin;
    }
}
