package com.oplus.earthquake.data;

import java.util.List;

/**
 * The stored "govList" push ({"type":"govList","version":n,"data":["province",...]}): the
 * provinces where the warning must not be shown, and the list's version. EarthquakeSettingPref
 * uses it instead of the bundled list when its version is higher. Filled by
 * EQWarningUtils.changeGsonToBean; a field missing from the JSON stays null.
 */
public class GovForbidWarningData {
    private String type;
    private Integer version;
    private List<String> data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
