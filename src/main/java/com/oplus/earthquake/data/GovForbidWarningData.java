package com.oplus.earthquake.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stored "govList" push ({"type":"govList","version":n,"provinces":["province",...]}): the
 * provinces where the warning must not be shown, and the list's version. The list is not under
 * "data": PushMessageHandler takes only pushes whose "data" reads as an earthquake's data. EarthquakeSettingPref
 * uses it instead of the bundled list when its version is higher. Filled by
 * EQWarningUtils.changeGsonToBean; a field missing from the JSON stays null.
 */
public class GovForbidWarningData {
    private String type;
    private Integer version;
    @SerializedName("provinces")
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
